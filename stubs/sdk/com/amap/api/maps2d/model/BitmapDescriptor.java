package com.amap.api.maps2d.model;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
// The placeholder map draws markers as dots, so the icon is not kept.
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
