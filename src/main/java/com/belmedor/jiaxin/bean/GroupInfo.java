/*
 * Group profile cached by ORMLite, keyed by gid. parse builds it from a JSON object, requiring
 * only gid and filling every other field with a default; the member list and owner stay as raw
 * JSON text for callers to parse when needed. Only is_joined has a setter, so that flag can change
 * after loading while the rest is read-only.
 */
package com.belmedor.jiaxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库模型类：群组名片表（/group/info 的 data）
 */
@DatabaseTable(tableName = "group_info")
public class GroupInfo {

    /**
     * Primary key: at most one cached profile per group.
     */
    @DatabaseField(id = true)
    private int gid;//群组id
    @DatabaseField
    private String name;
    @DatabaseField
    private int is_joined;//1 已加入，0 未加入
    @DatabaseField
    private int user_num;//群成员数
    @DatabaseField
    private int level;//1/2/3 → 200/500/1000人群
    /**
     * users (array) and admin (object) are kept as JSON text.
     */
    @DatabaseField
    private String users;
    @DatabaseField
    private String admin;//群主
    @DatabaseField
    private String announcement;//群公告
    @DatabaseField
    private String location;
    @DatabaseField
    private String distance;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String create_time;

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public int getIs_joined() {
        return is_joined;
    }

    public void setIs_joined(int is_joined) {
        this.is_joined = is_joined;
    }

    public int getUser_num() {
        return user_num;
    }

    public int getLevel() {
        return level;
    }

    public String getUsers() {
        return users;
    }

    public String getAdmin() {
        return admin;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getLocation() {
        return location;
    }

    public String getDistance() {
        return distance;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Throws when "gid" is missing; other missing keys become "" or 0.
     */
    public static GroupInfo parse(JSONObject jo) throws JSONException {
        GroupInfo info = new GroupInfo();
        info.gid = jo.getInt("gid");
        info.name = jo.optString("name", "");
        info.is_joined = jo.optInt("is_joined", 0);
        info.user_num = jo.optInt("user_num", 0);
        // level defaults to 1, the smallest tier, unlike the other numeric fields which default to
        // 0.
        info.level = jo.optInt("level", 1);
        // Defaults are an empty JSON array and an empty JSON object, so later parsing of these
        // texts still sees valid JSON; optString also turns a nested array or object into its JSON
        // text.
        info.users = jo.optString("users", "[]");
        info.admin = jo.optString("admin", "{}");
        info.announcement = jo.optString("announcement", "");
        info.location = jo.optString("location", "");
        info.distance = jo.optString("distance", "");
        info.desc = jo.optString("desc", "");
        info.create_time = jo.optString("create_time", "");
        return info;
    }
}
