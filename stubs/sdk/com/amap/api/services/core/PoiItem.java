package com.amap.api.services.core;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
public class PoiItem {

    private final PlaceData.Place place;
    private final int distance;

    PoiItem(PlaceData.Place place, int distance) {
        this.place = place;
        this.distance = distance;
    }

    public String getPoiId() {
        return place.id;
    }

    public String getTitle() {
        return place.name;
    }

    public String getSnippet() {
        return place.address;
    }

    public String getTypeDes() {
        return place.type;
    }

    public String getCityName() {
        return place.city;
    }

    public String getAdName() {
        return place.district;
    }

    /** 到搜索中心的距离(米), 没有中心时为 -1 */
    public int getDistance() {
        return distance;
    }

    /**
     * This method and getWebsite always return an empty string here, while AMap's PoiItem returns
     * these fields from the search result.
     */
    public String getDirection() {
        return "";
    }

    public String getWebsite() {
        return "";
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lon);
    }
}
