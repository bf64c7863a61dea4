/*
 * Shows the current weather for the device's position. onCreateView inflates the layout, gets the
 * location service and, if Utils reports location services unavailable, shows a dialog whose
 * button opens the system location settings. onResume subscribes this fragment to the best enabled
 * provider, but only when that is GPS or network, and arms a 5-second control timer that adds
 * network-provider updates if no fix has come by then; onPause undoes both. Each fix sets
 * mIsLocationChanged and sends two requests through the host activity's manager: one writes the
 * place name, the other fills the weather panel through update.
 */
package com.torralia.android.app.ui.fragment;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.client.request.GetCurrentWeatherRequest;
import com.torralia.android.app.client.request.GetLocationRequest;
import com.torralia.android.app.client.response.GetCurrentWeatherResponse;
import com.torralia.android.app.client.response.GetLocationResponse;
import com.torralia.android.app.model.Weather;
import com.torralia.android.app.ui.activity.WeatherActivity;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentlyFragment extends Fragment implements LocationListener {

	private static final String TAG = CurrentlyFragment.class.getSimpleName();
	/**
	 * Passed to requestLocationUpdates as the minimum time between updates in milliseconds (10
	 * seconds) and the minimum distance in meters.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final long MIN_DISTANCE = 100;

	/**
	 * Request code given to startActivityForResult for the location settings screen and matched
	 * again in onActivityResult.
	 */
	private final int REQUEST_ENABLE_LOCATION_SERVICES = 9262;

	private TextView mDayTime;
	private TextView mLocation;
	private TextView mWeatherType;
	private TextView mMinTemperature;
	private TextView mMaxTemperature;
	private TextView mTemperature;
	private TextView mWindSpeed;
	private TextView mHumidity;
	private TextView mVisibility;
	private TextView mPrecipitation;
	private TextView mLoading;
	private ImageView mIcon;
	private View mIndicator;

	private LinearLayout mLayoutWeather;
	private WeatherActivity mActivity;
	private LocationManager mLocationManager;

	private Criteria mCriteria;
	private Timer mTimer;

	/**
	 * Set by onLocationChanged and cleared by onPause; the control timer reads it to decide
	 * whether to fall back to the network provider.
	 */
	private boolean mIsLocationChanged = false;
	/**
	 * The enable-location dialog; its button and onDetach both hide it.
	 */
	private Dialog mDialog;

	public static CurrentlyFragment getInstance() {
		return new CurrentlyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_currently, container,
				false);
		// Fetched here because the availability check below and the later onResume and onPause
		// calls all use it.
		mLocationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		initWidgets(root);

		if (!Utils.isLocationServicesAvailable(mLocationManager)) {
			mDialog = DialogUtils
					.getEnableGPSDialog(getActivity(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									DialogUtils.hideDialog(mDialog);
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Started from the fragment, so the result comes back to this
									// fragment's onActivityResult under
									// REQUEST_ENABLE_LOCATION_SERVICES.
									startActivityForResult(intent,
											REQUEST_ENABLE_LOCATION_SERVICES);
								}
							});

			DialogUtils.showDialog(mDialog);
		}

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// When the host is not a WeatherActivity, the cast fails, the error is logged and
			// mActivity stays null, so both load methods then send nothing.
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
		// Keeps the enable-location dialog from staying on screen once the fragment has left its
		// activity.
		DialogUtils.hideDialog(mDialog);
		mDayTime = null;
		mLocation = null;
		mWeatherType = null;
		mTemperature = null;
		mMinTemperature = null;
		mMaxTemperature = null;
		mWindSpeed = null;
		mHumidity = null;
		mVisibility = null;
		mIndicator = null;
		mIcon = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
			if (Utils.isLocationServicesAvailable(mLocationManager)) {
			} else {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String provider = getBestProvider();
		if (!TextUtils.isEmpty(provider)) {
			// Any other provider name, or none at all, leaves the fragment with no location
			// updates and no control timer.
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
		// Removing by listener drops both the best-provider subscription and any network fallback
		// the timer added, since both use this fragment.
		mLocationManager.removeUpdates(this);
		// Reset so the timer armed on the next resume again waits for a fresh fix.
		mIsLocationChanged = false;
		if (null != mTimer) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	private void initWidgets(View root) {
		mLayoutWeather = (LinearLayout) root
				.findViewById(R.id.layout_weather);
		mLoading = (TextView) root.findViewById(R.id.text_loading);
		mDayTime = (TextView) root.findViewById(R.id.text_datetime);
		mLocation = (TextView) root.findViewById(R.id.text_location);
		mWeatherType = (TextView) root.findViewById(R.id.text_weather_type);
		mTemperature = (TextView) root.findViewById(R.id.text_temperature);
		mMinTemperature = (TextView) root
				.findViewById(R.id.text_min_temperature);
		mMaxTemperature = (TextView) root
				.findViewById(R.id.text_max_temperature);
		mWindSpeed = (TextView) root.findViewById(R.id.text_wind_speed);
		mHumidity = (TextView) root.findViewById(R.id.text_humidity);
		mVisibility = (TextView) root.findViewById(R.id.text_visibility);
		mPrecipitation = (TextView) root.findViewById(R.id.text_precipitation);
		mIndicator = root.findViewById(R.id.view_indicator);
		mIcon = (ImageView) root.findViewById(R.id.icon);
	}

	/**
	 * Fills the weather panel from one response; the first entry of the daily data supplies
	 * today's min and max, so that list must hold at least one day.
	 */
	private void update(GetCurrentWeatherResponse response) {
		Weather weather = response.getCurrentlyWeather();
		double max = response.getDailyWeather().getData().get(0)
				.getMaxTemperature();
		double min = response.getDailyWeather().getData().get(0)
				.getMinTemperature();

		// The time comes in seconds and is turned into milliseconds, e.g. 1,700,000,000 s becomes
		// 1,700,000,000,000 ms.
		mDayTime.setText(DateUtils.getDayTime(weather.getTimeInSeconds() * 1000L));
		mWeatherType.setText(weather.getSummary());

		// The cast truncates toward zero, so 72.9 shows as "72" and -3.7 as "-3"; the same applies
		// to min and max below.
		String temperature = String.format("%d",
				(int) (weather.getTemperature()));
		mTemperature.setText(Utils.getString(R.string.text_fahrenheit,
				temperature));

		temperature = String.format("%d", (int) (min));
		mMinTemperature.setText(Utils.getString(R.string.text_fahrenheit,
				temperature));

		L.debug(TAG, "Min: " + mMinTemperature.getText());

		temperature = String.format("%d", (int) (max));
		mMaxTemperature.setText(Utils.getString(R.string.text_fahrenheit,
				temperature));

		L.debug(TAG, "Max: " + mMaxTemperature.getText());

		String windSpeed = String.format("%d", (int) (weather.getWindSpeed()));
		mWindSpeed.setText(Utils.getString(R.string.text_wind_speed, windSpeed));

		// Humidity is scaled by 100 as a fraction, so 0.65 is shown as "65".
		String humidity = String.format("%d",
				(int) (weather.getHumidity() * 100));
		mHumidity.setText(Utils.getString(R.string.text_humidity, humidity));

		String visibility = String.format("%d",
				(int) (weather.getVisibility()));
		mVisibility.setText(Utils.getString(R.string.text_visibility,
				visibility));

		String precipitationProbability = String.format("%d",
				(int) (weather.getPrecipitationProbability() * 100));
		mPrecipitation.setText(Utils.getString(R.string.text_precipitation,
				precipitationProbability));

		// A result of -1 means no icon matched the response's icon value, and the cloudy drawable
		// is used instead.
		int resId = Utils.getWeatherIcon(weather.getIcon());
		mIcon.setBackgroundResource(resId != -1 ? resId
				: R.drawable.ic_cloudy);

		// The indicator's height is set from today's min and max temperatures.
		Utils.updateIndicatorHeight(mIndicator, min, max);
	}

	public void loadCurrentWeather(double lat, double lon) {
		// The request goes through the host activity's manager and is skipped when mActivity is
		// null.
		if (mActivity != null) {
			mActivity.getManager().execute(new GetCurrentWeatherRequest(lat, lon),
					new RequestListener<GetCurrentWeatherResponse>() {
						@Override
						public void onRequestFailure(SpiceException e) {
							L.error(TAG,
									"Unable to obtain current weather");
						}

						@Override
						public void onRequestSuccess(
								GetCurrentWeatherResponse response) {
							Weather weather = response.getCurrentlyWeather();
							// A response without current conditions leaves the loading text
							// showing and the panel hidden.
							if (weather == null) {
								L.error(TAG,
										"Unable to obtain current weather");
							} else {
								// The panel is revealed and the loading text hidden only when
								// current conditions are present.
								Utils.show(mLayoutWeather);
								Utils.hide(mLoading);
								update(response);
							}
						}
					});
		}
	}

	/**
	 * Turns the coordinates into a place name that is written into mLocation on success; failures
	 * are only logged.
	 */
	private void loadCurrentLocation(double latitude, double longitude) {
		if (mActivity != null) {
			mActivity.getManager().execute(new GetLocationRequest(latitude, longitude),
					new RequestListener<GetLocationResponse>() {
						@Override
						public void onRequestFailure(SpiceException e) {
							L.error(TAG, "Unable to obtain location");
						}

						@Override
						public void onRequestSuccess(GetLocationResponse response) {
							L.debug(TAG,
									"Location obtained successfully");
							mLocation.setText(response.getLocation());
						}
					});
		}
	}

	/**
	 * The criteria are built once and reused. Passing true limits the choice to enabled providers,
	 * so the result can be null, which onResume treats like an empty name.
	 */
	private String getBestProvider() {
		if (mCriteria == null) {
			mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		return mLocationManager.getBestProvider(mCriteria, true);
	}

	/**
	 * After 5 seconds, if no fix has arrived, also subscribes to the network provider. The task
	 * runs on the Timer's own thread rather than the main thread.
	 */
	private void createControlTimer() {
		long delay = 5 * 1000; // 5 seconds
		mTimer = null;
		mTimer = new Timer();
		L.debug(TAG, "Control Timer is scheduled");

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				L.debug(TAG, "Time is called");
				// This flag is written on the main thread by onLocationChanged and read here on
				// the timer thread.
				if (!mIsLocationChanged) {
					L.debug(
							TAG,
							"Location is not obtained. Network provider location updates will be enabled");
					// The timer thread has no looper, so callbacks go to the main one
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, MIN_TIME,
							MIN_DISTANCE, CurrentlyFragment.this,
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

		// Set before the requests so that a timer firing later skips the network fallback.
		mIsLocationChanged = true;

		// The two requests are independent, so their responses may arrive in either order.
		loadCurrentLocation(latitude, longitude);
		loadCurrentWeather(latitude, longitude);
	}

	/**
	 * Status and provider changes are ignored; only new fixes trigger requests.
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
}
