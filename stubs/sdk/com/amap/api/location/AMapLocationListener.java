package com.amap.api.location;

import android.location.LocationListener;

// Stand-in for the AMap location SDK (not available to this build), written from this app's calls only.
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
