/*
 * Holds the detail of one item: an InfoEntity whose content has a text and origin and thumb image
 * pairs, a list of comments, a list of users in digg_users, and two int values. Every class here
 * is a plain holder with no parsing, checks or defaults, so lists and nested objects stay null
 * until their setters run. Getters return the stored list itself, so a caller who changes that
 * list changes this object too.
 */
package com.belmedor.jiaxin.bean;

import java.util.List;

public class HistoryInfoDetail {

    /**
     * An int flag rather than a boolean. Nothing here checks which values it takes.
     */
    private int is_digged;
    private int spread_times;
    /**
     * Keeps whatever order the setter was given, since nothing here sorts or removes duplicates.
     */
    private List<CommentsEntity> comments;
    private InfoEntity info;
    private List<DiggUsersEntity> digg_users;

    public void setIs_digged(int is_digged) {
        this.is_digged = is_digged;
    }

    public void setSpread_times(int spread_times) {
        this.spread_times = spread_times;
    }

    public void setComments(List<CommentsEntity> comments) {
        this.comments = comments;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public void setDigg_users(List<DiggUsersEntity> digg_users) {
        this.digg_users = digg_users;
    }

    public int getIs_digged() {
        return is_digged;
    }

    public int getSpread_times() {
        return spread_times;
    }

    public List<CommentsEntity> getComments() {
        return comments;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public List<DiggUsersEntity> getDigg_users() {
        return digg_users;
    }

    public static class InfoEntity {

        private ContentEntity content;

        public void setContent(ContentEntity content) {
            this.content = content;
        }

        public ContentEntity getContent() {
            return content;
        }

        /**
         * A separate type from HistoryInfoContent and BusinessCirEntry.ContentEntity even though
         * the fields match. Values cannot be assigned between these types and must be copied field
         * by field.
         */
        public static class ContentEntity {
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

            public static class ImgEntity {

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

    /**
     * One comment with its id, author fields, content, literal_time, and a second uid and username
     * in reuid and reusername. All are strings except id, and none is checked for null.
     */
    public static class CommentsEntity {
        private int id;
        private String uid;
        private String content;
        private String reusername;
        private String username;
        private String literal_time;
        private String portrait;
        private String reuid;

        public void setId(int id) {
            this.id = id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setReusername(String reusername) {
            this.reusername = reusername;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setLiteral_time(String literal_time) {
            this.literal_time = literal_time;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setReuid(String reuid) {
            this.reuid = reuid;
        }

        public int getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getContent() {
            return content;
        }

        public String getReusername() {
            return reusername;
        }

        public String getUsername() {
            return username;
        }

        public String getLiteral_time() {
            return literal_time;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getReuid() {
            return reuid;
        }
    }

    /**
     * Holds only a uid, username and portrait. The digg_users list may hold the same uid twice,
     * since nothing checks for that.
     */
    public static class DiggUsersEntity {
        private String uid;
        private String username;
        private String portrait;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}
