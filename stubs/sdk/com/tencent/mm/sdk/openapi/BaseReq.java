// Stand-in for the WeChat share SDK (not available here): base of a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
