package com.amap.api.maps2d;

import android.location.Location;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
