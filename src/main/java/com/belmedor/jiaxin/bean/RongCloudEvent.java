/*
 * Keeps one process-wide listener for incoming RongIM messages: init creates the instance,
 * getInstance returns it, and setOtherListener registers it with the RongIM client.
 */
package com.belmedor.jiaxin.bean;

import android.content.Context;

import com.belmedor.jiaxin.utils.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云事件监听
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener {

    private static final String TAG = RongCloudEvent.class.getSimpleName();
    private static RongCloudEvent mRongCloudInstance;

    /**
     * 初始化, 主进程调用一次
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            mRongCloudInstance = new RongCloudEvent();
        }
    }

    /**
     * Returns null until init has run.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 连接成功后设置消息监听
     */
    public void setOtherListener() {
        RongIM.getInstance().getRongIMClient().setOnReceiveMessageListener(this);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Logs only the sender id, then returns false for every message.
        LogUtil.i(TAG, "收到消息 : " + message.getSenderUserId());
        return false;
    }
}
