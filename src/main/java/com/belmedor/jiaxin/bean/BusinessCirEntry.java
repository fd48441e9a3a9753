/*
 * Holds one entry record in three forms. parse fills it from a server JSON object, ORMLite stores
 * it as a row of the business_cir_entry table, and Android components pass it to each other as a
 * Parcelable. The same twelve fields serve all three uses: parse sets them from JSON keys,
 * writeToParcel and the Parcel constructor copy them in one fixed order, and the ORMLite
 * annotations map them to columns. Two nested Parcelable types, TagsEntity and ContentEntity, hold
 * a tag with a match flag and a text with image pairs. The entry itself keeps tags and content
 * only as strings.
 */
package com.belmedor.jiaxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@DatabaseTable(tableName = "business_cir_entry")
public class BusinessCirEntry implements Parcelable {

    /**
     * Primary key of the table. The database does not generate it, so its value comes from the
     * JSON id, and parse stores 0 when that key is missing.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String uid;

    /**
     * Stored as plain text. parse reads the content key with optString, which turns a nested JSON
     * object into its JSON text rather than failing.
     */
    @DatabaseField
    private String content;

    /**
     * Also a string, so a tags array in the JSON arrives here as its JSON text, not as a list of
     * TagsEntity.
     */
    @DatabaseField
    private String tags;
    @DatabaseField
    private String username;
    @DatabaseField
    private int distance;
    @DatabaseField
    private int level;
    @DatabaseField
    private String create_time;
    @DatabaseField
    private int credits;
    @DatabaseField
    private int comment_num;
    @DatabaseField
    private int digg_num;
    @DatabaseField
    private String portrait;

    /**
     * ORMLite needs this no-argument constructor to create objects when it reads rows, and parse
     * also starts from it.
     */
    public BusinessCirEntry() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setDigg_num(int digg_num) {
        this.digg_num = digg_num;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public int getDistance() {
        return distance;
    }

    public int getLevel() {
        return level;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getCredits() {
        return credits;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getDigg_num() {
        return digg_num;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Returns null for a null or empty object, so callers must check the result. Every key is read
     * with an opt call, so a missing key yields "" for strings and 0 for numbers instead of an
     * exception. For example, {"id":7} gives id 7, uid "" and digg_num 0. A non-empty object with
     * none of these keys still yields an entry holding only defaults.
     */
    public static BusinessCirEntry parse(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        BusinessCirEntry bce = new BusinessCirEntry();
        bce.setTags(json.optString("tags", ""));
        bce.setContent(json.optString("content", ""));

        bce.setUid(json.optString("uid", ""));
        // optInt also converts a numeric string such as "7" to 7, while a non-numeric value falls
        // back to 0.
        bce.setId(json.optInt("id", 0));
        bce.setDistance(json.optInt("distance", 0));
        bce.setUsername(json.optString("username", ""));
        bce.setLevel(json.optInt("level", 0));
        bce.setCreate_time(json.optString("create_time", ""));
        bce.setComment_num(json.optInt("comment_num", 0));
        bce.setCredits(json.optInt("credits", 0));
        bce.setDigg_num(json.optInt("digg_num", 0));
        bce.setPortrait(json.optString("portrait", ""));
        return bce;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.content);
        dest.writeString(this.tags);
        dest.writeString(this.username);
        dest.writeInt(this.distance);
        dest.writeInt(this.level);
        dest.writeString(this.create_time);
        dest.writeInt(this.credits);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.digg_num);
        dest.writeString(this.portrait);
    }

    /**
     * Called only through CREATOR. It must read the same types in the same order that
     * writeToParcel wrote them.
     */
    protected BusinessCirEntry(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.content = in.readString();
        this.tags = in.readString();
        this.username = in.readString();
        this.distance = in.readInt();
        this.level = in.readInt();
        this.create_time = in.readString();
        this.credits = in.readInt();
        this.comment_num = in.readInt();
        this.digg_num = in.readInt();
        this.portrait = in.readString();
    }

    /**
     * Android rebuilds Parcelable objects through a public static field named CREATOR, so this
     * field must keep that name and those modifiers.
     */
    public static final Parcelable.Creator<BusinessCirEntry> CREATOR = new Parcelable.Creator<BusinessCirEntry>() {
        @Override
        public BusinessCirEntry createFromParcel(Parcel source) {
            return new BusinessCirEntry(source);
        }

        @Override
        public BusinessCirEntry[] newArray(int size) {
            return new BusinessCirEntry[size];
        }
    };


    /**
     * A tag string with an int match flag, parcelled as the string first and then the int. Nothing
     * here checks which flag values are used.
     */
    public static class TagsEntity implements Parcelable {
        private String tag;
        private int is_matched;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setIs_matched(int is_matched) {
            this.is_matched = is_matched;
        }

        public String getTag() {
            return tag;
        }

        public int getIs_matched() {
            return is_matched;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.tag);
            dest.writeInt(this.is_matched);
        }

        public TagsEntity() {
        }

        protected TagsEntity(Parcel in) {
            this.tag = in.readString();
            this.is_matched = in.readInt();
        }

        public static final Creator<TagsEntity> CREATOR = new Creator<TagsEntity>() {
            @Override
            public TagsEntity createFromParcel(Parcel source) {
                return new TagsEntity(source);
            }

            @Override
            public TagsEntity[] newArray(int size) {
                return new TagsEntity[size];
            }
        };
    }


    /**
     * Parcels the image list before the text, and the Parcel constructor must read them in that
     * same order.
     */
    public static class ContentEntity implements Parcelable {
        private List<ImgEntity> img;
        private String txt;

        public void setImg(List<ImgEntity> img) {
            this.img = img;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public List<ImgEntity> getImg() {
            return img;
        }

        public String getTxt() {
            return txt;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.img);
            dest.writeString(this.txt);
        }

        public ContentEntity() {
        }

        /**
         * readList appends into an existing list, so a fresh list is created first. A null img was
         * written as a null marker, which adds nothing here, so img comes back as an empty list
         * rather than null.
         */
        protected ContentEntity(Parcel in) {
            this.img = new ArrayList<ImgEntity>();
            in.readList(this.img, List.class.getClassLoader());
            this.txt = in.readString();
        }

        public static final Creator<ContentEntity> CREATOR = new Creator<ContentEntity>() {
            @Override
            public ContentEntity createFromParcel(Parcel source) {
                return new ContentEntity(source);
            }

            @Override
            public ContentEntity[] newArray(int size) {
                return new ContentEntity[size];
            }
        };

        /**
         * Plain origin and thumb pair. Serializable, so writeList can put it into a parcel.
         */
        public static class ImgEntity implements Serializable {
            private String origin;
            private String thumb;

            public void setOrigin(String origin) {
                this.origin = origin;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getOrigin() {
                return origin;
            }

            public String getThumb() {
                return thumb;
            }
        }
    }

}
