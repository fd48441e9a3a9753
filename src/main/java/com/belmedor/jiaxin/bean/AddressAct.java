/*
 * ORMLite-mapped row for the discovered activities table address_act, holding an activity's icon
 * path, distance, alphabet, title and id. It has plain getters and setters.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 数据库模型类：发现活动表
 */
@DatabaseTable(tableName = "address_act")
public class AddressAct {

    @DatabaseField
    private String icon;
    /**
     * Distance is stored as text, not as a number.
     */
    @DatabaseField
    private String distance;
    @DatabaseField
    private String alphabet;
    @DatabaseField
    private String title;

    /**
     * id = true makes aid the primary key, so no two stored rows share an aid.
     */
    @DatabaseField(id = true)
    private int aid;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAlphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getIcon() {
        return icon;
    }

    public String getDistance() {
        return distance;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public String getTitle() {
        return title;
    }

    public int getAid() {
        return aid;
    }
}
