package com.torralia.android.app.model;

/**
 * A point of interest placed on the tracker map. POIs are stored as "lat,lng,type,data;...", so
 * the types hold no comma or semicolon.
 */
public class PoiData {

    public static final String POI_CAR = "poi_car";
    public static final String POI_TENT = "poi_tent";
    public static final String POI_CUSTOM = "poi_custom";

    private final String type;
    private final String data;

    public PoiData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
