/*
 * Holds one profile record. parse fills it from a server JSON object, and ORMLite maps it to rows
 * of the partner_info table keyed by the uid string. Most fields come straight from opt calls with
 * "" or 0 defaults. active_friends and joined_groups arrive as JSON arrays and are stored as their
 * JSON text, so each fits in one string column; callers that need the arrays must parse that text
 * again, as with new JSONArray(getActive_friends()). The getters and setters do no checks or
 * conversion.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "partner_info")
public class ParnterInfo {

    @DatabaseField
    private int is_friend;

    /**
     * Primary key column. It is a string and is not generated, so parse's "" default for a missing
     * uid gives every such record the same key.
     */
    @DatabaseField(id = true)
    private String uid;

    /**
     * An int, not a date type. parse stores whatever number the JSON holds, or 0 when the key is
     * missing.
     */
    @DatabaseField
    private int birthday;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String job_position;

    @DatabaseField
    private String location;

    @DatabaseField
    private int joined_groups_num;

    @DatabaseField
    private int credits;

    /**
     * JSON text of an array, such as ["a","b"], or "[]" when the key is missing or null.
     */
    @DatabaseField
    private String active_friends;

    /**
     * A string here, while BusinessCirEntry keeps distance as an int, so values do not pass
     * between the two without conversion.
     */
    @DatabaseField
    private String distance;

    @DatabaseField
    private String username;

    @DatabaseField
    private int level;

    @DatabaseField
    private int age;

    @DatabaseField
    private String gender;

    /**
     * A long read with optLong, so ids beyond the int range are kept whole.
     */
    @DatabaseField
    private long jid;

    @DatabaseField
    private String tags;

    @DatabaseField
    private int num_up;

    @DatabaseField
    private int num_down;

    @DatabaseField
    private String intro;

    @DatabaseField
    private String portrait;

    @DatabaseField
    private String last_info;

    /**
     * JSON text of the joined groups array, filled the same way as active_friends. parse reads
     * joined_groups_num separately and does not derive it from this array, so the two can
     * disagree.
     */
    @DatabaseField
    private String joined_groups;

    @DatabaseField
    private String email;

    @DatabaseField
    private String company;

    @DatabaseField
    private String last_active_time;

    @DatabaseField
    private int info_num;

    /**
     * An int flag read with default 0; no other value is enforced.
     */
    @DatabaseField
    private int is_digged_down;

    @DatabaseField
    private String company_address;

    @DatabaseField
    private int is_digged_up;

    /**
     * 行业
     */
    @DatabaseField
    private String industry;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getActive_friends() {
        return active_friends;
    }

    public void setActive_friends(String active_friends) {
        this.active_friends = active_friends;
    }

    public String getJob_position() {
        return job_position;
    }

    public void setJob_position(String job_position) {
        this.job_position = job_position;
    }

    public int getJoined_groups_num() {
        return joined_groups_num;
    }

    public void setJoined_groups_num(int joined_groups_num) {
        this.joined_groups_num = joined_groups_num;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getJid() {
        return jid;
    }

    public void setJid(long jid) {
        this.jid = jid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getNum_up() {
        return num_up;
    }

    public void setNum_up(int num_up) {
        this.num_up = num_up;
    }

    public int getNum_down() {
        return num_down;
    }

    public void setNum_down(int num_down) {
        this.num_down = num_down;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getLast_info() {
        return last_info;
    }

    public void setLast_info(String last_info) {
        this.last_info = last_info;
    }

    public String getJoined_groups() {
        return joined_groups;
    }

    public void setJoined_groups(String joined_groups) {
        this.joined_groups = joined_groups;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLast_active_time() {
        return last_active_time;
    }

    public void setLast_active_time(String last_active_time) {
        this.last_active_time = last_active_time;
    }

    public void setInfo_num(int info_num) {
        this.info_num = info_num;
    }

    public void setIs_digged_down(int is_digged_down) {
        this.is_digged_down = is_digged_down;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public void setIs_digged_up(int is_digged_up) {
        this.is_digged_up = is_digged_up;
    }

    public int getInfo_num() {
        return info_num;
    }

    public int getIs_digged_down() {
        return is_digged_down;
    }

    public String getCompany_address() {
        return company_address;
    }

    public int getIs_digged_up() {
        return is_digged_up;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * Fills a new object from jo field by field in a fixed order. jo must not be null: the first
     * optInt would then throw a NullPointerException, which the JSONException catch does not
     * cover. Both exits return the same object, which is complete on success and partly filled
     * after an array read fails.
     */
    public static ParnterInfo parse(JSONObject jo) {
        ParnterInfo pi = new ParnterInfo();
        try {
            pi.setIs_friend(jo.optInt("is_friend", 0));
            pi.setUid(jo.optString("uid", ""));
            pi.setBirthday(jo.optInt("birthday", 0));
            pi.setPhone(jo.optString("phone", ""));
            // optString without a default still yields "" for a missing key, the same as the calls
            // that pass one.
            pi.setJob_position(jo.optString("job_position"));
            pi.setLocation(jo.optString("location", ""));
            pi.setJoined_groups_num(jo.optInt("joined_groups_num", 0));
            pi.setCredits(jo.optInt("credits", 0));
            // A missing or null "active_friends" counts as an empty array. Unlike the opt calls,
            // getJSONArray throws when it is not an array; the catch then returns the object with
            // only the fields set above it; later fields keep Java defaults (null or 0), not "" or 0.
            JSONArray active_friends = jo.isNull("active_friends") ? new JSONArray() : jo.getJSONArray("active_friends");
            pi.setActive_friends(active_friends.toString());
            pi.setDistance(jo.optString("distance", ""));
            pi.setUsername(jo.optString("username", ""));
            // level defaults to 1, not 0 like the other numbers, so a profile with no level reads
            // as level 1.
            pi.setLevel(jo.optInt("level", 1));
            pi.setAge(jo.optInt("age", 0));
            pi.setGender(jo.optString("gender", ""));
            pi.setJid(jo.optLong("jid", 0));
            pi.setIndustry(jo.optString("industry", ""));
            pi.setTags(jo.optString("tags", ""));
            pi.setNum_up(jo.optInt("num_up", 0));
            pi.setNum_down(jo.optInt("num_down", 0));
            pi.setIntro(jo.optString("intro", ""));
            pi.setPortrait(jo.optString("portrait", ""));
            pi.setLast_info(jo.optString("last_info", ""));
            // A missing or null "joined_groups" likewise counts as empty; a non-array one ends
            // parsing here, leaving email through is_digged_up unset.
            JSONArray joined_groups = jo.isNull("joined_groups") ? new JSONArray() : jo.getJSONArray("joined_groups");
            pi.setJoined_groups(joined_groups.toString());
            pi.setEmail(jo.optString("email", ""));
            pi.setCompany(jo.optString("company", ""));
            pi.setLast_active_time(jo.optString("last_active_time", ""));
            pi.setInfo_num(jo.optInt("info_num", 0));
            pi.setIs_digged_down(jo.optInt("is_digged_down", 0));
            pi.setCompany_address(jo.optString("company_address", ""));
            pi.setIs_digged_up(jo.optInt("is_digged_up", 0));
            return pi;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, when pi holds just the fields set before the failing
        // array read.
        return pi;
    }
}
