/*
 * Stand-in for the AMap location SDK's client (a device service that can't be had here). It
 * reports the last position Android's LocationManager knows, with the address Android's Geocoder
 * gives for it, on the main thread; without a position it reports error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // The option is stored but never read: each startLocation call reports once, whatever the
        // option says, unlike AMap, which keeps locating at an interval unless once-location is
        // set.
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        });
    }

    private AMapLocation locate() {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            return new AMapLocation(12, 0, 0, null, null, null, null);
        }
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            address = null;
        }
        // The coordinates are Android's own WGS-84 values, unlike AMap, which returns GCJ-02
        // coordinates within mainland China.
        return new AMapLocation(0, location.getLatitude(), location.getLongitude(),
                address == null ? null : address.getAdminArea(),
                address == null ? null : address.getLocality(),
                address == null ? null : address.getSubLocality(),
                address == null ? null : address.getThoroughfare());
    }
}
