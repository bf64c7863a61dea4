package com.torralia.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import com.evvivo.architect.ArchitectView;
import com.torralia.android.app.R;
import com.torralia.android.app.algorithm.DistanceAlgorithm;
import com.torralia.android.app.model.EvvivoPOI;
import com.torralia.android.app.utility.LocationUtils;
import com.torralia.android.app.utility.Utils;

import java.util.Locale;

/**
 * Camera AR view of the State Game Lands. The world bundled in assets invokes a POI URL when a game
 * land is tapped:
 * evvivo://poi?title=...&description=...&lat=...&lon=...&thumbnail=...&image=... (values
 * URL-encoded). The POI is then shown in PoiDetailActivity, with its distance from the last fix.
 */
public class GamelandsFinderActivity extends BaseActivity implements LocationListener {

    //region Constants
    private static final String WORLD_PATH = "world/index.html";

    private static final long MIN_TIME = 1000;    // 1 sec
    private static final long MIN_DISTANCE = 10;  // 10 meters
    //endregion

    //region Private members
    private ArchitectView mArchitectView;
    private LocationManager mLocationManager;
    private Location mLastLocation;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArchitectView = (ArchitectView)findViewById(R.id.architect_view);
        mArchitectView.onCreate(Utils.getARKey());
        mArchitectView.registerUrlListener(new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(String url) {
                return showPoi(Uri.parse(url));
            }
        });

        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Start from the newest fix already known, if any, until updates arrive.
        Location lastKnownLocation = Utils.getLastKnownLocation(mLocationManager);
        if (lastKnownLocation != null) {
            onLocationChanged(lastKnownLocation);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mArchitectView.onPostCreate();
        mArchitectView.load(WORLD_PATH);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_gamelands_finder;
    }

    @Override
    public void onResume() {
        super.onResume();
        mArchitectView.onResume();

        // Only GPS or network are accepted, as on the other screens.
        String bestProvider = LocationUtils.getBestProvider(mLocationManager);
        if (Utils.isProviderAvailable(bestProvider)) {
            mLocationManager.requestLocationUpdates(bestProvider, MIN_TIME, MIN_DISTANCE, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mArchitectView.onPause();
        mLocationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mArchitectView.onDestroy();
    }
    //endregion

    //region Private methods
    private boolean showPoi(Uri uri) {
        if (!"poi".equals(uri.getHost())) {
            return false;
        }

        double latitude = Double.parseDouble(uri.getQueryParameter("lat"));
        double longitude = Double.parseDouble(uri.getQueryParameter("lon"));

        // Empty until the first fix arrives.
        String distance = "";
        if (mLastLocation != null) {
            double km = DistanceAlgorithm.getDistanceOfTwoPoints(mLastLocation.getLatitude(), latitude,
                    mLastLocation.getLongitude(), longitude);
            distance = String.format(Locale.US, "%.1f km", km);
        }

        EvvivoPOI poi = new EvvivoPOI(uri.getQueryParameter("title"),
                uri.getQueryParameter("description"), distance,
                uri.getQueryParameter("thumbnail"), uri.getQueryParameter("image"),
                latitude, longitude);

        Intent i = new Intent(this, PoiDetailActivity.class);
        // PoiDetailActivity reads the POI back under this exact key.
        i.putExtra("extra_poi_data", poi);
        startActivity(i);
        return true;
    }
    //endregion

    //region Interface methods
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        mArchitectView.setLocation(location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getAccuracy());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    //endregion
}
