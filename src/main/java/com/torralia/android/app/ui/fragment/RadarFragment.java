/*
 * Shows a weather radar map in a WebView by reading an HTML template from assets once and
 * replacing its latitude, longitude, zoom and layer placeholders before each load. Three buttons
 * pick the precipitation, temperature or wind layer; mPosition and the buttons' activated state
 * record the choice, and later reloads read that state. onResume subscribes to the best GPS or
 * network provider and starts a 3 second timer that adds network updates if no fix has arrived;
 * each fix reloads the page at the new position. onPause removes the updates and cancels the
 * timer. If location services are off when the view is created, a dialog opens the system settings
 * and shows again on return while they stay off.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.torralia.android.app.R;
import com.torralia.android.app.ui.activity.WeatherActivity;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class RadarFragment extends Fragment implements LocationListener {
	// Objects
	private static final String TAG = RadarFragment.class.getSimpleName();

	/**
	 * Each value is put into the template's VAR_LAYER placeholder. The button handlers and
	 * getActiveLayer use indexes 0, 1 and 2 for precipitation, temperature and wind, so the order
	 * here must match.
	 */
	private static final String[] LAYERS = new String[] {"layer_precipitation", "layer_temp", "layer_wind"};

	// URL of weather radar page file locates under assets folder
	private static final String PAGE = "weather_radar_script.html";

	// Indexes for weather layers
	private static final int POSITION_PRECIPITATION = 1;
	/**
	 * Positions start at 1, so mPosition's initial 0 matches no button. If the template was not
	 * read, no position is set and any button click goes on to call loadURL.
	 */
	private static final int POSITION_TEMPERATURE = 2;
	private static final int POSITION_WIND = 3;

	// Map default zoom level
	private static final int DEFAULT_ZOOM = 10;

	// Minimum distance between updates of location in meters
	private static final long MIN_DISTANCE = 100;
	// Minimum time between updates of location in milliseconds
	private static final long MIN_TIME = 1000 * 30;
	
	/**
	 * onActivityResult compares against this code to recognise the return from the location
	 * settings screen.
	 */
	private static final int REQUEST_ENABLE_LOCATION_SERVICES = 9262;
	
	// Widgets
	private WebView mWebView;
	
	private Button mButtonPrecipitation;
	private Button mButtonTemperature;
	private Button mButtonWind;
	private ImageButton mButtonSwipe;
	
	// Variables
	private Criteria mCriteria;

    /**
     * Created only when services are off at view creation, and shown again by onActivityResult.
     */
    private Dialog mDialogGPS;

	private LocationManager mLocationManager;
	
	// Parent activity
	private WeatherActivity mActivity;

	// Timer object for Control Timer
	private Timer mTimer;

	/**
	 * Set by onLocationChanged and read by the timer task on the timer's thread. onPause resets it
	 * so the next resume's timer checks again.
	 */
	private boolean mIsLocationChanged = false;

	private static final String LOCAL_URL_IN_ASSETS = "file:///android_asset/";

	// HTML template of the radar page
	private String mURLString;

	// Indicates currently selected weather layer
	private int mPosition = 0;

	@SuppressWarnings("UnusedDeclaration")
    public static RadarFragment getInstance() {
        return new RadarFragment();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radar, container, false);
		// Must be assigned before setWidgets runs, because the first loadURL reads the last known
		// location from it.
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		initWidgets(view);
		setWidgets();
		setListeners();

		if (!Utils.isLocationServicesAvailable(mLocationManager)) {
			mDialogGPS = DialogUtils.getEnableGPSDialog(getActivity(), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogUtils.hideDialog(mDialogGPS);
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Started from the fragment so the result comes back to this fragment's
					// onActivityResult.
					startActivityForResult(intent, REQUEST_ENABLE_LOCATION_SERVICES);
				}
			});
			DialogUtils.showDialog(mDialogGPS);
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// When the cast fails, mActivity stays null and the swipe button's handler does
			// nothing.
			mActivity = (WeatherActivity) activity;
		} catch (ClassCastException e) {
			L.error(TAG, String.format("Cannot cast %s into %s", activity.getClass().getSimpleName(), WeatherActivity.class.getSimpleName()));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mWebView = null;
		mButtonPrecipitation = null;
		mButtonTemperature = null;
		mButtonWind = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
			// The user may return from settings without turning location on, so the same dialog is
			// shown again.
			if (!Utils.isLocationServicesAvailable(mLocationManager)) {
				DialogUtils.showDialog(mDialogGPS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String provider = getBestProvider();

		// A null provider, or one other than GPS or network such as passive, starts neither
		// updates nor the control timer.
		if (!TextUtils.isEmpty(provider) && (provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER))) {

			L.debug(TAG, String.format("BestProvider: %s", provider));

            // Updates arrive at most every 30 seconds and 100 metres, on this thread's looper.
            mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);

            createControlTimer();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

        // Removes this listener from every provider, including the network registration the timer
        // may have added.
        mLocationManager.removeUpdates(this);
		mIsLocationChanged = false;

        if (mTimer != null) {
			// cancel drops the pending one-shot task; purge removes cancelled tasks from the
			// timer's queue.
			mTimer.cancel();
			mTimer.purge();
		}
	}

	private void initWidgets(View view) {
		mWebView = (WebView) view.findViewById(R.id.webView);

		mButtonPrecipitation = (Button) view.findViewById(R.id.button_precipitation);
		mButtonTemperature = (Button) view.findViewById(R.id.button_temperature);
		mButtonWind = (Button) view.findViewById(R.id.button_wind);

		mButtonSwipe = (ImageButton) view.findViewById(R.id.button_enable_swipe);
	}
	
	private void setWidgets() {
		mURLString = parseURL();

		// Keep page navigation inside the WebView
		mWebView.setWebViewClient(new WebViewClient());

		// Enable JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		// The first load uses the network provider's last known fix. Without one, the view stays
		// empty until onLocationChanged.
		if (!TextUtils.isEmpty(mURLString)) {
			loadURL(LAYERS[0]);
            mPosition = POSITION_PRECIPITATION;
			mButtonPrecipitation.setActivated(true);
		}

	}

	private void setListeners() {
		mButtonPrecipitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the layer already shown neither reloads the page nor changes the button
				// states.
				if (mPosition != POSITION_PRECIPITATION) {
					loadURL(LAYERS[0]);
					mPosition = POSITION_PRECIPITATION;
					mButtonPrecipitation.setActivated(true);
					mButtonTemperature.setActivated(false);
					mButtonWind.setActivated(false);
				}
			}
		});

		mButtonTemperature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPosition != POSITION_TEMPERATURE) {
					loadURL(LAYERS[1]);
					mPosition = POSITION_TEMPERATURE;
					mButtonTemperature.setActivated(true);
					mButtonPrecipitation.setActivated(false);
					mButtonWind.setActivated(false);
				}
			}
		});

		mButtonWind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPosition != POSITION_WIND) {
					loadURL(LAYERS[2]);
					mPosition = POSITION_WIND;
					mButtonWind.setActivated(true);
					mButtonTemperature.setActivated(false);
					mButtonPrecipitation.setActivated(false);
				}
			}
		});

        mButtonSwipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    // An activated swipe button stands for swiping turned off: the first click
                    // calls updateSwipe(false) and activates the button, and the next click
                    // reverses both.
                    if (!mButtonSwipe.isActivated()) {
                        mActivity.updateSwipe(false);
                        Utils.setActivated(true, mButtonSwipe);
                    } else {
                        mActivity.updateSwipe(true);
                        Utils.setActivated(false, mButtonSwipe);
                    }
                }
            }
        });
	}

	private void loadURL(String layer) {
		double latitude;
		double longtitude;

		// Only the network provider's cached fix is checked. If it is null, the method returns and
		// the WebView keeps whatever it showed before.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longtitude = location.getLongitude();
		} else {
			return;
		}

		if (!TextUtils.isEmpty(mURLString)) {
			String mod_url = mURLString;
			// String.replace substitutes every occurrence. For example, a template fragment
			// "[VAR_LAT,VAR_LON]" with latitude 41.5 and longitude 2.1 becomes "[41.5,2.1]";
			// VAR_ZOOM becomes 10.
			mod_url = mod_url.replace("VAR_LAT", String.valueOf(latitude));
			mod_url = mod_url.replace("VAR_LON", String.valueOf(longtitude));
			mod_url = mod_url.replace("VAR_ZOOM", String.valueOf(DEFAULT_ZOOM));
			mod_url = mod_url.replace("VAR_LAYER", layer);

			mWebView.loadDataWithBaseURL(null, mod_url, "text/html", "utf-8", null);
		}
	}

	/**
	 * Same substitution as the overload above, but the coordinates come from the caller, so
	 * onLocationChanged loads the fix it has just received.
	 */
	private void loadURL(String layer, double latitude, double longitude) {
		if (!TextUtils.isEmpty(mURLString)) {
			String mod_url = mURLString;
			mod_url = mod_url.replace("VAR_LAT", String.valueOf(latitude));
			mod_url = mod_url.replace("VAR_LON", String.valueOf(longitude));
			mod_url = mod_url.replace("VAR_ZOOM", String.valueOf(DEFAULT_ZOOM));
			mod_url = mod_url.replace("VAR_LAYER", layer);

			mWebView.loadDataWithBaseURL(null, mod_url, "text/html", "utf-8", null);
		}
	}

	/**
	 * Returns the whole template with lines joined and no separator between them, or null when the
	 * asset cannot be read. Callers then skip loading because of their isEmpty checks.
	 */
	private String parseURL() {
		BufferedReader reader = null;
		InputStream inputStream = null;
		String html = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			inputStream = getActivity().getAssets().open(PAGE);
			// No charset is given, so the reader decodes with the platform default.
			reader = new BufferedReader(new InputStreamReader(inputStream));
			
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			html = sb.toString();
		} catch (IOException e) {
			L.error(TAG, "Unable to read html file");
			e.printStackTrace();
        } finally {
			if (reader != null) {
				try {
					reader.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return html;
	}
	
	private String getActiveLayer() {
		// After onDetach has cleared the buttons this returns precipitation. Wind is returned
		// whenever neither of the other two buttons is activated, including when no button is.
		if (mButtonPrecipitation != null && mButtonTemperature != null) {
			if (mButtonPrecipitation.isActivated()) {
				return LAYERS[0];
			} else if (mButtonTemperature.isActivated()) {
				return LAYERS[1];
			} else {
				return LAYERS[2];
			}
		} else {
			return LAYERS[0];
		}
	}
	
	private String getBestProvider() {
		// Built lazily on the first resume and reused on later ones.
		if (mCriteria == null) {
			mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		
		// With enabledOnly set to true, only enabled providers are considered, so the result can
		// be null.
		return mLocationManager.getBestProvider(mCriteria, true);
	}

	/**
	 * This timer requests network location updates in case there is no reply
	 * from the best provider. Keep in mind that we cannot be sure the GPS
	 * location provider is always available.
	 */
	private void createControlTimer() {
		// Each resume creates a new timer; the previous one was cancelled in the matching onPause.
		mTimer = null;
		mTimer = new Timer();

		L.debug(TAG, "Control Timer is scheduled");
		// A one-shot task with a 3000 ms delay.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				L.debug(TAG, "Time is called");

				// If no fix arrived in those 3 seconds, network updates are requested as well as
				// the best provider's.
				if (!mIsLocationChanged) {
					L.debug(TAG, "Location is not obtained. Network provider location updates will be enabled");
					// The timer thread has no Looper, so deliver updates on the main one
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, RadarFragment.this, Looper.getMainLooper());
				}
			}
		}, 1000 * 3);
	}

	@Override
	public void onLocationChanged(Location location) {
		L.debug(TAG, "onLocationChanged");
		
		double latitude = location.getLatitude();
		double longtitude = location.getLongitude();
		
		// Once set, a control timer task that has not yet run will not add network updates.
		mIsLocationChanged = true;
		
		// Every fix rebuilds and reloads the whole page, keeping the currently activated layer.
		loadURL(getActiveLayer(), latitude, longtitude);
	}

	/**
	 * Left empty: LocationListener requires these callbacks, and provider status changes need no
	 * action here.
	 */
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
