/*
 * Tracks open activities in a static list, so the whole app's screens can be finished at once. It
 * also keeps a static current Context. Activities register themselves with addAct and leave with
 * removeAct. killAllAct finishes every registered activity not yet destroyed.
 */
package com.belmedor.jiaxin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public class ActivityUtils {

    private static Context mCurContext;

    /**
     * Holds each activity at most once, because addAct checks contains before adding.
     */
    private static ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * 结束整个程序中的所有的Act
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void killAllAct() {
        // Finishes each listed activity but does not remove it. The list only shrinks when
        // removeAct is called. isDestroyed needs API 17, hence the TargetApi annotation.
        if (activities.size() != 0) {
            for (Activity act : activities) {
                if (!act.isDestroyed()) {
                    act.finish();
                }
            }
        }
    }

    /**
     * 往集合里添加act
     * @param act
     */
    public static void addAct(Activity act) {
        if (!activities.contains(act)) {
            activities.add(act);
        }
    }

    /**
     * 从集合里移除act
     * @param act
     */
    public static void removeAct(Activity act) {
        if (activities.contains(act)) {
            activities.remove(act);
        }
    }

    public static Context getmCurContext() {
        return mCurContext;
    }

    public static void setmCurContext(Context mCurContext) {
        ActivityUtils.mCurContext = mCurContext;
    }
}
