/*
 * Holds a province's id, code and name together with its cities, built from JSON by parse, which
 * hands each element of the "city" array to CityInfo.parse.
 */
package com.belmedor.jiaxin.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省
 */
public class Province {

    private String id;
    private String code;
    private String name;

    private CityInfo[] cityInfos;

    public Province() {
    }

    public Province(String id, String code, String name, CityInfo[] cityInfos) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.cityInfos = cityInfos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CityInfo[] getCityInfos() {
        return cityInfos;
    }

    public void setCityInfos(CityInfo[] cityInfos) {
        this.cityInfos = cityInfos;
    }

    /**
     * A missing id, code or name becomes an empty string. getJSONArray throws when "city" is
     * absent or not an array; that exception is caught, leaving cityInfos null, as it also stays
     * for an empty array. The array is sized from the JSON array, so a non-object element throws
     * and stops the loop: three entries with the second invalid give [city, null, null].
     */
    public static Province parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Province province = new Province();

        province.id = jsonObject.optString("id");
        province.code = jsonObject.optString("code");
        province.name = jsonObject.optString("name");

        try {
            JSONArray ja = jsonObject.getJSONArray("city");
            if (ja != null && ja.length() > 0) {
                province.cityInfos = new CityInfo[ja.length()];

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo != null) {
                        province.cityInfos[i] = CityInfo.parse(jo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return province;
    }
}
