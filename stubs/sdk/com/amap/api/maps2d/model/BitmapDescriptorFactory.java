package com.amap.api.maps2d.model;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
