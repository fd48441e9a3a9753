/*
 * Loads places.json from the classpath on first use and keeps the list; nearest and search then
 * scan the whole list by great-circle distance in whole metres, and search sorts its hits nearest
 * first.
 */
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Stand-in for the AMap search SDK (not available to this build), written from this app's calls only.
// The search server can't be reached, so searches run over the places in places.json (next to this package).
public final class PlaceData {

    public static final class Place {
        public final String id, name, address, type, province, city, cityCode, district;
        public final double lat, lon;

        Place(JSONObject city, JSONObject p) throws JSONException {
            id = p.getString("id");
            name = p.getString("name");
            address = p.getString("address");
            type = p.getString("type");
            district = p.getString("district");
            lat = p.getDouble("lat");
            lon = p.getDouble("lon");
            province = city.getString("province");
            this.city = city.getString("city");
            cityCode = city.getString("citycode");
        }
    }

    private static List<Place> sPlaces;

    private PlaceData() {
    }

    private static synchronized List<Place> places() {
        if (sPlaces == null) {
            List<Place> places = new ArrayList<>();
            try (InputStream in = PlaceData.class.getResourceAsStream("/com/amap/api/services/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray cities = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < cities.length(); i++) {
                    JSONArray list = cities.getJSONObject(i).getJSONArray("places");
                    for (int j = 0; j < list.length(); j++) {
                        places.add(new Place(cities.getJSONObject(i), list.getJSONObject(j)));
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json", e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }

    /** haversine, 米 */
    private static int distance(LatLonPoint a, double lat, double lon) {
        double dLat = Math.toRadians(lat - a.getLatitude());
        double dLon = Math.toRadians(lon - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    public static Place nearest(LatLonPoint point) {
        Place best = null;
        for (Place p : places()) {
            if (best == null || distance(point, p.lat, p.lon) < distance(point, best.lat, best.lon)) {
                best = p;
            }
        }
        // Null when places.json lists no place.
        return best;
    }

    /**
     * Places whose name holds keyword, type holds type and city name or code equals city (empty: any);
     * with a center only those within radius m, nearest first.
     */
    public static List<PoiItem> search(String keyword, String type, String city, LatLonPoint center, int radius) {
        List<PoiItem> items = new ArrayList<>();
        for (Place p : places()) {
            // Without a center, d is -1, so every place passes the radius test whenever radius is
            // at least -1.
            int d = center == null ? -1 : distance(center, p.lat, p.lon);
            if ((isEmpty(keyword) || p.name.contains(keyword)) && (isEmpty(type) || p.type.contains(type))
                    && (isEmpty(city) || p.city.startsWith(city) || city.equals(p.cityCode)) && d <= radius) {
                items.add(new PoiItem(p, d));
            }
        }
        Collections.sort(items, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        return items;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
