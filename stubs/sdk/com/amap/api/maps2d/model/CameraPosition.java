package com.amap.api.maps2d.model;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
