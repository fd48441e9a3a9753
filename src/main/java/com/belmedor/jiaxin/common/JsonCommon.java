/*
 * Turns JSON array text, as kept in string fields such as Self.tags, into Java lists. Each method
 * returns early on empty input, parses the text with JSONArray, then converts the elements one by
 * one in array order.
 */
package com.belmedor.jiaxin.common;

import android.text.TextUtils;

import com.belmedor.jiaxin.bean.ActiveFriend;
import com.belmedor.jiaxin.bean.JoinedGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析以 JSON 文本保存的数组。null 或空文本返回 null
 */
public class JsonCommon {

    /**
     * 标签：["a","b"]
     */
    public static List<String> parseTag(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed text, or text that is not an array, makes this throw JSONException to the
        // caller. For example, ["a","b"] gives [a, b] and [] gives an empty list, not null.
        JSONArray array = new JSONArray(json);
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        return tags;
    }

    /**
     * 活跃好友：[{uid, username, portrait}]
     */
    public static List<ActiveFriend> parseActiveFriend(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<ActiveFriend> friends = new ArrayList<ActiveFriend>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be an object, because getJSONObject throws otherwise;
            // ActiveFriend.parse maps the fields.
            friends.add(ActiveFriend.parse(array.getJSONObject(i)));
        }
        return friends;
    }

    /**
     * 加入的群组：[{gid, name}]
     */
    public static List<JoinedGroup> parseJoinedGroups(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<JoinedGroup> groups = new ArrayList<JoinedGroup>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            JoinedGroup group = new JoinedGroup();
            // Missing keys do not throw here: gid defaults to 0 and name to empty text.
            group.setGid(jo.optInt("gid", 0));
            group.setName(jo.optString("name", ""));
            groups.add(group);
        }
        return groups;
    }
}
