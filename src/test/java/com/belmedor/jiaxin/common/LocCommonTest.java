/*
 * Checks that LocCommon stores a location fix on JXApplication and posts it as a GDLocEvent, that
 * stopLocation ends further fixes, and that a fix with latitude 0 is dropped. The test registers
 * itself on the default EventBus and collects the events in a list, and steers the latitude
 * through the amap.location.latitude system property.
 */
package com.belmedor.jiaxin.common;

import android.os.Looper;

import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.event.GDLocEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocCommonTest {

    private final List<GDLocEvent> events = new ArrayList<>();

    /**
     * EventBus finds this subscriber by its onEventMainThread name and delivers on the main
     * looper, so events arrive only once that looper is run.
     */
    public void onEventMainThread(GDLocEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default EventBus and the system properties outlive the test, so both are reset for
        // the next one.
        EventBus.getDefault().unregister(this);
        System.clearProperty("amap.location.latitude");
    }

    /** 定位结果存到 JXApplication 并发 GDLocEvent; 纬度为 0 的不存不发; stopLocation 后不再收 */
    @Test
    public void fixIsKeptOnTheApplicationAndPosted() {
        JXApplication app = (JXApplication) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        LocCommon loc = LocCommon.getInstance(app);
        loc.setApplication(app);
        loc.handleLoc();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(32.0418, events.get(0).latitude, 1e-9);
        assertEquals(118.7788, events.get(0).longitude, 1e-9);
        assertEquals("江苏省南京市玄武区中山路18号", events.get(0).address);
        assertEquals(32.0418, app.getLocation().getLatitude(), 1e-9);
        assertEquals("南京市", app.getLocation().getCity());

        loc.stopLocation();
        System.setProperty("amap.location.latitude", "31.5");
        // Six seconds of main-looper time with a new latitude would show any further fix as a
        // second event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, events.size());

        System.setProperty("amap.location.latitude", "0");
        loc.handleLoc();
        shadowOf(Looper.getMainLooper()).idle();
        loc.stopLocation();
        assertEquals(1, events.size());
        // The zero-latitude fix left the stored location at 32.0418.
        assertEquals(32.0418, app.getLocation().getLatitude(), 1e-9);
    }
}
