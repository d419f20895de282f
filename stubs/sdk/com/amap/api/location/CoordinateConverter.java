/*
 * Stand-in for the AMap location SDK's coordinate helper: the distance between two points.
 */
package com.amap.api.location;

import android.location.Location;

public class CoordinateConverter {
    /** Distance in metres along the earth's surface. */
    public static float calculateLineDistance(DPoint from, DPoint to) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
        return result[0];
    }
}
