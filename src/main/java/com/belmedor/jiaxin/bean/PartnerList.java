/*
 * Turns the data object of a nearby-people response into a list of Partner beans: parse walks the
 * users array in order, hands each element to Partner.parse, and the result is read back through
 * getUsers.
 */
package com.belmedor.jiaxin.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 附近伙伴列表（/nearby/people 的 data.users）
 */
public class PartnerList {

    private ArrayList<Partner> users;

    public ArrayList<Partner> getUsers() {
        return users;
    }

    /**
     * A null object gives null; a missing "users" array throws.
     */
    public static PartnerList parse(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }
        PartnerList partnerList = new PartnerList();
        partnerList.users = new ArrayList<Partner>();
        JSONArray users = data.getJSONArray("users");
        // An empty users array yields an empty, non-null list.
        for (int i = 0; i < users.length(); i++) {
            partnerList.users.add(Partner.parse(users.getJSONObject(i)));
        }
        return partnerList;
    }
}
