package com.belmedor.jiaxin.bean;

/**
 * 手机通讯录联系人：姓名和电话（同 OutAppUsersEntity）加上联系人 id，SIM 卡联系人没有 id
 */
public class Contact extends JudgeContactResult.OutAppUsersEntity {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
