/*
 * Holds one address entry decoded by Jackson and exposes only its formatted address; components,
 * geometry and types are kept as untyped objects, and unknown JSON keys are skipped.
 */
package com.torralia.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

    @JsonProperty("address_components")
    private List<Object> addressComponents = new ArrayList<>();

    @JsonProperty("geometry")
    private Object geometry;

    /**
     * Filled from formatted_address and stays null if that key is missing.
     */
    @JsonProperty("formatted_address")
    private String location;

    @JsonProperty("types")
    private List<Object> types = new ArrayList<>();

    /**
     * Returns the formatted address.
     */
    public String getLocation() {
        return location;
    }
}
