/*
 * Sends POST requests through one static AsyncHttpClient shared by all callers. post prepends
 * AppConfig.BASE_URL to the given path, so callers pass only the part after the host.
 */
package com.belmedor.jiaxin.utils;

import android.content.Context;

import com.belmedor.jiaxin.config.AppConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * 网络请求统一入口
 */
public class AsyncHttpUtilClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            ResponseHandlerInterface responseHandler) {
        client.post(context, AppConfig.BASE_URL + url, entity, contentType, responseHandler);
    }
}
