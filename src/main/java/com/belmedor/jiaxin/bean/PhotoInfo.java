/*
 * Holds one gallery image, its uri and whether the user has selected it, and implements Parcelable
 * so a photo can be passed between Android components inside an Intent or Bundle.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片，uri 为 "file://" + 绝对路径
 */
public class PhotoInfo implements Parcelable {

    private String uri;

    private boolean isSelected;

    public PhotoInfo() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri);
        // The flag is written as one byte, 1 for true and 0 for false, and read back as true for
        // any non-zero byte.
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    protected PhotoInfo(Parcel in) {
        // Reads in the same order writeToParcel writes: uri first, then the flag byte.
        this.uri = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
