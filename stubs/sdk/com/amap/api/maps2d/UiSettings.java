package com.amap.api.maps2d;

// Stand-in for the AMap 2D map SDK (not available to this build), written from this app's calls only.
// The placeholder map draws no controls, so these settings change nothing.
public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
