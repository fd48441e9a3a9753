/*
 * Singleton that wraps the AMap location manager. handleLoc starts periodic location requests with
 * this object as the listener and arms a 20-second check that stops locating if no callback has
 * arrived. Each non-null callback is kept as aMapLocation; fixes with nonzero latitude and
 * longitude are also stored in JXApplication and posted as a GDLocEvent on the default EventBus.
 * setApplication must be called before the first callback, because onLocationChanged uses
 * mApplication directly. stopLocation removes the listener and destroys the manager.
 */
package com.belmedor.jiaxin.common;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.event.GDLocEvent;
import com.belmedor.jiaxin.utils.LogUtil;

import de.greenrobot.event.EventBus;

/** 高德地图定位类
 */
public class LocCommon implements AMapLocationListener {

    /**
     * Not referenced anywhere else in this class.
     */
    public static final int RESULT_LOC = 9001 ;

    private static LocCommon mInstance ;

    private static final String TAG = LocCommon.class.getSimpleName();

    private final Context mContext;
    /**
     * aMap 高德定位对象
     */
    private LocationManagerProxy aMapLocManager = null;

    private AMapLocation aMapLocation;

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the singleton; the timeout runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**  设置定位间隔时间(秒)
     */
    private int loc_second = 5;

    /**
     * 全局变量对象
     */
    private JXApplication mApplication;

    private LocCommon(Context context) {
        mContext = context;
    }

    /**
     * The check is not synchronized. Only the first caller's context is kept, and later contexts
     * are ignored.
     */
    public static LocCommon getInstance(Context context){
        if (mInstance == null){
            mInstance = new LocCommon(context);
        }
        return mInstance;
    }

    public void setApplication(JXApplication application) {
        mApplication = application;
    }

    /**
     * 获取位置信息
     */
    public void handleLoc(){
        //initialize location client
        aMapLocManager = LocationManagerProxy.getInstance(mContext);

        /**  requestLocationData
         *   loc_second * 1000 : 定位周期(单位:毫秒)
         *   10 : 监听位置变化的最小距离(单位:米)
           */
        aMapLocManager.requestLocationData("lbs", loc_second * 1000, 10, this);

        //stop locating if no location arrives within 20 seconds
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // aMapLocation is set by any non-null callback, even one with zero coordinates,
                // and it is never cleared. Once one callback has arrived, later timeout checks no
                // longer stop locating.
                if (aMapLocation == null) {
                    LogUtil.w(TAG, "12ms内未定位成功,自动停止定位");
                    stopLocation();
                }
            }
        }, 20 * 1000);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null ) {
            aMapLocation = location;//判断超时机制
            // A latitude or longitude of exactly 0 counts as no usable fix, so it is neither
            // stored nor posted.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0){
                mApplication.setLocation(location);
                EventBus.getDefault().post(new GDLocEvent(location.getLatitude(), location.getLongitude(),location.getAddress()));
            }
        }
    }

    /**
     * The plain Android Location overload is ignored; only the AMapLocation overload is handled.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * 停止定位并释放资源
     */
    public void stopLocation() {
        // After a stop the manager is null, so a second call skips removeUpdates and destroy.
        if (aMapLocManager != null) {
            //remove location callback interface
            aMapLocManager.removeUpdates(LocCommon.this);
            //destroy location resources
            aMapLocManager.destroy();
        }
        // Clearing the reference lets handleLoc fetch a new manager the next time it starts.
        aMapLocManager = null;
    }

}
