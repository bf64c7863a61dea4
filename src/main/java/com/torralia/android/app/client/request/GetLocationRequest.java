/*
 * Asks a geocoding web service for the address at one coordinate pair, with results requested in
 * English, and parses the JSON reply into a GetLocationResponse.
 */
package com.torralia.android.app.client.request;

import com.torralia.android.app.client.response.GetLocationResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class GetLocationRequest extends SpringAndroidSpiceRequest<GetLocationResponse> {

	private double mLatitude;
	private double mLongitude;

	public GetLocationRequest(double latitude, double longitude) {
		super(GetLocationResponse.class);
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	public GetLocationResponse loadDataFromNetwork() throws Exception {
		// Coordinates are written with String.valueOf, so a latitude of 40.5 appears as "40.5" in
		// the latlng parameter.
		final String url = String.format("https://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=en",
				String.valueOf(mLatitude), String.valueOf(mLongitude));
		return getRestTemplate().getForObject(url, GetLocationResponse.class);
	}
}
