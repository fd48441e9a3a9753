/*
 * Unlike the AMap SDK, which has setters for these address fields, this stub sets them only once,
 * through a package-private constructor.
 */
package com.amap.api.location;

import android.location.Location;

// Stand-in for the AMap location SDK (not available to this build), written from this app's calls only.
public class AMapLocation extends Location {

    private final String province;
    private final String city;
    private final String district;
    private final String address;
    private final String adCode;

    AMapLocation(String provider, String province, String city, String district, String address, String adCode) {
        super(provider);
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.adCode = adCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAdCode() {
        return adCode;
    }
}
