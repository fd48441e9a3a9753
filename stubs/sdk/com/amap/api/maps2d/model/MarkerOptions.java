package com.amap.api.maps2d.model;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** 占位地图把标记画成圆点, 不用图标 */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
