/*
 * Plain data holder for a group's fields, with paired getters and setters and no validation. It
 * implements Parcelable so it can be sent through a Parcel. writeToParcel writes the fields in one
 * fixed sequence, and the protected Parcel constructor reads them back in exactly that sequence.
 * CREATOR rebuilds instances through that constructor. A field added or moved must change both
 * methods in the same position, or every later field is read into the wrong slot.
 */
package com.belmedor.jiaxin.bean.interim;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupInfo implements Parcelable {

    /**
     * The declaration order here does not matter for parcelling; only the write and read sequences
     * below must match.
     */
    private int create_time;
    private int capacity;
    private int level;
    private String icon;
    private String industry;
    private int is_top;
    private String location;
    private String name;
    private String admin_id;
    private int update_time;
    private String desc;
    /**
     * Coordinate list, written and read as a generic list of boxed Double values.
     */
    private List<Double> coord;
    private int persons;
    private int gid;
    private int last_active_time;
    private String announcement;

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public void setCoord(List<Double> coord) {
        this.coord = coord;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setLast_active_time(int last_active_time) {
        this.last_active_time = last_active_time;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getGid() {
        return gid;
    }

    public int getCreate_time() {
        return create_time;
    }

    public int getLevel() {
        return level;
    }

    public String getIcon() {
        return icon;
    }

    public String getIndustry() {
        return industry;
    }

    public int getIs_top() {
        return is_top;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPersons() {
        return persons;
    }

    public List<Double> getCoord() {
        return coord;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public int getLast_active_time() {
        return last_active_time;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returning 0 declares that the parcelled form carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // gid comes first, not create_time, so this order differs from the field declarations; the
        // Parcel constructor mirrors it value for value.
        dest.writeInt(this.gid);
        dest.writeInt(this.create_time);
        dest.writeInt(this.level);
        dest.writeString(this.icon);
        dest.writeString(this.industry);
        dest.writeInt(this.is_top);
        dest.writeInt(this.capacity);
        dest.writeInt(this.persons);
        // writeList records the element count and then each Double in turn; the reader depends on
        // that layout.
        dest.writeList(this.coord);
        dest.writeInt(this.update_time);
        dest.writeInt(this.last_active_time);
        dest.writeString(this.admin_id);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.announcement);
        dest.writeString(this.desc);
    }

    /**
     * Leaves every int at 0 and every reference null until the setters fill them.
     */
    public CreateGroupInfo()
    {
    }

    /**
     * Reads in the same order writeToParcel writes, because a Parcel holds no field names, only a
     * sequence of values.
     */
    protected CreateGroupInfo(Parcel in)
    {
        this.gid = in.readInt();
        this.create_time = in.readInt();
        this.level = in.readInt();
        this.icon = in.readString();
        this.industry = in.readString();
        this.is_top = in.readInt();
        this.capacity = in.readInt();
        this.persons = in.readInt();
        // readList appends into an existing list, so a fresh empty ArrayList has to exist before
        // the call.
        this.coord = new ArrayList<Double>();
        in.readList(this.coord, List.class.getClassLoader());
        this.update_time = in.readInt();
        this.last_active_time = in.readInt();
        this.admin_id = in.readString();
        this.name = in.readString();
        this.location = in.readString();
        this.announcement = in.readString();
        this.desc = in.readString();
    }

    /**
     * The Parcelable mechanism finds this static CREATOR field by name to rebuild instances and
     * arrays of this type.
     */
    public static final Parcelable.Creator<CreateGroupInfo> CREATOR = new Parcelable.Creator<CreateGroupInfo>()
    {
        @Override
        public CreateGroupInfo createFromParcel(Parcel source)
        {
            return new CreateGroupInfo(source);
        }

        @Override
        public CreateGroupInfo[] newArray(int size)
        {
            return new CreateGroupInfo[size];
        }
    };
}
