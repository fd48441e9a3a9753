package com.amap.api.maps2d.model;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
