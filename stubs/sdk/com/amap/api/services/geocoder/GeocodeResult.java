package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
public class GeocodeResult {
}
