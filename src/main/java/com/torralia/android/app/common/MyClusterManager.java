package com.torralia.android.app.common;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

/**
 * Cluster manager whose items are chosen by its listener on every camera change, instead of
 * holding all items at once.
 */
public class MyClusterManager extends ClusterManager<ClusterItem> {

    /**
     * Told of every camera change; it decides which markers to show (updateMarkers) and when to
     * re-cluster (recalculateClustersManually).
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition, MyClusterManager manager);
    }

    private final OnCameraChangeListener mListener;

    public MyClusterManager(Context context, GoogleMap map, OnCameraChangeListener listener) {
        super(context, map);
        mListener = listener;
    }

    /**
     * Implements GoogleMap.OnCameraChangeListener: passes the change on to the listener.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        mListener.onCameraChange(cameraPosition, this);
    }

    /**
     * Replaces the items with the given ones and clusters them.
     */
    public void updateMarkers(List<ClusterItem> items) {
        clearItems();
        addItems(items);
        cluster();
    }

    /**
     * Clusters the current items again for the camera's zoom.
     */
    public void recalculateClustersManually(CameraPosition cameraPosition) {
        cluster();
    }
}
