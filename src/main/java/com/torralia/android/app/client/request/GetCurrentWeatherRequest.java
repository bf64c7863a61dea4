/*
 * A RoboSpice request that fetches the weather for one coordinate pair, with the minutely, hourly,
 * flags and alerts blocks excluded, and parses the JSON reply into a GetCurrentWeatherResponse.
 */
package com.torralia.android.app.client.request;

import com.torralia.android.app.client.response.GetCurrentWeatherResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class GetCurrentWeatherRequest extends SpringAndroidSpiceRequest<GetCurrentWeatherResponse> {

	private double mLatitude;
	private double mLongitude;

	public GetCurrentWeatherRequest(double latitude, double longitude) {
		super(GetCurrentWeatherResponse.class);
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	public GetCurrentWeatherResponse loadDataFromNetwork() throws Exception {
		final String url = String.format("https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/%s,%s?exclude=minutely,hourly,flags,alerts",
				String.valueOf(mLatitude), String.valueOf(mLongitude));
		// Network and parsing failures propagate as exceptions out of this method.
		return getRestTemplate().getForObject(url, GetCurrentWeatherResponse.class);
	}
}
