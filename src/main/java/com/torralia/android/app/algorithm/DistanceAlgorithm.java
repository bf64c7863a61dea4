/*
 * Computes the distance in kilometres between two points given as latitude and longitude in
 * degrees, using small wrappers around Math functions.
 */
package com.torralia.android.app.algorithm;

public final class DistanceAlgorithm {

	private static final double MEAN_RADIUS_OF_EARTH = 6371.0;
	
	private DistanceAlgorithm() {
		// No implementation.
	}

	/**
	 * Great-circle distance in kilometres between two points (haversine formula).
	 */
	public static double getDistanceOfTwoPoints(double lat1, double lat2, double lon1, double lon2) {
		// The arguments come as both latitudes and then both longitudes. The deltas are taken
		// before the latitudes are converted to radians; reversing these steps would subtract
		// radians from degrees. Example: (0,0) to (0,1°) gives a = sin²(0.0087266) ≈ 7.615e-5 and
		// c ≈ 0.0174533, so about 111.19 km.
		final double dLat = radians(lat2 - lat1);
		final double dLon = radians(lon2 - lon1);

		lat1 = radians(lat1);
		lat2 = radians(lat2);

		final double a = sin2(dLat / 2) + cos(lat1) * cos(lat2) * sin2(dLon / 2);
		final double c = 2 * asin(sqrt(a));
		return MEAN_RADIUS_OF_EARTH * c;
	}

	private static double asin(double val) {
		return Math.asin(val);
	}

	private static double sqrt(double val) {
		return Math.sqrt(val);
	}

	private static double cos(double val) {
		return Math.cos(val);
	}

	/**
	 * Returns the square of the sine, as the haversine terms need.
	 */
	private static double sin2(double val) {
		return Math.sin(val) * Math.sin(val);
	}

	private static double radians(double deg) {
		return Math.toRadians(deg);
	}
}
