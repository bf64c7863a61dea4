// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.model.VisibleRegion).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /** The smallest bounds holding the visible part of the map. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
