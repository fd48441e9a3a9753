package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the AMap location SDK (not available to this build), written from this app's calls only.
// The device's place is a setting: the system properties amap.location.* (default 南京, 玄武区), read at every
// fix. Fixes come on the main looper, the first at once, then every minTime ms (callers: 每隔固定时间定位一次).
public class LocationManagerProxy {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mRequests = new HashMap<>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * minDistance is ignored: unlike the SDK, which also filters by distance moved, this stub
     * sends a fix every minTime ms even when the place is unchanged.
     */
    public void requestLocationData(final String provider, final long minTime, final float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(currentLocation(provider));
                if (mRequests.get(listener) == this) {
                    mHandler.postDelayed(this, minTime);
                }
            }
        };
        mRequests.put(listener, fix);
        mHandler.post(fix);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable fix = mRequests.remove(listener);
        if (fix != null) {
            mHandler.removeCallbacks(fix);
        }
    }

    public void destroy() {
        mRequests.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation currentLocation(String provider) {
        String address = System.getProperty("amap.location.address", "江苏省南京市玄武区中山路18号");
        AMapLocation location = new AMapLocation(provider,
                System.getProperty("amap.location.province", "江苏省"),
                System.getProperty("amap.location.city", "南京市"),
                System.getProperty("amap.location.district", "玄武区"),
                address,
                System.getProperty("amap.location.adcode", "320102"));
        location.setLatitude(Double.parseDouble(System.getProperty("amap.location.latitude", "32.0418")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.location.longitude", "118.7788")));
        // Accuracy is always 30 and the time is the wall clock, whatever the provider.
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("citycode", System.getProperty("amap.location.citycode", "025"));
        extras.putString("desc", address);
        location.setExtras(extras);
        return location;
    }
}
