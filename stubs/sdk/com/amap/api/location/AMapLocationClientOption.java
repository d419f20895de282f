/*
 * Stand-in for the AMap location SDK's client options: holds the settings the app gives.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    /**
     * This defaults to 0 here, unlike AMap, whose default timeout is 30000 ms.
     */
    private long httpTimeOut;
    private boolean locationCacheEnable = true;

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }
}
