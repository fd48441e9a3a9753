/*
 * Partner-feed entry stored in its own ORMLite table with no fields beyond the parent's. parse
 * delegates JSON reading to the parent and then copies the result into this subclass by writing it
 * to a Parcel and reading it back through the Parcel constructor, so the copy follows the parent's
 * own field order.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 伙伴圈信息：与生意圈 BusinessCirEntry 同形，单独成表
 */
@DatabaseTable(tableName = "partner_cir_entry")
public class PartnerCirEntry extends BusinessCirEntry {

    public PartnerCirEntry() {
    }

    protected PartnerCirEntry(Parcel in) {
        super(in);
    }

    /**
     * Same rules as BusinessCirEntry.parse (null for a null or empty object).
     */
    public static PartnerCirEntry parse(JSONObject json) {
        BusinessCirEntry entry = BusinessCirEntry.parse(json);
        if (entry == null) {
            return null;
        }
        // 经 Parcel 把解析结果拷成子类
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewind to the start so the constructor reads from the first written field.
        parcel.setDataPosition(0);
        PartnerCirEntry partnerCirEntry = new PartnerCirEntry(parcel);
        parcel.recycle();
        return partnerCirEntry;
    }

    public static final Parcelable.Creator<PartnerCirEntry> CREATOR = new Parcelable.Creator<PartnerCirEntry>() {
        @Override
        public PartnerCirEntry createFromParcel(Parcel source) {
            return new PartnerCirEntry(source);
        }

        @Override
        public PartnerCirEntry[] newArray(int size) {
            return new PartnerCirEntry[size];
        }
    };
}
