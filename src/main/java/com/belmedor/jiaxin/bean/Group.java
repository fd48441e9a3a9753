/*
 * Nearby-group row stored by ORMLite in its own table, adding a recommendation flag to the
 * inherited group fields. parse fills each field from one JSON object with a default, so missing
 * keys never make it throw.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 数据库模型类：附近群组表。字段同 AddressGroup，另加 is_top
 */
@DatabaseTable(tableName = "around_group")
public class Group extends AddressGroup {

    @DatabaseField
    private int is_top;//1 为推荐

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    /**
     * One element of /nearby/groups data.groups; missing keys become "" or 0.
     */
    public static Group parse(JSONObject jo) {
        Group group = new Group();
        group.setGid(jo.optInt("gid", 0));
        group.setName(jo.optString("name", ""));
        group.setIcon(jo.optString("icon", ""));
        group.setDistance(jo.optString("distance", ""));
        group.setDesc(jo.optString("desc", ""));
        group.setCapacity(jo.optInt("capacity", 0));
        group.setPersons(jo.optInt("persons", 0));
        // Any value other than 1 counts as not recommended, including the default 0.
        group.setIs_top(jo.optInt("is_top", 0));
        return group;
    }
}
