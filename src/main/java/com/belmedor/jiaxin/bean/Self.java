/*
 * Stores the logged-in user's own profile as an ORMLite row in the self table, and lets it be
 * passed between components as a Parcelable. parse builds an instance from a server data object.
 * writeToParcel and the Parcel constructor copy the same 19 fields in one fixed order. Setters
 * exist for the editable profile fields, while uid, jid, token and credits are assigned only by
 * parse or by unparcelling.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库模型类：自己的资料（登录、注册第三步返回的 data）。SelfDao 按 uid、phone、jid 查询
 */
@DatabaseTable(tableName = "self")
public class Self implements Parcelable {
    /**
     * uid is the primary key, so ORMLite identifies the row by it. It must be set before the
     * object is stored, and two objects with the same uid map to the same row.
     */
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private long jid;//数字账号
    @DatabaseField
    private String token;//登录凭证
    @DatabaseField
    private String username;
    @DatabaseField
    private String portrait;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String birthday;//年龄或生日，直接显示
    @DatabaseField
    private String gender;
    @DatabaseField
    private String email;
    @DatabaseField
    private String company;
    @DatabaseField
    private String company_address;
    @DatabaseField
    private String job_position;
    @DatabaseField
    private String industry;
    @DatabaseField
    private String location;//"省 市"
    @DatabaseField
    private String intro;
    @DatabaseField
    private String tags;//标签数组的 JSON 文本，如 ["a","b"]
    @DatabaseField
    private int credits;
    @DatabaseField
    private int show_contact;//联系方式可见范围 1..3
    @DatabaseField
    private int show_location;//位置可见范围 1..3

    /**
     * ORMLite builds objects through this no-argument constructor when reading rows from the
     * table.
     */
    public Self() {
    }

    public String getUid() {
        return uid;
    }

    public long getJid() {
        return jid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getJob_position() {
        return job_position;
    }

    public void setJob_position(String job_position) {
        this.job_position = job_position;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getCredits() {
        return credits;
    }

    public int getShow_contact() {
        return show_contact;
    }

    public void setShow_contact(int show_contact) {
        this.show_contact = show_contact;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    /**
     * Throws for a null object or a missing uid; visibility values default to 1.
     */
    public static Self parse(JSONObject data) throws JSONException {
        if (data == null) {
            throw new JSONException("data is null");
        }
        Self self = new Self();
        self.uid = data.getString("uid");
        // Every field after uid is read with an opt method and a default, so an absent key never
        // throws: strings fall back to empty text, and jid and credits fall back to 0.
        self.jid = data.optLong("jid", 0);
        self.token = data.optString("token", "");
        self.username = data.optString("username", "");
        self.portrait = data.optString("portrait", "");
        self.phone = data.optString("phone", "");
        self.birthday = data.optString("birthday", "");
        self.gender = data.optString("gender", "");
        self.email = data.optString("email", "");
        self.company = data.optString("company", "");
        self.company_address = data.optString("company_address", "");
        self.job_position = data.optString("job_position", "");
        self.industry = data.optString("industry", "");
        self.location = data.optString("location", "");
        self.intro = data.optString("intro", "");
        // tags falls back to the text of an empty JSON array rather than empty text, so
        // JsonCommon.parseTag returns an empty list for it instead of null.
        self.tags = data.optString("tags", "[]");
        self.credits = data.optInt("credits", 0);
        // For example, an object holding only {"uid":"7"} parses to uid "7", an empty token, tags
        // "[]", credits 0, and show_contact and show_location both 1.
        self.show_contact = data.optInt("show_contact", 1);
        self.show_location = data.optInt("show_location", 1);
        return self;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with Self(Parcel): both handle uid, jid, token, the
        // thirteen profile strings from username to tags, then credits, show_contact and
        // show_location. Inserting a field in one place but not the other shifts every later read
        // onto the wrong field.
        dest.writeString(this.uid);
        dest.writeLong(this.jid);
        dest.writeString(this.token);
        dest.writeString(this.username);
        dest.writeString(this.portrait);
        dest.writeString(this.phone);
        dest.writeString(this.birthday);
        dest.writeString(this.gender);
        dest.writeString(this.email);
        dest.writeString(this.company);
        dest.writeString(this.company_address);
        dest.writeString(this.job_position);
        dest.writeString(this.industry);
        dest.writeString(this.location);
        dest.writeString(this.intro);
        dest.writeString(this.tags);
        dest.writeInt(this.credits);
        dest.writeInt(this.show_contact);
        dest.writeInt(this.show_location);
    }

    /**
     * Mirrors writeToParcel read for read, using readLong for jid and readInt for the three
     * integers. A type mismatch would desynchronise the rest of the parcel.
     */
    protected Self(Parcel in) {
        this.uid = in.readString();
        this.jid = in.readLong();
        this.token = in.readString();
        this.username = in.readString();
        this.portrait = in.readString();
        this.phone = in.readString();
        this.birthday = in.readString();
        this.gender = in.readString();
        this.email = in.readString();
        this.company = in.readString();
        this.company_address = in.readString();
        this.job_position = in.readString();
        this.industry = in.readString();
        this.location = in.readString();
        this.intro = in.readString();
        this.tags = in.readString();
        this.credits = in.readInt();
        this.show_contact = in.readInt();
        this.show_location = in.readInt();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Self objects from a
     * parcel and to allocate arrays of them.
     */
    public static final Creator<Self> CREATOR = new Creator<Self>() {
        @Override
        public Self createFromParcel(Parcel source) {
            return new Self(source);
        }

        @Override
        public Self[] newArray(int size) {
            return new Self[size];
        }
    };
}
