/*
 * Checks the application's start-up under Robolectric, which creates the manifest's application
 * before each test. In the process named after the package, the IM event singleton, the image
 * loader and the crash handler must be ready, and the current process name is picked from the
 * activity manager's list by this process's pid.
 */
package com.belmedor.jiaxin.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.belmedor.jiaxin.bean.RongCloudEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JXApplicationTest {

    /** 主进程(包名)里启动: IM 事件监听、图片加载、崩溃处理都已就绪 */
    @Test
    public void mainProcessSetsUpImImagesAndCrashHandler() {
        JXApplication app = (JXApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.belmedor.jiaxin", JXApplication.getCurProcessName(app));
        assertNotNull(RongCloudEvent.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        // assertSame requires the handler singleton itself, not merely an equal object, to be
        // installed as the default handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    /** 进程名按本进程 pid 取 */
    @Test
    public void processNameIsTakenByPid() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        // The foreign process comes first in the list, so taking the first entry would give
        // io.rong.push instead of the expected name.
        push.pid = Process.myPid() + 1;
        push.processName = "io.rong.push";
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.pid = Process.myPid();
        // Our pid gets a name other than the package, which shows the result is read from the list
        // and not taken from the package name.
        own.processName = "com.belmedor.jiaxin:remote";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(push, own));
        assertEquals("com.belmedor.jiaxin:remote", JXApplication.getCurProcessName(app));
    }
}
