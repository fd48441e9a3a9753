/*
 * Reads a city's name from a JSON object; optString yields an empty string rather than null when
 * "name" is absent.
 */
package com.belmedor.jiaxin.bean;

import org.json.JSONObject;

/**
 * 市，area.json 中省的 "city" 数组的元素
 */
public class CityInfo {

    private String name;

    public String getName() {
        return name;
    }

    public static CityInfo parse(JSONObject jsonObject) {
        CityInfo cityInfo = new CityInfo();
        cityInfo.name = jsonObject.optString("name");
        return cityInfo;
    }
}
