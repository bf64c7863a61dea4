// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.GoogleMap): keeps markers,
// map type, camera and the my-location layer in memory and computes what the map view shows; draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Size in pixels assumed while the map view has none yet (not laid out). */
    private static final int DEFAULT_WIDTH_PX = 1080;
    private static final int DEFAULT_HEIGHT_PX = 1920;

    /** The view of the map's fragment; its size in dp is what the camera shows. */
    View mView;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0, 0);

    private boolean mMyLocationEnabled;
    private LocationSource mLocationSource;
    private Location mMyLocation;
    private final LocationSource.OnLocationChangedListener mMyLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            };

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap() { }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Moves the camera at once (nothing is drawn, so there are no frames to show), then tells the
     * camera-change listener and the callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mCamera = update.apply(mCamera);
        if (mOnCameraChangeListener != null) mOnCameraChangeListener.onCameraChange(mCamera);
        if (callback != null) callback.onFinish();
    }

    public Projection getProjection() {
        int width = mView != null ? mView.getWidth() : 0;
        int height = mView != null ? mView.getHeight() : 0;
        if (width == 0 || height == 0) {
            width = DEFAULT_WIDTH_PX;
            height = DEFAULT_HEIGHT_PX;
        }
        float density = (mView != null ? mView.getResources() : Resources.getSystem()).getDisplayMetrics().density;
        return new Projection(mCamera, width / density, height / density);
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Turning the my-location layer on activates the location source, turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) return;
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) return;
        if (enabled) {
            mLocationSource.activate(mMyLocationListener);
        } else {
            mLocationSource.deactivate();
        }
    }

    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) mLocationSource.deactivate();
        mLocationSource = source;
        if (mMyLocationEnabled && source != null) source.activate(mMyLocationListener);
    }

    /** The last fix of the location source, or null while the my-location layer is off. */
    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    // The host's part (a test or the start; on a device the renderer's touch handling does this).

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A tap on the map at a point that holds no marker. */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) mOnMapClickListener.onMapClick(point);
    }

    /**
     * A tap on a marker. When the listener does not consume it, the camera centres on the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) return;
        animateCamera(new CameraUpdate(marker.getPosition(), Float.NaN, 0));
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // Implemented by android-maps-utils' ClusterManager and MarkerManager.

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
