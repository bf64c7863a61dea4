/*
 * Carries one weather data point decoded by Jackson from JSON, plus named constants for moon phase
 * values and icon names. Fields are private and have getters but no setters, so values arrive only
 * through Jackson writing the annotated fields. JSON keys not listed are skipped rather than
 * failing the parse, and listed keys that are missing leave numbers at 0 and strings at null.
 */
package com.torralia.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {

    /**
     * Each moon phase constant equals MOON_PHASE_OFFSET plus a multiple of MOON_PHASE_DIVIDER, for
     * example FIRST_QUARTER is 0.0625 + 2 × 0.125 = 0.3125 and WANING_CRESCENT is 0.0625 + 7 ×
     * 0.125 = 0.9375, which gives eight evenly spaced values.
     */
    public static final double NEW_MOON = 0.0625;
    public static final double WAXING_CRESCENT = 0.1875;
    public static final double FIRST_QUARTER = 0.3125;
    public static final double WAXING_GIBBOUS = 0.4375;
    public static final double FULL_MOON = 0.5625;
    public static final double WANING_GIBBOUS = 0.6875;
    public static final double LAST_QUARTER = 0.8125;
    public static final double WANING_CRESCENT = 0.9375;
    /**
     * The offset is half the divider, so the first public value sits half a step above zero.
     */
    private static final double MOON_PHASE_OFFSET = 0.0625;
    private static final double MOON_PHASE_DIVIDER = 0.125;
    /**
     * Icon names are lowercase, hyphen-separated strings, with separate day and night variants for
     * clear and partly cloudy.
     */
    public static final String TYPE_CLEAR_DAY = "clear-day";
    public static final String TYPE_CLEAR_NIGHT = "clear-night";
    public static final String TYPE_RAIN = "rain";
    public static final String TYPE_SNOW = "snow";
    public static final String TYPE_SLEET = "sleet";
    public static final String TYPE_WIND = "wind";
    public static final String TYPE_FOG = "fog";
    public static final String TYPE_CLOUDY = "cloudy";
    public static final String TYPE_PARTLY_CLOUDY_DAY = "partly-cloudy-day";
    public static final String TYPE_PARTLY_CLOUDY_NIGHT = "partly-cloudy-night";

    /**
     * Time fields with the InSeconds suffix are longs read straight from the JSON number, with no
     * unit conversion applied.
     */
    @JsonProperty("time")
    private long timeInSeconds;

    @JsonProperty("summary")
    private String summary;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("sunriseTime")
    private long sunriseTimeInSeconds;

    @JsonProperty("sunsetTime")
    private long sunsetTimeInSeconds;

    /**
     * Stored exactly as read, with no rounding to the phase constants.
     */
    @JsonProperty("moonPhase")
    private double moonPhase;

    @JsonProperty("nearestStormDistance")
    private double nearestStormDistance;

    @JsonProperty("nearestStormBearing")
    private double nearestStormBearing;

    @JsonProperty("precipIntensity")
    private double precipitationIntensity;

    /**
     * Unlike its neighbours, this time field's name has no InSeconds suffix, though it is a long
     * like them.
     */
    @JsonProperty("precipIntensityMaxTime")
    private long maxPrecipitationIntensityTime;

    @JsonProperty("precipIntensityMax")
    private double maxPrecipitationIntensity;

    @JsonProperty("precipProbability")
    private double precipitationProbability;

    /**
     * Null when the JSON has no precipType key, unlike the 0 that numeric fields hold when their
     * key is absent.
     */
    @JsonProperty("precipType")
    private String precipitationType;

    /**
     * A temperature of 0 is ambiguous: it may be a real reading or a missing key.
     */
    @JsonProperty("temperature")
    private double temperature;

    @JsonProperty("apparentTemperature")
    private double apparentTemperature;

    /**
     * Each min or max value is paired with a long time field read from the matching key ending in
     * Time.
     */
    @JsonProperty("temperatureMin")
    private double minTemperature;

    @JsonProperty("temperatureMinTime")
    private long minTemperatureTimeInSeconds;

    @JsonProperty("temperatureMax")
    private double maxTemperature;

    @JsonProperty("temperatureMaxTime")
    private long maxTemperatureTimeInSeconds;

    @JsonProperty("apparentTemperatureMin")
    private double minApparentTemperature;

    @JsonProperty("apparentTemperatureMinTime")
    private long minApparentTemperatureTimeInSeconds;

    @JsonProperty("apparentTemperatureMax")
    private double maxApparentTemperature;

    @JsonProperty("apparentTemperatureMaxTime")
    private long maxApparentTemperatureTimeInSeconds;

    @JsonProperty("dewPoint")
    private double dewPoint;

    @JsonProperty("humidity")
    private double humidity;

    @JsonProperty("windSpeed")
    private double windSpeed;

    @JsonProperty("windBearing")
    private double windBearing;

    @JsonProperty("visibility")
    private double visibility;

    @JsonProperty("cloudCover")
    private double cloudCover;

    @JsonProperty("pressure")
    private double pressure;

    @JsonProperty("ozone")
    private double ozone;

    public long getTimeInSeconds() {
        return timeInSeconds;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTimeInSeconds() {
        return sunriseTimeInSeconds;
    }

    public long getSunsetTimeInSeconds() {
        return sunsetTimeInSeconds;
    }

    public double getMoonPhase() {
        return moonPhase;
    }

    public double getNearestStormDistance() {
        return nearestStormDistance;
    }

    public double getNearestStormBearing() {
        return nearestStormBearing;
    }

    public double getPrecipitationIntensity() {
        return precipitationIntensity;
    }

    public long getMaxPrecipitationIntensityTime() {
        return maxPrecipitationIntensityTime;
    }

    public double getMaxPrecipitationIntensity() {
        return maxPrecipitationIntensity;
    }

    public double getPrecipitationProbability() {
        return precipitationProbability;
    }

    public String getPrecipitationType() {
        return precipitationType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public long getMinTemperatureTimeInSeconds() {
        return minTemperatureTimeInSeconds;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public long getMaxTemperatureTimeInSeconds() {
        return maxTemperatureTimeInSeconds;
    }

    /**
     * Returns the current apparent value, not the min or max fields that follow it.
     */
    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getMinApparentTemperature() {
        return minApparentTemperature;
    }

    public long getMinApparentTemperatureTimeInSeconds() {
        return minApparentTemperatureTimeInSeconds;
    }

    public double getMaxApparentTemperature() {
        return maxApparentTemperature;
    }

    public long getMaxApparentTemperatureTimeInSeconds() {
        return maxApparentTemperatureTimeInSeconds;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getVisibility() {
        return visibility;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    /**
     * Like every getter here, returns the field as stored, or 0 if the key was absent.
     */
    public double getOzone() {
        return ozone;
    }
}
