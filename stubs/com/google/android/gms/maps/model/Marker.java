// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.model.Marker).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a map; made by GoogleMap.addMarker, which passes the map's marker list. Compared by identity.
 */
public final class Marker {

    private final Collection<Marker> mMap;
    private final BitmapDescriptor mIcon;
    private volatile LatLng mPosition;

    public Marker(MarkerOptions options, Collection<Marker> map) {
        mMap = map;
        mIcon = options.icon;
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mMap.remove(this);
    }
}
