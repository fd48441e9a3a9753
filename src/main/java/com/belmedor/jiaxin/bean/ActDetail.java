package com.belmedor.jiaxin.bean;

import java.util.List;

/**
 * Plain data holder for one activity's detail, with fields shaped after the JSON sample in the
 * block comment and getters and setters with no checks or logic. The nested JoinedUsersEntity
 * holds the uid and portrait path of one participant, and a list of them sits in joined_users. The
 * sample's persons value of 3 matches its three joined_users entries. Timestamps such as end_time
 * and start_time are kept as int seconds, for example 1438161283, and an int holds values up to
 * 2147483647.
 */
public class ActDetail {

    /**
     * icon : /p/a/demo0001.jpg
     * desc : 西部牛仔杯篮球赛，客场打球哦。没有裁判，只有观众。
     * aid : 10000
     * persons : 3
     * creator : p0000
     * city : 北京
     * duration : 60
     * title : 西部牛仔杯篮球赛
     * is_joined : 1
     * end_time : 1438161283
     * start_time : 1438161283
     * place : 美国
     * max_user : 10
     * coord : [0,0]
     * joined_users : [{"uid":"d0001","portrait":"/p/d/demo0002.jpg"},{"uid":"d0002","portrait":"/p/d/demo0003.jpg"},{"uid":"d0003","portrait":"/p/d/demo0004.jpg"}]
     */

    private String icon;
    /**
     * Free text description of the activity.
     */
    private String desc;
    private int aid;
    private int persons;
    private String creator;
    private String city;
    /**
     * Stored as a String although the sample value is the number 60.
     */
    private String duration;
    private String title;
    /**
     * Kept as an int flag; the sample value is 1.
     */
    private int is_joined;
    private int end_time;
    private int start_time;
    private String place;
    /**
     * Cap on participants; sample value 10 against 3 persons.
     */
    private int max_user;
    /**
     * Two doubles in the sample, [0,0].
     */
    private List<Double> coord;
    /**
     * One entry for each participant, each with a uid and a portrait path.
     */
    private List<JoinedUsersEntity> joined_users;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_joined(int is_joined) {
        this.is_joined = is_joined;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setMax_user(int max_user) {
        this.max_user = max_user;
    }

    public void setCoord(List<Double> coord) {
        this.coord = coord;
    }

    public void setJoined_users(List<JoinedUsersEntity> joined_users) {
        this.joined_users = joined_users;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getAid() {
        return aid;
    }

    public int getPersons() {
        return persons;
    }

    public String getCreator() {
        return creator;
    }

    public String getCity() {
        return city;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_joined() {
        return is_joined;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getPlace() {
        return place;
    }

    public int getMax_user() {
        return max_user;
    }

    public List<Double> getCoord() {
        return coord;
    }

    public List<JoinedUsersEntity> getJoined_users() {
        return joined_users;
    }

    /**
     * One participant: uid and portrait path only, as in the sample entry.
     */
    public static class JoinedUsersEntity {
        /**
         * uid : d0001
         * portrait : /p/d/demo0002.jpg
         */

        private String uid;
        private String portrait;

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
}
