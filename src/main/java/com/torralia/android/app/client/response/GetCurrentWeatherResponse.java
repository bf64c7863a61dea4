/*
 * Jackson maps the "currently" object to a Weather and the "daily" block to a WeatherWrapper,
 * ignoring other keys; a getter returns null when its key is absent.
 */
package com.torralia.android.app.client.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torralia.android.app.model.Weather;
import com.torralia.android.app.model.WeatherWrapper;

/**
 * Forecast response with the current conditions and the daily forecast.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCurrentWeatherResponse {

    @JsonProperty("currently")
    private Weather currentlyWeather;

    @JsonProperty("daily")
    private WeatherWrapper dailyWeather;

    public Weather getCurrentlyWeather() {
        return currentlyWeather;
    }

    public WeatherWrapper getDailyWeather() {
        return dailyWeather;
    }
}
