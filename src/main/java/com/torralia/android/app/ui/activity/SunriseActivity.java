/*
 * Shows today's sunrise and sunset and the moon phase for yesterday, today and tomorrow at the
 * device's location. onResume asks for location updates from the best enabled GPS or network
 * provider and starts a 5-second timer that adds network updates if no fix has come yet; onPause
 * undoes both. Each fix sends two forecast requests through the manager, which onStart starts and
 * onStop stops. One request is for now and one for a time DateUtils.DAY_OFFSET earlier. Whichever
 * succeeds reveals the content and fills its own views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.client.request.GetForecastRequest;
import com.torralia.android.app.client.response.GetForecastResponse;
import com.torralia.android.app.model.Weather;
import com.torralia.android.app.model.WeatherWrapper;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SunriseActivity extends BaseActivity implements LocationListener {

    //region Constants
    private static final String TAG = SunriseActivity.class.getSimpleName();

    /**
     * Request code that ties onActivityResult to the return from the location settings screen.
     */
    private final int REQUEST_ENABLE_LOCATION_SERVICES = 9262;

    private static final long MIN_TIME = 10000; // 10 sec
    private static final long MIN_DISTANCE = 100;   // 100 meters
    //endregion

    //region Private members
    private LinearLayout mLayoutSunriseSunset;
    private TextView mTextSunrise;
    private TextView mTextSunset;

    private ImageView mImageMoonYesterday;
    private ImageView mImageMoonToday;
    private ImageView mImageMoonTomorrow;

    private TextView mTextDayYesterday;
    private TextView mTextDayTomorrow;

    private TextView mTextMoonYesterday;
    private TextView mTextMoonToday;
    private TextView mTextMoonTomorrow;

    private TextView mLoading;

    private LocationManager mLocationManager;
    private Criteria mCriteria;
    private Dialog mDialog;

    private Timer mTimer;
    /**
     * Written on the main thread by onLocationChanged and read on the timer's thread, hence
     * volatile so the timer sees the update.
     */
    private volatile boolean mIsLocationChanged = false;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWidgets();

        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // When no location source is on, a dialog offers the system location settings; its button
        // closes the dialog and opens that screen for a result.
        if (!Utils.isLocationServicesAvailable(mLocationManager)) {
            mDialog = DialogUtils.getEnableGPSDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogUtils.hideDialog(mDialog);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_ENABLE_LOCATION_SERVICES);
                }
            });
            DialogUtils.showDialog(mDialog);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sunrise;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
            if (!Utils.isLocationServicesAvailable(mLocationManager)) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String bestProvider = getBestProvider();
        // getBestProvider may return null when nothing fits, which isEmpty covers. A provider
        // other than GPS or network is ignored, and then neither updates nor the timer start.
        if (!TextUtils.isEmpty(bestProvider) && (bestProvider.equals(LocationManager.GPS_PROVIDER)
                || bestProvider.equals(LocationManager.NETWORK_PROVIDER))) {
            L.debug(TAG, String.format("BestProvider: %s", bestProvider));
            mLocationManager.requestLocationUpdates(bestProvider, MIN_TIME, MIN_DISTANCE, this);

            // The fallback timer starts only when updates were requested, which is why onPause
            // checks mTimer for null.
            createControlTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing this listener drops both the best-provider registration and any fallback
        // network one, and resetting the flag makes the next resume wait for a fresh fix.
        mLocationManager.removeUpdates(this);
        mIsLocationChanged = false;
        if (mTimer != null) {
            // cancel stops the pending check, and purge removes it from the timer's queue.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // startManager is paired with stopManager in onStop. Fixes arrive only between onResume
        // and onPause, so getManager is always called inside that window.
        startManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopManager();
    }
    //endregion

    //region Private methods
    private void initWidgets() {
        mLayoutSunriseSunset = (LinearLayout) findViewById(R.id.layout_sunrise_sunset);
        mTextSunrise = (TextView) findViewById(R.id.text_sunrise);
        mTextSunset = (TextView) findViewById(R.id.text_sunset);

        mImageMoonYesterday = (ImageView) findViewById(R.id.image_moon_yesterday);
        mImageMoonToday = (ImageView) findViewById(R.id.image_moon_today);
        mImageMoonTomorrow = (ImageView) findViewById(R.id.image_moon_tomorrow);

        mTextDayYesterday = (TextView) findViewById(R.id.text_day_yesterday);
        mTextDayTomorrow = (TextView) findViewById(R.id.text_day_tomorrow);

        mTextMoonYesterday = (TextView) findViewById(R.id.text_moon_phase_yesterday);
        mTextMoonToday = (TextView) findViewById(R.id.text_moon_phase_today);
        mTextMoonTomorrow = (TextView) findViewById(R.id.text_moon_phase_tomorrow);

        mLoading = (TextView) findViewById(R.id.text_loading);
    }

    private void update(WeatherWrapper data) {
        // Index 0 is taken as today and index 1 as tomorrow, so the daily list needs at least two
        // entries.
        Weather today = data.getData().get(0);
        Weather tomorrow = data.getData().get(1);

        // Forecast times are in seconds. The long literal makes the product a long, so
        // 1,600,000,000 s becomes 1,600,000,000,000 ms without int overflow.
        mTextSunrise.setText(DateUtils.getTime(today.getSunriseTimeInSeconds() * 1000L));
        mTextSunset.setText(DateUtils.getTime(today.getSunsetTimeInSeconds() * 1000L));

        mTextDayTomorrow.setText(DateUtils.getDayName(tomorrow.getTimeInSeconds() * 1000L));

        // Moon phases
        double todayMoonPhase = Utils.getMoonPhase(today.getMoonPhase());
        double tomorrowMoonPhase = Utils.getMoonPhase(tomorrow.getMoonPhase());

        mTextMoonToday.setText(Utils.getMoonPhaseText(todayMoonPhase));
        mTextMoonTomorrow.setText(Utils.getMoonPhaseText(tomorrowMoonPhase));

        int todayMoonIcon = Utils.getMoonPhaseIcon(todayMoonPhase);
        mImageMoonToday.setBackgroundResource(todayMoonIcon);

        int tomorrowMoonIcon = Utils.getMoonPhaseIcon(tomorrowMoonPhase);
        mImageMoonTomorrow.setBackgroundResource(tomorrowMoonIcon);
    }

    private void updateYesterday(WeatherWrapper data) {
        // Only the first entry is used; for the request made with the earlier time it stands for
        // yesterday.
        Weather weather = data.getData().get(0);
        // The day name comes from the current clock minus the offset rather than from the
        // response.
        mTextDayYesterday.setText(DateUtils.getDayName(new Date().getTime() - DateUtils.DAY_OFFSET));
        double moonPhase = Utils.getMoonPhase(weather.getMoonPhase());
        mTextMoonYesterday.setText(Utils.getMoonPhaseText(moonPhase));

        int yesterdayMoonIcon = Utils.getMoonPhaseIcon(moonPhase);
        mImageMoonYesterday.setBackgroundResource(yesterdayMoonIcon);
    }

    private void loadData(final double latitude, final double longitude) {
        GetForecastRequest request = new GetForecastRequest(latitude, longitude);
        // On failure only an error is logged, so the loading text stays until one of the requests
        // succeeds.
        getManager().execute(request, new RequestListener<GetForecastResponse>() {
            @Override
            public void onRequestFailure(SpiceException error) {
                L.error(TAG, "Unable to obtain sunrise/sunset");
            }

            @Override
            public void onRequestSuccess(GetForecastResponse response) {
                L.debug(TAG, "Sunrise/sunset obtained successfully");
                Utils.show(mLayoutSunriseSunset);
                Utils.hide(mLoading);
                update(response.getDailyWeather());
            }
        });
    }

    private void loadYesterdayData(final double latitude, final double longitude, long yesterday) {
        GetForecastRequest request = new GetForecastRequest(latitude, longitude, yesterday);
        getManager().execute(request, new RequestListener<GetForecastResponse>() {
            @Override
            public void onRequestFailure(SpiceException error) {
                L.error(TAG, "Unable to obtain yesterday sunrise/sunset");
            }

            @Override
            public void onRequestSuccess(GetForecastResponse response) {
                L.debug(TAG, "Yesterday sunrise/sunset obtained successfully");

                // Content appears when either request succeeds.
                Utils.show(mLayoutSunriseSunset);
                Utils.hide(mLoading);

                updateYesterday(response.getDailyWeather());
            }
        });
    }

    private String getBestProvider() {
        // The criteria are built once and reused on every resume: fine accuracy with low power
        // draw.
        if (mCriteria == null) {
            mCriteria = new Criteria();
            mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            mCriteria.setPowerRequirement(Criteria.POWER_LOW);
        }

        // Passing true limits the choice to providers that are enabled.
        return mLocationManager.getBestProvider(mCriteria, true);
    }

    private void createControlTimer() {
        if (mTimer != null)
            mTimer = null;

        // A new Timer is made each time because onPause cancels the old one, and a cancelled Timer
        // cannot schedule again.
        mTimer = new Timer();

        L.debug(TAG, "Control Timer is scheduled");

        // The task runs once, on the Timer's own thread, 5 seconds after scheduling. If no fix has
        // arrived by then, network updates are added alongside the best provider.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                L.debug(TAG, "Time is called");
                if (!mIsLocationChanged) {
                    L.debug(TAG, "Location is not obtained. Network provider location updates will be enabled");
                    // The timer thread has no Looper, so updates are delivered on the main one
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME, MIN_DISTANCE, SunriseActivity.this, Looper.getMainLooper());
                }
            }
        }, 5*1000);  // 5 seconds delay
    }
    //endregion

    //region Interface methods
    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Every fix that passes the time and distance limits sends both requests again, so the
        // data follows the user's movement.
        loadData(latitude, longitude);

        // Yesterday's time is the current time in milliseconds minus the offset, divided by 1000
        // to give whole seconds for the request.
        long yesterday = (new Date().getTime() - DateUtils.DAY_OFFSET) / 1000;
        loadYesterdayData(latitude, longitude, yesterday);

        // Set after both requests are sent; once true, the pending timer check no longer adds
        // network updates.
        mIsLocationChanged = true;
    }

    /**
     * The remaining LocationListener callbacks are required by the interface and do nothing here.
     */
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
