/*
 * Keeps a service running that collects device locations and, once a minute, hands the newest one
 * to LocationUtils. onCreate registers this service as listener on the best enabled provider, then
 * schedules two Handler tasks: a self-repeating 60 s report and a one-shot 5 s check that adds
 * network updates if no fix has arrived yet. onLocationChanged feeds both tasks through the shared
 * mLastLocation and mLocationChanged fields. onDestroy undoes both registrations; otherwise the
 * listener and the repeating task would outlive the service.
 */
package com.torralia.android.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.LocationUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;

public class GPSTrackerService extends Service implements LocationListener {

    private static final String TAG = GPSTrackerService.class.getSimpleName();

    /**
     * 60 * 1000 = 60000 ms, so the report task runs once a minute.
     */
    private static final long TIMER_REFRESH_RATE = 60 * 1000;

    private LocationManager mLocationManager;

    /**
     * Seeded from the last known location and replaced on each callback; it stays null while no
     * provider was available and no fix has arrived.
     */
    private Location mLastLocation;

    /**
     * Set by the first location callback, read by the 5 s fallback, reset in onDestroy.
     */
    private boolean mLocationChanged = false;

    private Handler mHandler;

    @Override
    public IBinder onBind( Intent intent ) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.debug( TAG, "Service is started" );
        initLocationManager();

        String provider = getBestProvider();
        if ( Utils.isProviderAvailable( provider ) ) {
            L.debug( TAG, String.format( "BestProvider: %s", provider ) );
            // Updates come at most every 30000 ms with no minimum distance, and they are delivered
            // on this thread's looper because no Looper is passed.
            mLocationManager.
                    requestLocationUpdates( provider, 30000L, 0.0f, GPSTrackerService.this );
            mLastLocation = Utils.getLastKnownLocation( mLocationManager );
        }

        // Created in onCreate, so both tasks run on the same thread that receives the location
        // callbacks.
        mHandler = new Handler();
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                // Reports when the background preference is unset or true; while no
                // shared-location preference is stored it checks the position, otherwise it
                // updates it.
                if ( !PrefsUtils.contains( "pref_app_in_background" ) ||
                        PrefsUtils.get( "pref_app_in_background" ) ) {
                    L.debug( TAG, "My Location will be updated" );
                    if ( !PrefsUtils.contains( "pref_my_location_shared" ) ) {
                        LocationUtils.checkMyPosition( TAG, mLastLocation );
                    } else {
                        LocationUtils.updateMyPosition( TAG, mLastLocation );
                    }
                } else {
                    L.debug( TAG, "App is not in background" );
                }
                // Rescheduled on every run whichever branch was taken, so the task repeats until
                // onDestroy clears the handler.
                mHandler.postDelayed( this, TIMER_REFRESH_RATE );
            }
        }, TIMER_REFRESH_RATE );

        // Fall back to the network provider if no location arrived in time
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                // Example: if no provider was available at start-up, no callback can have set the
                // flag, so network updates are requested after 5000 ms anyway.
                if ( !mLocationChanged ) {
                    L.debug( TAG, "Location not obtained via GPS. Will be used Network provider" );
                    mLocationManager.
                            requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 30000L, 0.0f, GPSTrackerService.this );
                }
            }
        }, 5000L );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug( TAG, "Service will be destroyed" );
        // Removes every request registered for this listener, including the network one added by
        // the fallback.
        mLocationManager.removeUpdates( GPSTrackerService.this );
        // A null token removes all pending runnables, which stops the repeating report.
        mHandler.removeCallbacksAndMessages( null );
        mLocationChanged = false;
    }

    private void initLocationManager() {
        mLocationManager = ( LocationManager )getSystemService( Context.LOCATION_SERVICE );
    }

    private String getBestProvider() {
        // An empty Criteria imposes no requirement, and true limits the choice to enabled
        // providers.
        return mLocationManager.getBestProvider( new Criteria(), true );
    }

    @Override
    public void onLocationChanged( Location location ) {
        L.debug( TAG, "Your Location is changed" );
        mLocationChanged = true;
        mLastLocation = location;
    }

    @Override
    public void onStatusChanged( String s, int i, Bundle bundle ) {

    }

    @Override
    public void onProviderEnabled( String s ) {

    }

    @Override
    public void onProviderDisabled( String s ) {

    }
}
