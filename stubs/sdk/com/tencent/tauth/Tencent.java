// Stand-in for the QQ share SDK (not available here): a share keeps its parameters (getLastParams /
// getLastTarget, for tests) and reports success to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    private static Bundle sLastParams;
    private static String sLastTarget;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        sLastTarget = target;
        sLastParams = params;
        listener.onComplete(new JSONObject());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static Bundle getLastParams() {
        return sLastParams;
    }

    public static String getLastTarget() {
        return sLastTarget;
    }
}
