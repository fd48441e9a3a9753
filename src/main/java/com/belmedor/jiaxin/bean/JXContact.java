/*
 * Immutable row value: all six fields are set once in the constructor and only exposed through
 * getters, so changing a row means building a new one. The int type alone decides how a row is
 * handled, so callers branch on getType before reading the other fields.
 */
package com.belmedor.jiaxin.bean;

/**
 * 添加通讯录好友列表的一行。type: 0 已注册用户（添加），1 未注册（邀请），2 分组标题（文字在 name）
 */
public class JXContact {

    private String name;

    private String phone;

    private String uid;

    private String portrait;

    private String descri;

    private int type;

    public JXContact(String name, String phone, String uid, String portrait, String descri, int type) {
        this.name = name;
        this.phone = phone;
        this.uid = uid;
        this.portrait = portrait;
        this.descri = descri;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getDescri() {
        return descri;
    }

    public int getType() {
        return type;
    }
}
