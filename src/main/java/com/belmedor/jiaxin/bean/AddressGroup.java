/*
 * ORMLite-mapped row for the nearby groups table address_group, holding a group's icon path,
 * distance, description, name, id, capacity and current member count. UserGroupsListViewAdapter
 * shows these rows as list items.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 数据库模型类：附近群组表
 */
@DatabaseTable(tableName = "address_group")
public class AddressGroup {

    @DatabaseField
    private String icon;//头像地址
    @DatabaseField
    private String distance;//距离
    @DatabaseField
    private String desc;//描述
    @DatabaseField
    private String name;//群组名
    /**
     * id = true makes gid the primary key, so each stored group has a distinct gid.
     */
    @DatabaseField(id = true)
    private int gid;//群组id
    /**
     * UserGroupsListViewAdapter shows this after a slash, as in "12/50".
     */
    @DatabaseField
    private int capacity;//群组容量
    /**
     * Shown before the capacity in the adapter's persons/capacity text.
     */
    @DatabaseField
    private int persons;//群组人数

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public String getIcon() {
        return icon;
    }

    public String getDistance() {
        return distance;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public int getGid() {
        return gid;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPersons() {
        return persons;
    }
}
