package com.torralia.android.app.helper;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Callback for clicks on a map cluster.
 */
public interface ClusterCallback {

    /**
     * Called with the tapped cluster, which groups several map items together.
     */
    void onClusterClicked(Cluster<ClusterItem> cluster);
}
