/*
 * Builds and runs a weather lookup for one coordinate pair, optionally pinned to a given time, and
 * parses the reply into a GetForecastResponse. Which URL is used depends only on whether a time
 * was supplied to the constructor.
 */
package com.torralia.android.app.client.request;

import com.torralia.android.app.client.response.GetForecastResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class GetForecastRequest extends SpringAndroidSpiceRequest<GetForecastResponse> {

	private double mLatitude;
	private double mLongitude;
    /**
     * The value -1 marks that no time was given. Passing -1 explicitly to the three-argument
     * constructor has the same effect.
     */
    private long mTime = -1;

	public GetForecastRequest(double latitude, double longitude) {
		super(GetForecastResponse.class);
		mLatitude = latitude;
		mLongitude = longitude;
	}

    public GetForecastRequest(double latitude, double longitude, long time) {
        super(GetForecastResponse.class);
        mLatitude = latitude;
        mLongitude = longitude;
        mTime = time;
    }

	@Override
	public GetForecastResponse loadDataFromNetwork() throws Exception {
        String url = null;
        // With a time, the path ends in latitude,longitude,time, e.g. 40.0,-3.5,1400000000.
        // Without one, it ends in 40.0,-3.5. Both forms exclude the same blocks.
        if (mTime != -1) {
            url = String
                    .format("https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/%s,%s,%s?exclude=minutely,hourly,flags,alerts",
                            String.valueOf(mLatitude), String.valueOf(mLongitude), String.valueOf(mTime));
        } else {
            url = String.format("https://api.forecast.io/forecast/YOUR_FORECAST_API_KEY/%s,%s?exclude=minutely,hourly,flags,alerts",
                    String.valueOf(mLatitude), String.valueOf(mLongitude));
        }
		
		return getRestTemplate().getForObject(url, GetForecastResponse.class);
	}
}
