package com.torralia.android.app.client.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torralia.android.app.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Reverse geocoding response. Results come best match first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetLocationResponse {

    @JsonProperty("results")
    private List<Location> results = new ArrayList<>();

    /**
     * Address of the first result, or null when there is none.
     */
    public String getLocation() {
        return results != null && !results.isEmpty() ? results.get(0).getLocation() : null;
    }
}
