// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.LocationSource).
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Gives the map's my-location layer its fixes; the map activates it while that layer is on.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
