package com.torralia.android.app.helper;

public interface OnPoiAddListener {

    /**
     * Called on add with the checked POI type's id, whether the POI goes at the user's location,
     * and its text.
     */
    void onAdd(int checkedId, boolean isCurrentLocation, String additionalData);
}
