// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    /** Null means the default marker image. */
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
