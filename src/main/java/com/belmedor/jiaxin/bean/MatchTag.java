/*
 * Holds one tag string with an int is_match flag, and parse turns a JSON array of objects into a
 * list of these.
 */
package com.belmedor.jiaxin.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchTag {
    private int is_match;
    private String tag;

    public int getIs_match() {
        return is_match;
    }

    public void setIs_match(int is_match) {
        this.is_match = is_match;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * Returns null, not an empty list, for a null or empty array. An element that is not a JSON
     * object throws inside the loop and is printed and skipped. For example, [{"tag":"a"},5]
     * yields one MatchTag with tag "a" and is_match 0. A missing tag becomes "".
     */
    public static List<MatchTag> parse(JSONArray ja) {
        if (ja == null || ja.length() <= 0) {
            return null;
        }
        List<MatchTag> tags = new ArrayList<MatchTag>();
        for (int i = 0; i < ja.length(); i++) {
            MatchTag mt = new MatchTag();
            JSONObject json;
            try {
                json = ja.getJSONObject(i);
                mt.setIs_match(json.optInt("is_match", 0));
                mt.setTag(json.optString("tag"));
                tags.add(mt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags;
    }
}
