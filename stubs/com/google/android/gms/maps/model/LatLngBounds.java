// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.model.LatLngBounds).
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle; when southwest.longitude is east of northeast.longitude it crosses the
 * 180th meridian.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false;
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }
}
