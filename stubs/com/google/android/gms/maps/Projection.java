// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the map's Web Mercator projection: at zoom z the world is 256 * 2^z dp wide and high,
 * and the map view (its size in dp) is centred on the camera target. Immutable, so usable off the main
 * thread.
 */
public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double centerX = (camera.target.longitude + 180) / 360 * world;
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        centerY = Math.max(0, Math.min(world, centerY));

        double north = latitudeAt(Math.max(0, centerY - heightDp / 2), world);
        double south = latitudeAt(Math.min(world, centerY + heightDp / 2), world);
        double west = -180;
        double east = Math.nextDown(180.0);
        if (widthDp < world) {
            west = (centerX - widthDp / 2) / world * 360 - 180;
            east = (centerX + widthDp / 2) / world * 360 - 180;
        }
        mVisibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double latitudeAt(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
