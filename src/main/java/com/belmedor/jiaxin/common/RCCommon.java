/*
 * Connects the RongCloud IM client with a given token. On success it registers the RongCloudEvent
 * listeners; a wrong token or a connection error is only logged, with no retry or token refresh.
 */
package com.belmedor.jiaxin.common;

import com.belmedor.jiaxin.bean.RongCloudEvent;
import com.belmedor.jiaxin.utils.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**  融云 相关
 */
public class RCCommon {


    private static final String TAG = RCCommon.class.getSimpleName();

    /**
     *  连接融云
     */
    public static void connectRC(String RC_TOKEN){
        RongIM.connect(RC_TOKEN, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                //Token 错误
                LogUtil.d(TAG, "RC Token 失效的状态处理，需要重新获取 Token");
            }

            // Listeners are registered only after a successful connection, and each successful
            // connect registers them again.
            @Override
            public void onSuccess(String userid) {
                //连接融云成功
                LogUtil.e(TAG, "——onSuccess—-" + userid);
                // 设置自定义事件监听
                RongCloudEvent.getInstance().setOtherListener();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //连接融云失败
                LogUtil.e(TAG, "--onError-- errorCode : "+ errorCode);
            }
        });
    }
}
