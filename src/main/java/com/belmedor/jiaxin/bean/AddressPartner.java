/*
 * ORMLite-mapped row for the nearby people table address_partner, keyed by the uid string. It
 * holds distance, username, last active time and portrait path, all as text.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 数据库模型类：附近的人表
 */
@DatabaseTable(tableName = "address_partner")
public class AddressPartner {

    /**
     * id = true makes the uid string the primary key, so each stored person has a distinct uid.
     */
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String distance;
    @DatabaseField
    private String username;
    /**
     * Kept as text rather than a number.
     */
    @DatabaseField
    private String last_active_time;
    @DatabaseField
    private String portrait;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLast_active_time(String last_active_time) {
        this.last_active_time = last_active_time;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getUid() {
        return uid;
    }

    public String getDistance() {
        return distance;
    }

    public String getUsername() {
        return username;
    }

    public String getLast_active_time() {
        return last_active_time;
    }

    public String getPortrait() {
        return portrait;
    }
}
