package com.torralia.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of the forecast response ("daily") holding its "data" list of days.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherWrapper {

    @JsonProperty("data")
    private List<Weather> data = new ArrayList<>();

    public List<Weather> getData() {
        return data;
    }
}
