/*
 * Runs setup once for each process the app starts. It initialises the RongIM messaging SDK in the
 * main package process and in the push process. The event listener and custom message types are
 * added only in the main process. It then configures the ImageLoader singleton that the list
 * adapters use and registers the crash handler. The current process name, found by matching the
 * pid against ActivityManager's running-process list, decides which messaging steps run. The
 * instance also holds the latest location for other components through its getter and setter.
 */
package com.belmedor.jiaxin.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.belmedor.jiaxin.bean.RongCloudEvent;
import com.belmedor.jiaxin.bean.rcmessage.ContactNotificationMessageProvider;
import com.belmedor.jiaxin.bean.rcmessage.DeAgreedFriendRequestMessage;
import com.belmedor.jiaxin.bean.rcmessage.DemoCommandNotificationMessage;
import com.belmedor.jiaxin.utils.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.rong.imkit.RongIM;

/**
 * Application
 */
public class JXApplication extends Application {
    private static final String TAG = JXApplication.class.getSimpleName();
    /**
     * Last location handed in through setLocation; it is null until then and is kept only in
     * memory.
     */
    private AMapLocation location;//定位信息

    @Override
    public void onCreate() {
        super.onCreate();
        initRC();
        initImageLoader(getApplicationContext());
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }

    /** Rong Cloud*/
    public void initRC() {
        /**
         * 融云SDK初始化及事件监听处理
         */
        //注意：ipc方式下，push进程名字为 io.rong.push  无ipc为应用包名
        if ("com.belmedor.jiaxin".equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            LogUtil.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~rc start init~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            // Reached in both the main and push processes. If getCurProcessName returns null,
            // neither name matches and the SDK is not initialised at all. Each call to
            // getCurProcessName scans the running-process list again.
            RongIM.init(this);
            if ("com.belmedor.jiaxin".equals(getCurProcessName(getApplicationContext()))) {
                // Only the main process sets up the event listener and registers the custom
                // message types and the contact notification template; the push process stops
                // after init.
                RongCloudEvent.init(this);//初始化事件监听
                try {
                    // 注册自定义消息类型
                    RongIM.registerMessageType(DemoCommandNotificationMessage.class);
                    RongIM.registerMessageType(DeAgreedFriendRequestMessage.class);
                    RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
                } catch (Exception e) {
                    // Any failure while registering is printed and swallowed, so start-up goes on
                    // without the custom types.
                    e.printStackTrace();
                }

            }
            LogUtil.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~rc end init~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
    }


    /**
     * init UIL Library
     *
     * @param context Context
     */
    public static void initImageLoader(Context context) {
        // Decoded images are bounded to 480x800 for the memory cache, with one size per image kept
        // in memory. Three download threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3.
        // Disk files are named by the MD5 of the URI. The memory cache is frequency-limited at 2 *
        // 1024 * 1024 = 2,097,152 bytes and the disk cache is 50 MiB. The task queue is LIFO, so
        // the newest request loads first. The downloader times out after 8 s on connect and 30 s
        // on read.
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration
                .Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)//单位为Byte
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 8 * 1000, 30 * 1000)); //connectTimeout (8s), readTimeout (30s)超时时间
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration.build());
    }


    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context
     * @return 返回进程的名字
     */
    public static String getCurProcessName(Context context) {
        // Pid of the calling process, matched against each entry ActivityManager reports.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                LogUtil.w(TAG, "进程 ： " + appProcess.processName);
                return appProcess.processName;
            }
        }
        // Returned when no running entry has this pid; callers compare with a literal's equals, so
        // null simply matches neither name.
        return null;
    }


    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }
}
