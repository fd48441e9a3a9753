/*
 * Holds one partner record that can be built from a server JSON object by parse, stored as a row
 * of an ORMLite table, and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the fields in the same sequence, because a Parcel is read back by
 * position. The platform reaches that constructor through CREATOR, while the getters and setters
 * read and write fields with no checks.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作伙伴
 */
@DatabaseTable(tableName = "parener")
public class Partner implements Parcelable {
    /**
     * Marked id = true, so uid is the table's primary key and each stored row needs a distinct
     * uid.
     */
    @DatabaseField(id = true)
    private String uid;
    //距离
    @DatabaseField
    private String distance;
    //用户名
    @DatabaseField
    private String username;
    //用户级别
    @DatabaseField
    private int level;
    @DatabaseField
    private String last_info;
    //公司名
    @DatabaseField
    private String company;
    //职位
    @DatabaseField
    private String job_position;
    //个人积分
    @DatabaseField
    private int credits;
    //上次活跃时间
    @DatabaseField
    private String last_active_time;
    @DatabaseField
    private String portrait;

    /**
     * No-argument constructor used by parse; ORMLite also needs one to build instances when
     * reading rows.
     */
    public Partner() {
    }

    public Partner(String uid, String distance, String username, int level, String last_info, String company, String job_position, int credits, String last_active_time, String portrait) {
        this.uid = uid;
        this.distance = distance;
        this.username = username;
        this.level = level;
        this.last_info = last_info;
        this.company = company;
        this.job_position = job_position;
        this.credits = credits;
        this.last_active_time = last_active_time;
        this.portrait = portrait;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getLast_info() {
        return last_info;
    }

    public void setLast_info(String last_info) {
        this.last_info = last_info;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob_position() {
        return job_position;
    }

    public void setJob_position(String job_position) {
        this.job_position = job_position;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getLast_active_time() {
        return last_active_time;
    }

    public void setLast_active_time(String last_active_time) {
        this.last_active_time = last_active_time;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Copies each known key into a new Partner, using an empty string for absent text keys and 0
     * when level or credits is absent or not numeric. For example, {"uid":"7"} yields uid "7",
     * level 0, credits 0 and "" for the other strings. A null input returns null rather than
     * throwing.
     */
    public static Partner parse(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null){
            return null;
        }
        Partner partner = new Partner();
        partner.uid = jsonObject.optString("uid", "");
        partner.distance = jsonObject.optString("distance", "");
        partner.username = jsonObject.optString("username", "");
        partner.level = jsonObject.optInt("level", 0);
        partner.last_info = jsonObject.optString("last_info", "");
        partner.company = jsonObject.optString("company", "");
        partner.job_position = jsonObject.optString("job_position", "");
        partner.credits = jsonObject.optInt("credits", 0);
        partner.last_active_time = jsonObject.optString("last_active_time","");
        partner.portrait = jsonObject.optString("portrait", "");

        return partner;
    }

    /**
     * Returns 0 because none of the written fields carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here needs the same change there, or later values
     * land in the wrong fields. uid goes through writeValue, which stores a type tag before the
     * value, while the other fields use typed writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(uid);
        dest.writeString(distance);
        dest.writeString(username);
        dest.writeInt(level);
        dest.writeString(last_info);
        dest.writeString(company);
        dest.writeString(job_position);
        dest.writeInt(credits);
        dest.writeString(last_active_time);
        dest.writeString(portrait);
    }

    /**
     * The platform rebuilds Partner objects and arrays from a Parcel through this field, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Partner> CREATOR = new Parcelable.Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel source) {
            return new Partner(source);
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };
    /**
     * Reads in exactly the order writeToParcel wrote. uid uses readValue to match its writeValue,
     * and the cast holds because a String was written there.
     */
    protected Partner(Parcel in) {
        uid = (String) in.readValue(Long.class.getClassLoader());
        distance = in.readString();
        username = in.readString();
        level = in.readInt();
        last_info = in.readString();
        company = in.readString();
        job_position = in.readString();
        credits = in.readInt();
        last_active_time = in.readString();
        portrait = in.readString();
    }
}
