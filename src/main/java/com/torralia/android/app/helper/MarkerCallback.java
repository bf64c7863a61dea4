package com.torralia.android.app.helper;

import com.google.maps.android.clustering.ClusterItem;

/**
 * Callback for clicks on a map marker.
 */
public interface MarkerCallback {

    /**
     * Called with the single map item whose marker was tapped.
     */
    void onMarkerClicked(ClusterItem item);
}
