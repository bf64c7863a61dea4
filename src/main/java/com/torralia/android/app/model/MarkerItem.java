/*
 * Represents one map marker for the clustering library: an id and a fixed position set at
 * construction, plus descriptive attributes filled in afterwards through setters. ClusterItem
 * requires only getPosition here, and the other fields are plain data for whatever displays the
 * marker.
 */
package com.torralia.android.app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MarkerItem implements ClusterItem {
    /**
     * Id and position are final, so a marker's identity and place cannot change after
     * construction; moving a marker means creating a new item.
     */
    private final int id;
    private final LatLng position;
    /**
     * These attributes start at 0 or null and keep those defaults until a setter is called, so
     * readers cannot tell an unset value from a real zero.
     */
    private int sglNumber;
    private String coordinateType;
    private String county;
    private String wmu;
    private double acres;
    private int numberOfTracts;
    private String topography;
    private String primaryCoverTypes;
    private String gameSpecies;
    private String furbearerSpecies;

    public MarkerItem(int id, double lat, double lng) {
        this.id = id;
        // LatLng clamps latitude to between -90 and 90 and wraps longitude into -180 to 180, so a
        // longitude of 190 is stored as -170.
        this.position = new LatLng(lat, lng);
    }

    public int getId() {
        return id;
    }

    public int getSglNumber() {
        return sglNumber;
    }

    public void setSglNumber(int sglNumber) {
        this.sglNumber = sglNumber;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getWmu() {
        return wmu;
    }

    public void setWmu(String wmu) {
        this.wmu = wmu;
    }

    public double getAcres() {
        return acres;
    }

    public void setAcres(double acres) {
        this.acres = acres;
    }

    public int getNumberOfTracts() {
        return numberOfTracts;
    }

    public void setNumberOfTracts(int numberOfTracts) {
        this.numberOfTracts = numberOfTracts;
    }

    public String getTopography() {
        return topography;
    }

    public void setTopography(String topography) {
        this.topography = topography;
    }

    public String getPrimaryCoverTypes() {
        return primaryCoverTypes;
    }

    public void setPrimaryCoverTypes(String primaryCoverTypes) {
        this.primaryCoverTypes = primaryCoverTypes;
    }

    public String getGameSpecies() {
        return gameSpecies;
    }

    public void setGameSpecies(String gameSpecies) {
        this.gameSpecies = gameSpecies;
    }

    public String getFurbearerSpecies() {
        return furbearerSpecies;
    }

    public void setFurbearerSpecies(String furbearerSpecies) {
        this.furbearerSpecies = furbearerSpecies;
    }

    /**
     * Returns the same LatLng instance built in the constructor on every call.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }
}
