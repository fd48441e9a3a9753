/*
 * Album folder with a name, cover image URI and its list of photos, passable between components as
 * a Parcelable. The parcel constructor reads fields in the same order writeToParcel writes them,
 * and the photo list travels as a typed list rebuilt through PhotoInfo.CREATOR.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 相册文件夹
 */
public class ImgFolder implements Parcelable {

    private String name;//文件夹名

    private String pageUrl;//封面图片 uri

    private ArrayList<PhotoInfo> photoInfos;

    /**
     * Used when building folders in code; fields stay null until set.
     */
    public ImgFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public ArrayList<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public void setPhotoInfos(ArrayList<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.pageUrl);
        // A null list is written as a marker and comes back as null rather than empty.
        dest.writeTypedList(this.photoInfos);
    }

    protected ImgFolder(Parcel in) {
        this.name = in.readString();
        this.pageUrl = in.readString();
        this.photoInfos = in.createTypedArrayList(PhotoInfo.CREATOR);
    }

    public static final Creator<ImgFolder> CREATOR = new Creator<ImgFolder>() {
        @Override
        public ImgFolder createFromParcel(Parcel source) {
            return new ImgFolder(source);
        }

        @Override
        public ImgFolder[] newArray(int size) {
            return new ImgFolder[size];
        }
    };
}
