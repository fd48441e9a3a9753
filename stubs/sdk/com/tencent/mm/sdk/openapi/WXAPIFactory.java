// Stand-in for the WeChat share SDK (not available here): WeChat counts as installed, and sendReq keeps the
// request (getLastReq, for tests) and reports success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private static BaseReq sLastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sLastReq = req;
                return true;
            }
        };
    }

    public static BaseReq getLastReq() {
        return sLastReq;
    }
}
