/*
 * Jackson binds only the "daily" block to a WeatherWrapper and skips every other key;
 * getDailyWeather returns null when "daily" is missing.
 */
package com.torralia.android.app.client.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torralia.android.app.model.WeatherWrapper;

/**
 * Forecast response; only the daily forecast is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetForecastResponse {

    @JsonProperty("daily")
    private WeatherWrapper dailyWeather;

    public WeatherWrapper getDailyWeather() {
        return dailyWeather;
    }
}
