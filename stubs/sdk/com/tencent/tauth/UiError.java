// Stand-in for the QQ share SDK (not available here): a share error.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}
