package com.belmedor.jiaxin.bean;

/**
 * 消息列表的一行（MessageFragment 的模拟数据）
 */
public class Message {

    private String content;//消息内容
    private String msgId;
    private String portrait;//头像
    private String senderName;//发送者
    private String targetId;
    private String targetName;//会话名
    private String type;
    private String unreadCount;//未读数

    public Message(String content, String msgId, String portrait, String senderName,
                   String targetId, String targetName, String type, String unreadCount) {
        this.content = content;
        this.msgId = msgId;
        this.portrait = portrait;
        this.senderName = senderName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.type = type;
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getType() {
        return type;
    }

    public String getUnreadCount() {
        return unreadCount;
    }
}
