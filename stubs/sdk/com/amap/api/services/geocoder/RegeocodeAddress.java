package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceData;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
// The address of the nearest known place.
public class RegeocodeAddress {

    private final PlaceData.Place place;

    RegeocodeAddress(PlaceData.Place place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return place.province + (place.city.equals(place.province) ? "" : place.city) + place.district + place.address;
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getCityCode() {
        return place.cityCode;
    }
}
