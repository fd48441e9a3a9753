/*
 * Carries one location result, coordinates plus address text; the public fields are set by the
 * constructor and can still be reassigned.
 */
package com.belmedor.jiaxin.bean.event;

/**
 * 高德定位结果
 */
public class GDLocEvent {

    public double latitude;

    public double longitude;

    public String address;

    public GDLocEvent(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
