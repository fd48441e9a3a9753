package com.amap.api.location;

// Stand-in for the AMap location SDK (not available to this build), written from this app's calls only.
public class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";
}
