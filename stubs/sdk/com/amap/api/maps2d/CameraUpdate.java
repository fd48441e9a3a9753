package com.amap.api.maps2d;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
