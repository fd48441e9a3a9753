package com.amap.api.maps2d;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
