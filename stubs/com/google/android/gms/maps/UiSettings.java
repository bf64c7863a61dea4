// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.UiSettings).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() { }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
