package com.torralia.android.app.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistanceAlgorithmTest {

    @Test
    public void distanceIsGreatCircleKilometresWithLatitudesFirst() {
        // One degree of latitude is about 111.2 km; the arguments are lat1, lat2, lon1, lon2.
        assertEquals(111.19, DistanceAlgorithm.getDistanceOfTwoPoints(40, 41, -77, -77), 0.01);
        // One degree of longitude shrinks with the cosine of the latitude.
        assertEquals(111.19 * Math.cos(Math.toRadians(60)), DistanceAlgorithm.getDistanceOfTwoPoints(60, 60, 10, 11), 0.05);
    }
}
