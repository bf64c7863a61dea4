/*
 * Shows a daily forecast list for the device's position. onResume subscribes this fragment to the
 * best enabled provider when that is GPS or network, and arms a 5-second timer that adds network
 * updates if no fix has come; onPause removes the updates and cancels the timer. Each fix sets
 * mIsLocationChanged and calls loadForecast, which sends a request through the host activity's
 * manager. On success it shows the list, hides the loading text and passes the daily entries to
 * the adapter.
 */
package com.torralia.android.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.adapter.ForecastAdapter;
import com.torralia.android.app.client.request.GetForecastRequest;
import com.torralia.android.app.client.response.GetForecastResponse;
import com.torralia.android.app.ui.activity.WeatherActivity;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class ForecastFragment extends Fragment implements LocationListener {

	private static final String TAG = ForecastFragment.class.getSimpleName();
	/**
	 * Minimum time between updates in milliseconds (10 seconds) and minimum distance in meters,
	 * passed to requestLocationUpdates.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final long MIN_DISTANCE = 100;

	private ListView mList;
	private ForecastAdapter mAdapter;
	private TextView mLoading;
	private WeatherActivity mActivity;
	private LocationManager mLocationManager;

	private Criteria mCriteria;
	private Timer mTimer;

	/**
	 * Set by onLocationChanged and cleared by onPause; the control timer reads it to decide
	 * whether to add network updates.
	 */
	private boolean mIsLocationChanged = false;

	public static ForecastFragment getInstance() {
		return new ForecastFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_forecast, container,
				false);
		mLocationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		initWidgets(root);
		setWidgets();
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a WeatherActivity leaves mActivity null after the error is
			// logged, so loadForecast sends nothing.
			mActivity = (WeatherActivity) activity;
		} catch (ClassCastException e) {
			L.error(
					TAG,
					String.format("Cannot cast %s into %s",
							activity.getClass().getSimpleName(),
							WeatherActivity.class.getSimpleName()));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mList = null;
		mAdapter = null;
		mLoading = null;
		// With mActivity cleared, a fix that arrives after detach sends no request.
		mActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		String provider = getBestProvider();
		if (!TextUtils.isEmpty(provider)) {
			// Other providers, or none, leave the fragment with no updates and no timer.
			if (provider.equals(LocationManager.GPS_PROVIDER)
					|| provider.equals(LocationManager.NETWORK_PROVIDER)) {
				L.debug(TAG, String.format("BestProvider: %s", provider));
				mLocationManager.requestLocationUpdates(provider, MIN_TIME,
						MIN_DISTANCE, this);
				createControlTimer();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing by listener also drops the network fallback the timer may have added.
		mLocationManager.removeUpdates(this);
		mIsLocationChanged = false;
		if (null != mTimer) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	private void initWidgets(View root) {
		mLoading = (TextView) root.findViewById(R.id.text_loading);
		mList = (ListView) root.findViewById(R.id.list_forecast);
	}

	/**
	 * The adapter starts empty; it is filled only when loadForecast succeeds.
	 */
	private void setWidgets() {
		mAdapter = new ForecastAdapter(getActivity());
		mList.setAdapter(mAdapter);
	}

	public void loadForecast(double lat, double lon) {
		if (mActivity != null) {
			mActivity.getManager().execute(new GetForecastRequest(lat, lon),
					new RequestListener<GetForecastResponse>() {
						@Override
						public void onRequestFailure(SpiceException e) {
							L.error(TAG,
									"Unable to obtain forecast from Server");
						}

						@Override
						public void onRequestSuccess(GetForecastResponse response) {
							L.debug(TAG,
									"Forecast obtained successfully");
							Utils.show(mList);
							Utils.hide(mLoading);
							// The response's daily weather list replaces the adapter's contents.
							mAdapter.update(response.getDailyWeather()
									.getData());
						}
					});
		}
	}

	/**
	 * The criteria are built once; passing true limits the choice to enabled providers, so the
	 * result can be null.
	 */
	private String getBestProvider() {
		if (mCriteria == null) {
			mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		return mLocationManager.getBestProvider(mCriteria, true);
	}

	private void createControlTimer() {
		long delay = 5 * 1000; // 5 seconds
		mTimer = null;
		mTimer = new Timer();
		L.debug(TAG, "Control Timer is scheduled");

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				L.debug(TAG, "Time is called");
				// Read on the timer thread, while onLocationChanged writes it on the main thread.
				if (!mIsLocationChanged) {
					L.debug(
							TAG,
							"Location is not obtained. Network provider location updates will be enabled");
					// The timer thread has no looper, so callbacks go to the main one
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, MIN_TIME,
							MIN_DISTANCE, ForecastFragment.this,
							Looper.getMainLooper());
				}
			}
		}, delay);
	}

	@Override
	public void onLocationChanged(Location location) {
		L.debug(TAG, "onLocationChanged");
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Set before the request so that a later timer run skips the network fallback.
		mIsLocationChanged = true;

		loadForecast(latitude, longitude);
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
}
