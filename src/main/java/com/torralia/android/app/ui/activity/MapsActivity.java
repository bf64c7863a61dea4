/*
 * Shows a Google map with markers loaded from the database for the visible region and clustered
 * through MyClusterManager, and lets the user switch the map type with four buttons. onCreate
 * checks Google Play Services and only then builds the map in initMap, which wires the cluster
 * manager as the map's camera and marker listener. Each camera change queries the database for the
 * new bounds and, after a pan of at least 0.5 with no zoom change, forces the clusters to be
 * recalculated. The inner MyLocationSource feeds position fixes to the map's my-location layer.
 * onResume and onPause toggle that layer, which in turn activates or deactivates the location
 * source.
 */
package com.torralia.android.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.torralia.android.app.R;
import com.torralia.android.app.algorithm.DistanceAlgorithm;
import com.torralia.android.app.common.MyClusterManager;
import com.torralia.android.app.database.DatabaseManager;
import com.torralia.android.app.model.MarkerItem;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Responsible for to display map and markers, mantains the other controls on map like
 * Navigate to current location, Zoom in and out to step by step
 * Animates the camera movements, handles the location control / every thing about location
 */
public class MapsActivity extends BaseActivity {

    private static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Zoom level used when the camera is moved to each new location fix.
     */
    private static final float DEFAULT_ZOOM = 8.5f;

    private Button mButtonMap, mButtonSatellite, mButtonTerrain, mButtonHybrid;
    /**
     * Id of the last button whose map type was applied; -1 until the first press that reaches the
     * map.
     */
    private int mLastButtonId = -1;
    /**
     * Zoom seen at the previous camera change; -1 marks that no camera change has been handled
     * yet.
     */
    private float mLastZoom = -1;

    private MyClusterManager mClusterManager;
    private Dialog mDialog;

    private Dialog mMarkerDetailDialog;
    private GoogleMap mMap;

    /**
     * Visible region at the previous camera change, compared with the current one to measure how
     * far the camera panned.
     */
    private LatLngBounds mLastBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWidgets();
        setWidgets();

