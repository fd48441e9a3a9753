package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
