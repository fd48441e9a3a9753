package com.belmedor.jiaxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.MainActivity;
import com.belmedor.jiaxin.view.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import jiaxin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does for the tests and the start: the backend replacement on loopback at the
 * port of AppConfig.BASE_URL, the screens under Robolectric.
 */
public final class TestHost {

    /** Seed account of the backend replacement (stubs/server-data). */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private static final String[] SINGLETONS = {"com.belmedor.jiaxin.db.DatabaseHelper",
            "com.belmedor.jiaxin.db.SelfDao", "com.belmedor.jiaxin.db.PartnerDao",
            "com.belmedor.jiaxin.db.PartnerInfoDao", "com.belmedor.jiaxin.db.PartnerCirEntryDao",
            "com.belmedor.jiaxin.db.AddressActDao", "com.belmedor.jiaxin.db.AddressGroupDao",
            "com.belmedor.jiaxin.db.AddressPartnerDao", "com.belmedor.jiaxin.db.AroundActDao",
            "com.belmedor.jiaxin.db.BusinessCirEntryDao", "com.belmedor.jiaxin.db.GroupDao",
            "com.belmedor.jiaxin.db.GroupInfoDao", "com.belmedor.jiaxin.db.HistoryInfoDao",
            "com.belmedor.jiaxin.common.LocCommon", "io.rong.imlib.RongIMClient", "io.rong.imkit.RongIM",
            "de.greenrobot.event.EventBus"};

    private TestHost() {
    }

    /** Starts the backend replacement afresh from its seed and forgets the app's singletons of the last test. */
    public static void reset() throws Exception {
        BackendServer.start(18080);
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the activity starts another screen, and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until the activity starts the given screen, and returns it set up. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Logs in from the launcher with stored credentials, as a returning user does, and returns the main screen. */
    public static MainActivity loginFromLauncher(String phone, String password) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putBoolean(context, "show_splash", false);
        PreferencesUtils.putString(context, "user_phone_num", phone);
        PreferencesUtils.putString(context, "user_password", password);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return open(welcome, MainActivity.class);
    }

    /** Waits until a toast with the given text shows. */
    public static void toastShows(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
