/*
 * History entry that extends the shared entry type with a posting location and its own ORMLite
 * table. parse reuses the parent's JSON parsing and converts the result into this subclass by a
 * Parcel round trip. writeToParcel and the Parcel constructor must keep the same field order:
 * parent fields first, then location.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 历史信息（/info/lst 的 data.infos）：BusinessCirEntry 加发布地点 location
 */
@DatabaseTable(tableName = "history_info")
public class HistoryInfo extends BusinessCirEntry {

    @DatabaseField
    private String location;//发布地点

    public HistoryInfo() {
    }

    public String getLocation() {
        return location;
    }

    /**
     * Same rules as BusinessCirEntry.parse (null for a null or empty object); location defaults
     * to "".
     */
    public static HistoryInfo parse(JSONObject json) {
        BusinessCirEntry entry = BusinessCirEntry.parse(json);
        if (entry == null) {
            return null;
        }
        // 经 Parcel 把解析结果拷成子类，location 接在父类字段之后
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Written right after the parent's fields so the constructor's readString picks it up
        // last.
        parcel.writeString(json.optString("location", ""));
        // Rewind before reading, otherwise reading starts past the written data.
        parcel.setDataPosition(0);
        HistoryInfo historyInfo = new HistoryInfo(parcel);
        parcel.recycle();
        return historyInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.location);
    }

    protected HistoryInfo(Parcel in) {
        super(in);
        this.location = in.readString();
    }

    public static final Parcelable.Creator<HistoryInfo> CREATOR = new Parcelable.Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel source) {
            return new HistoryInfo(source);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };
}
