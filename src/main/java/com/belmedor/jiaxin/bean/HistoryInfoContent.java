/*
 * Holds a text and a list of image entries, each an origin and thumb string pair, with plain
 * getters and setters and no parsing, storage or parcel support. img stays null until setImg is
 * called.
 */
package com.belmedor.jiaxin.bean;

import java.util.List;

public class HistoryInfoContent {
    private List<ImgEntity> img;
    private String txt;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setImg(List<ImgEntity> img) {
        this.img = img;
    }

    public List<ImgEntity> getImg() {
        return img;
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
