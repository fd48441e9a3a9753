package com.belmedor.jiaxin.bean.rcmessage;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/**
 * 同意好友请求消息
 */
public class DeAgreedFriendRequestMessage extends MessageContent {

    private String friendId;
    private String message;

    public DeAgreedFriendRequestMessage(String friendId, String message) {
        this.friendId = friendId;
        this.message = message;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("friendId", friendId).put("message", message).toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