        // Without Play Services, the error dialog is shown and initMap is never called, so mMap
        // and mClusterManager stay null.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) { //Google Play Services are not available
            mDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 10);
            DialogUtils.showDialog(mDialog);

        } else {
            initMap();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_maps;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turning the my-location layer back on makes the map activate the custom location source
        // again, restarting location updates.
        if (mMap != null && !mMap.isMyLocationEnabled()) mMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are hidden here so they are not left attached to a paused activity.
        DialogUtils.hideDialog(mMarkerDetailDialog);
        DialogUtils.hideDialog(mDialog);

        // Disabling the layer makes the map deactivate the location source, which removes location
        // updates and cancels its timer.
        if (mMap != null && mMap.isMyLocationEnabled()) mMap.setMyLocationEnabled(false);
    }

    private void initWidgets() {
        mButtonMap = (Button) findViewById(R.id.button_map);
        mButtonSatellite = (Button) findViewById(R.id.button_satellite);
        mButtonTerrain = (Button) findViewById(R.id.button_terrain);
        mButtonHybrid = (Button) findViewById(R.id.button_hybrid);
    }

    private void setWidgets() {
        // The Map button starts activated to match MAP_TYPE_NORMAL, which initMap sets on the map.
        mButtonMap.setActivated(true);
        mButtonMap.setOnClickListener(mClickListener);
        mButtonSatellite.setOnClickListener(mClickListener);
        mButtonTerrain.setOnClickListener(mClickListener);
        mButtonHybrid.setOnClickListener(mClickListener);
    }

    private void initMap() {

        // getMap can return null when the map is not ready, which leads to the not-supported
        // dialog below.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMap();

        MyLocationSource mLocationSource = new MyLocationSource(this);
        mClusterManager = new MyClusterManager(this, mMap, mCameraChangeListener);

        if (mMap != null) { //Map is available
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            mMap.setLocationSource(mLocationSource);

            mMap.setOnCameraChangeListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            // Marker taps reach the cluster manager first, which then dispatches to these item and
            // cluster listeners.
            mClusterManager.setOnClusterItemClickListener(mMarkerClickListener);
            mClusterManager.setOnClusterClickListener(mClusterClickListener);

        } else { //Map is not available
            // Choosing the dialog's button closes it and goes back, leaving this screen.
            mDialog = DialogUtils.getMapsNotSupportedDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DialogUtils.hideDialog(mDialog);
                            onBackPressed();
                        }
                    });
            DialogUtils.showDialog(mDialog);
        }

    }

    /**
     * Listen to this, when enabled marker detail dialog object, for to display the detail of current marker
     */
    private final ClusterManager.OnClusterItemClickListener<ClusterItem> mMarkerClickListener = new ClusterManager.OnClusterItemClickListener<ClusterItem>() {
        @Override
        public boolean onClusterItemClick(ClusterItem clusterItem) {
            // Each clicked item is cast to MarkerItem and reloaded from the database by id, so the
            // dialog shows the stored record rather than the clustered copy.
            MarkerItem marker = DatabaseManager.getSingleMarker(MapsActivity.this, ((MarkerItem) clusterItem).getId());
            mMarkerDetailDialog = DialogUtils.getMarkerDetail(MapsActivity.this, marker);
            DialogUtils.showDialog(mMarkerDetailDialog);

            // Returning false lets the map's default marker handling run as well as the detail
            // dialog.
            return false;
        }
    };

    private final ClusterManager.OnClusterClickListener<ClusterItem> mClusterClickListener = new ClusterManager.OnClusterClickListener<ClusterItem>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterItem> clusterItemCluster) {
            // Tapping a cluster zooms in one step so its markers start to split apart.
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            // Returning true consumes the click so the map does no default handling for the
            // cluster.
            return true;
        }
    };


    /**
     * Takes care whether load markers from Database again to display them on Map.
     * Re-calculates the clusters of markers manually when the camera moved far enough without a zoom change
     */
    private final MyClusterManager.OnCameraChangeListener mCameraChangeListener = new MyClusterManager.OnCameraChangeListener() {

        @Override
        public void onCameraChange(CameraPosition cameraPosition, MyClusterManager manager) {
            final LatLngBounds currentBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            // Stays at -1 when there are no previous bounds, so the first call never triggers a
            // manual recalculation.
            double diff = -1;
            if (mLastBounds != null) {
                double miny = mLastBounds.southwest.latitude;
                double minx = mLastBounds.southwest.longitude;
                double miny2 = currentBounds.southwest.latitude;
                double minx2 = currentBounds.southwest.longitude;

                // Distance between the old and new southwest corners, logged as km; the arguments
                // are passed as both latitudes, then both longitudes.
                diff = DistanceAlgorithm.getDistanceOfTwoPoints(miny, miny2, minx, minx2);
                L.debug(TAG, String.format("Distance between: %f km", diff));
            }

            // Exact float comparison: any change in zoom, however small, counts as a zoom change.
            boolean isCameraZoomChange = (mLastZoom != mMap.getCameraPosition().zoom);

            LatLng SW = currentBounds.southwest;
            LatLng NE = currentBounds.northeast;

            // Loads only markers inside the current visible rectangle, given as south, north, west
            // and east bounds.
            List<ClusterItem> markers = DatabaseManager.getMarkers(MapsActivity.this, SW.latitude, NE.latitude, SW.longitude, NE.longitude);

            // When no markers fall in the region, updateMarkers is not called, but the bounds and
            // zoom below are still recorded.
            if (markers.size() > 0) {
                manager.updateMarkers(markers);

                // For example, a pan at unchanged zoom 10 that moves the southwest corner by 0.8
                // forces a recalculation, while a move of 0.3 or any zoom change does not.
                if (mLastZoom != -1 // Ignore the first addition
                        && !isCameraZoomChange // Camera Zoom Change, dont't need to repeat the operation
                        && diff >= 0.5) { //km
                    manager.recalculateClustersManually(cameraPosition);
                    L.debug(TAG, "Clusters are re-calculated manually");
                }

                L.debug(TAG, String.format("%d markers added into Map", markers.size()));
            }

            // Saved on every call, so the next distance is measured from this camera position, not
            // from the last recalculation.
            mLastBounds = currentBounds;
            mLastZoom = mMap.getCameraPosition().zoom;
        }
    };

    /**
     * Click listener for buttons on the Map. Map type is changed and buttons are set as ACTIVATED
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // -1 is left for any other view id, and then the map type is not changed.
            int mapType = -1;
            switch (view.getId()) {
                case R.id.button_map:
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    Utils.setActivated(true, mButtonMap);
                    Utils.setActivated(false, mButtonSatellite, mButtonTerrain, mButtonHybrid);
                    break;

                case R.id.button_satellite:
                    mapType = GoogleMap.MAP_TYPE_SATELLITE;
                    Utils.setActivated(true, mButtonSatellite);
                    Utils.setActivated(false, mButtonMap, mButtonTerrain, mButtonHybrid);
                    break;

                case R.id.button_terrain:
                    mapType = GoogleMap.MAP_TYPE_TERRAIN;
                    Utils.setActivated(true, mButtonTerrain);
                    Utils.setActivated(false, mButtonMap, mButtonSatellite, mButtonHybrid);
                    break;

                case R.id.button_hybrid:
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    Utils.setActivated(true, mButtonHybrid);
                    Utils.setActivated(false, mButtonMap, mButtonSatellite, mButtonTerrain);
                    break;
            }

            // Pressing the already-selected button again does not reset the map type. Without Play
            // Services there is no map to set.
            if (mapType != -1 && mLastButtonId != view.getId() && mMap != null) {
                mMap.setMapType(mapType);
                mLastButtonId = view.getId();
            }
        }
    };


    /**
     * Location source implementation for to provide the user location coordinates to Map.
     */
    private class MyLocationSource implements LocationSource, LocationListener {

        private final Context mContext;
        private final LocationManager mLocationManager;
        private LocationSource.OnLocationChangedListener mListener;

        /**
         * Updates are requested at most every 10 seconds or every 100 meters of movement.
         */
        private static final int MIN_TIME = 10000; //ms
        private static final int MIN_DISTANCE = 100; //meter
        /**
         * Request code for returning from the system location settings screen.
         */
        private final int REQUEST_ENABLE_LOCATION_SERVICES = 824;

        private String mBestProvider;
        private Criteria mCriteria;
        private Dialog mDialog;
        /**
         * Volatile because it is written by location callbacks on the main looper and read on the
         * timer thread.
         */
        private volatile boolean mIsLocationChanged = false;

        private Timer mTimer;

        public MyLocationSource(Context context) {
            mContext = context;
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            setCriteria();
            // The provider chosen here is computed again in activate.
            updateBestProvider();
        }

        private void updateBestProvider() {
            // With enabledOnly set to true, only currently enabled providers are considered, so
            // the result can be null or empty.
            mBestProvider = mLocationManager.getBestProvider(mCriteria, true); //Find best provider
            L.debug(TAG, String.format("Best provider is updated: %s", mBestProvider));
        }

        private boolean isProviderAvailable() {
            // Only the GPS and network providers are accepted; any other result, or no provider at
            // all, counts as unavailable.
            return !TextUtils.isEmpty(mBestProvider) &&
                    (mBestProvider.equals(LocationManager.GPS_PROVIDER) || mBestProvider.equals(LocationManager.NETWORK_PROVIDER));
        }

        private void setCriteria() {
            mCriteria = new Criteria();
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            mCriteria.setPowerRequirement(Criteria.POWER_LOW);
            mCriteria.setBearingRequired(true);
            mCriteria.setSpeedRequired(true);
            mCriteria.setCostAllowed(true);
        }

        /**
         * Timer to check whether a location was received.
         * When no location arrives within 3000ms, the timer will enable the Network provider for to get coordinates from there.
         */
        private void executeTimer() {
            // A new Timer is created on each activation; resetTimer cancels it on deactivate.
            mTimer = new Timer();
            L.debug(TAG, "Location control timer is scheduled");

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When a fix already arrived within the 3000 ms, no network updates are added
                    // and the chosen provider stays the only one.
                    if (!mIsLocationChanged) {
                        // The timer thread has no looper, so updates are delivered on the main looper
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                MIN_TIME, MIN_DISTANCE, MyLocationSource.this, Looper.getMainLooper());

                        L.debug(TAG, "Was enabled network provider");
                    }
                }
            }, 3000);
        }

        private void resetTimer() {
            if (mTimer != null) {
                // Cancelling stops the pending fallback task, and purge drops cancelled tasks from
                // the timer's queue.
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            L.debug(TAG, "LocationSource is activated");

            // When location services are off, the dialog offers the settings screen, but
            // activation still goes on below.
            if (!Utils.isLocationServicesAvailable(mLocationManager)) { //Location services are not available
                mDialog = DialogUtils.getEnableGPSDialog(MapsActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogUtils.hideDialog(mDialog);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_ENABLE_LOCATION_SERVICES);
                    }
                });
                DialogUtils.showDialog(mDialog);
            }

            // Kept so that each fix can be forwarded to the map's my-location layer.
            mListener = onLocationChangedListener;

            // Recomputed here because the enabled providers can change between activations, for
            // example after the user visits settings.
            updateBestProvider();

            if (isProviderAvailable()) {
                mLocationManager.requestLocationUpdates(mBestProvider, MIN_TIME, MIN_DISTANCE, this);
                executeTimer();
                // The loading indicator stays up until the first fix arrives in onLocationChanged
                // or the source is deactivated.
                showLoading();
            } else {
                L.debug(TAG, "There is no available Location Provider");
            }
        }

        @Override
        public void deactivate() {
            L.debug(TAG, "LocationSource is deactivated");
            mListener = null;

            // Removes updates from both the chosen provider and any network fallback, since both
            // use this listener.
            mLocationManager.removeUpdates(this);
            resetTimer();

            // Cleared so the fallback timer works again on the next activation.
            mIsLocationChanged = false;

            hideLoading();
            DialogUtils.hideDialog(mDialog);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Set before anything else so a pending timer run skips the network fallback.
            mIsLocationChanged = true;

            hideLoading();

            double lat = location.getLatitude();
            double lon = location.getLongitude();
            final String msg = String.format("Location is changed (%f, %f)", lat, lon);
            L.debug(TAG, msg);

            // mListener is null after deactivate, so a late fix does not reach the map layer.
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }

            // Every fix, not just the first, moves the camera over 1000 ms to the new position at
            // DEFAULT_ZOOM.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), DEFAULT_ZOOM), 1000, null);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
}
