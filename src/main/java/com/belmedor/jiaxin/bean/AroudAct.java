/*
 * ORMLite-mapped row for the around_act table of nearby activities, filled from server JSON
 * through parse. parse reads ten keys with opt getters, so a missing key yields 0 or an empty
 * string instead of an exception. The participant list is kept in joined_users as one JSON text
 * column. JoinedUsersEntity matches the shape of each element of that text, a portrait path and a
 * uid. The block comment gives a sample, whose persons value of 12 matches its twelve joined_users
 * entries.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable(tableName = "around_act")
public class AroudAct {


    /**
     * icon : /r/i/rid651940.jpg
     * distance : 17110
     * title : 王城勇者传说III
     * end_time : 1454490280
     * start_time : 1446711480
     * aid : 10005
     * persons : 12
     * city : 成都
     * joined_users : [{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"},{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"},{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"},{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"},{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"},{"portrait":"/j/d/demo0001_b.png","uid":"d0001"},{"portrait":"/p/p/p0001_b.png","uid":"p0001"}]
     * duration : 60
     */
    @DatabaseField
    private String icon;//头像地址
    @DatabaseField
    private String distance;//距离
    @DatabaseField
    private String title;//活动标题
    @DatabaseField
    private int end_time;//活动结束时间时间戳
    @DatabaseField
    private int start_time;//活动开始时间时间戳
    /**
     * id = true makes aid the primary key; parse defaults a missing aid to 0, so every record
     * without one shares key 0.
     */
    @DatabaseField(id = true)
    private int aid;//活动id
    @DatabaseField
    private int persons;//活动人数
    @DatabaseField
    private String city;//所在城市
    /**
     * portrait : /j/d/demo0001_b.png
     * uid : d0001
     */
    @DatabaseField
    private String joined_users;//参加人的列表
    /**
     * Stored as text; a numeric 60 from the JSON becomes "60".
     */
    @DatabaseField
    private String duration;//持续时间

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getJoined_users() {
        return joined_users;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setJoined_users(String joined_users) {
        this.joined_users = joined_users;
    }

    /**
     * One element of the joined_users JSON text: a portrait path and a uid.
     */
    public static class JoinedUsersEntity {
        private String portrait;
        private String uid;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getUid() {
            return uid;
        }

        public String getPortrait() {
            return portrait;
        }
    }

    /**
     * Builds a new record from one JSON object. It never throws for a missing or mistyped key: a
     * missing int falls back to 0, a missing string to "". optInt coerces numeric strings, so
     * "10005" gives 10005, and a non-numeric value gives 0.
     */
    public static AroudAct parse(JSONObject object) {
        AroudAct aroudAct = new AroudAct();

        aroudAct.aid = object.optInt("aid", 0);
        aroudAct.city = object.optString("city", "");
        // optString turns a numeric value into its text, so 17110 becomes "17110".
        aroudAct.distance = object.optString("distance", "");
        // Sample seconds such as 1454490280 fit in an int, whose maximum is 2147483647.
        aroudAct.end_time = object.optInt("end_time", 0);
        aroudAct.joined_users = object.optString("joined_users", "");
        aroudAct.persons = object.optInt("persons", 0);
        aroudAct.icon = object.optString("icon", "");
        aroudAct.start_time = object.optInt("start_time", 0);
        aroudAct.title = object.optString("title", "");
        aroudAct.duration = object.optString("duration", "");

        return aroudAct;
    }
}
