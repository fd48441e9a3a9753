/*
 * Holds four strings a message row displays: content, avatar URI, conversation name and unread
 * count, all set in the constructor and read-only afterwards. The unread count stays text so the
 * row can compare it with "0".
 */
package com.belmedor.jiaxin.bean;

/**
 * 消息列表的一行（MessageFragment 的模拟数据）
 */
public class Message {

    private String content;//消息内容
    private String portrait;//头像
    private String targetName;//会话名
    private String unreadCount;//未读数

    public Message(String content, String msgId, String portrait, String senderName,
                   String targetId, String targetName, String type, String unreadCount) {
        this.content = content;
        this.portrait = portrait;
        this.targetName = targetName;
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getUnreadCount() {
        return unreadCount;
    }
}
