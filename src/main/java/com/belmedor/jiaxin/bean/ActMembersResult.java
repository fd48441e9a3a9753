package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the member list of an activity so it can pass between Android components as a Parcelable.
 * The outer object writes the whole list with writeList and reads it back into a new ArrayList.
 * Each UsersEntity writes its ten fields in a fixed order in writeToParcel and reads them back in
 * that same order in its Parcel constructor, reached through its CREATOR. The block comment shows
 * the JSON shape of one user. The getters and setters do no checks.
 */
public class ActMembersResult implements Parcelable {


    /**
     * uid : p0001
     * distance : 5120
     * username : 天空
     * level : 5
     * last_info : 40分钟前 在 北京
     * company : 陌陌
     * job_position : 坑人的
     * credits : 1000
     * last_active_time : 1438146883
     * portrait : /p/p/p0001_b.png
     */

    private List<UsersEntity> users;

    public void setUsers(List<UsersEntity> users) {
        this.users = users;
    }

    public List<UsersEntity> getUsers() {
        return users;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with writeValue, so each UsersEntity goes through its own
        // writeToParcel. A null list is written as a count of -1, which reads back as an empty
        // list rather than null.
        dest.writeList(this.users);
    }

    public ActMembersResult() {
    }

    protected ActMembersResult(Parcel in) {
        // A fresh list is needed because readList appends into the list it is given.
        this.users = new ArrayList<UsersEntity>();
        // The class loader of UsersEntity lets unmarshalling find the CREATOR for each element.
        in.readList(this.users, UsersEntity.class.getClassLoader());
    }

    /**
     * Android finds the Parcelable factory through this public static field named CREATOR; it
     * rebuilds through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActMembersResult> CREATOR = new Parcelable.Creator<ActMembersResult>() {
        @Override
        public ActMembersResult createFromParcel(Parcel source) {
            return new ActMembersResult(source);
        }

        @Override
        public ActMembersResult[] newArray(int size) {
            return new ActMembersResult[size];
        }
    };

    public static class UsersEntity implements Parcelable {
        private String uid;
        /**
         * Kept as a String; the sample value is 5120.
         */
        private String distance;
        private String username;
        private int level;
        private String last_info;
        private String company;
        private String job_position;
        private int credits;
        /**
         * Kept as a String although the sample is a numeric timestamp, 1438146883.
         */
        private String last_active_time;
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

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLast_info(String last_info) {
            this.last_info = last_info;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setJob_position(String job_position) {
            this.job_position = job_position;
        }

        public void setCredits(int credits) {
            this.credits = credits;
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

        public int getLevel() {
            return level;
        }

        public String getLast_info() {
            return last_info;
        }

        public String getCompany() {
            return company;
        }

        public String getJob_position() {
            return job_position;
        }

        public int getCredits() {
            return credits;
        }

        public String getLast_active_time() {
            return last_active_time;
        }

        public String getPortrait() {
            return portrait;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of writes must match the reads in the Parcel constructor one for one.
            // Swapping two strings would silently exchange their values, and moving an int among
            // the strings would misread every field after it.
            dest.writeString(this.uid);
            dest.writeString(this.distance);
            dest.writeString(this.username);
            dest.writeInt(this.level);
            dest.writeString(this.last_info);
            dest.writeString(this.company);
            dest.writeString(this.job_position);
            dest.writeInt(this.credits);
            dest.writeString(this.last_active_time);
            dest.writeString(this.portrait);
        }

        public UsersEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: eight strings and two ints, at
         * positions four and eight.
         */
        protected UsersEntity(Parcel in) {
            this.uid = in.readString();
            this.distance = in.readString();
            this.username = in.readString();
            this.level = in.readInt();
            this.last_info = in.readString();
            this.company = in.readString();
            this.job_position = in.readString();
            this.credits = in.readInt();
            this.last_active_time = in.readString();
            this.portrait = in.readString();
        }

        /**
         * Factory Android uses when a UsersEntity is read back as a list element or on its own.
         */
        public static final Parcelable.Creator<UsersEntity> CREATOR = new Parcelable.Creator<UsersEntity>() {
            @Override
            public UsersEntity createFromParcel(Parcel source) {
                return new UsersEntity(source);
            }

            @Override
            public UsersEntity[] newArray(int size) {
                return new UsersEntity[size];
            }
        };
    }
}
