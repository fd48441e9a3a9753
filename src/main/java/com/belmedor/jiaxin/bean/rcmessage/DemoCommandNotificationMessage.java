package com.belmedor.jiaxin.bean.rcmessage;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义命令通知消息
 */
public class DemoCommandNotificationMessage extends MessageContent {

    private String name;
    private String data;

    public DemoCommandNotificationMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("name", name).put("data", data).toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
