/*
 * Robolectric tests for the first-run guide, automatic login at launch, manual login, and the
 * launcher's branches on a stored account. Each test drives real activities through TestHost
 * helpers and then checks preferences, local DAO rows and the IM client's current user. The tests
 * depend on order: stored preferences and TestHost.serverDown/serverUp/serverBroken are set before
 * the click or launch they are meant to steer. setUp calls TestHost.reset before every test.
 */
package com.belmedor.jiaxin.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.db.AddressActDao;
import com.belmedor.jiaxin.db.AddressGroupDao;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.service.LoadDataService;
import com.belmedor.jiaxin.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import io.rong.imlib.RongIMClient;

import static com.belmedor.jiaxin.TestHost.PASSWORD;
import static com.belmedor.jiaxin.TestHost.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J3: 首次启动引导、启动时自动登录、登录；以及启动页的分支 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One application context is shared by all PreferencesUtils and DAO lookups, so the test reads
     * the same store the activities write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each test writes preferences, local tables and server
        // state.
        TestHost.reset();
    }

    /** J1: 引导四页(圆点跟随)，点最后一页到登录；下次启动跳过引导，无账号时直接登录页 */
    @Test
    public void firstRunWalksTheGuideOnce() throws Exception {
        SplashActivity splash = TestHost.open(TestHost.launch(), SplashActivity.class);
        // After the first launch the flag is already false, so the guide shows only once; the
        // launch on the last line of this test depends on that.
        assertFalse(PreferencesUtils.getBoolean(app, "show_splash", true));
        ViewPager pager = (ViewPager) splash.findViewById(R.id.vp_content);
        ViewGroup dots = (ViewGroup) splash.findViewById(R.id.ll_content);
        // The page count and the dot count must match, because clicking dot i selects page i.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // Clicking the last dot must move the pager to page 3 and move the selected state from dot
        // 0 to dot 3.
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Clicks only children that have a listener, so the test does not depend on which pager
        // child holds the enter button; that click is expected to open LoginActivity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        TestHost.open(splash, LoginActivity.class);
        // A second launch skips the guide and, with no stored account, goes straight to the login
        // page.
        TestHost.open(TestHost.launch(), LoginActivity.class);
    }

    /** J2: 存有账号时启动即登录，取 IM token、连 IM，服务把通讯录(活动、群组、伙伴)写入本地表，进主界面 */
    @Test
    public void returningUserIsLoggedInOnStart() throws Exception {
        TestHost.loginFromLauncher(PHONE, PASSWORD);
        assertEquals("im-u10001", PreferencesUtils.getString(app, "rc_token"));
        assertEquals("u10001", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("张伟", SelfDao.getInstance(app).findByPhone(PHONE).getUsername());
        // Robolectric records the service that login started but does not run it, so the test
        // builds and starts LoadDataService itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LoadDataService.class.getName(), service.getComponent().getClassName());
        // Flags are 0 and the start id is 1, as for a first start.
        Robolectric.buildService(LoadDataService.class, service).create().startCommand(0, 1);
        final Set<String> book = new TreeSet<>();
        // Polls until the three address-book tables hold six entries in total. The set is cleared
        // on each poll so rows from an earlier partial pass are not counted twice.
        TestHost.idleUntil(() -> {
            book.clear();
            // The "a" and "g" prefixes keep activity and group ids apart from partner uids; the
            // TreeSet sorts them as a, then g, then u, which gives a fixed toString.
            for (AddressAct a : AddressActDao.getInstance(app).findAll()) book.add("a" + a.getAid());
            for (AddressGroup g : AddressGroupDao.getInstance(app).findAll()) book.add("g" + g.getGid());
            for (AddressPartner p : AddressPartnerDao.getInstance(app).findAll()) book.add(p.getUid());
            return book.size() == 6;
        });
        // One activity, two groups and three partners.
        assertEquals("[a80001, g20001, g20004, u10002, u10003, u10004]", book.toString());
    }

    /** J3: 空字段提示；错误密码显示服务端错误；断网时载入框关闭；正确后进主界面，写入偏好和本地 Self */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        LoginActivity login = TestHost.openLoginFromLauncher();
        EditText phone = (EditText) login.findViewById(R.id.et_username);
        EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
        // With both fields empty, the click must only show the toast.
        login.findViewById(R.id.btn_login).performClick();
        TestHost.toastShows("账号密码不可为空");
        phone.setText(PHONE);
        pwd.setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        TestHost.toastShows("账号或密码错误");
        // A password the server rejects must not leave a session token in preferences.
        assertNull(PreferencesUtils.getString(app, "jx_token"));
        pwd.setText(PASSWORD);
        // With the server down, the loading dialog must still close after the failed request.
        TestHost.serverDown();
        login.findViewById(R.id.btn_login).performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        login.findViewById(R.id.btn_login).performClick();
        TestHost.open(login, MainActivity.class);
        // Five stored values are joined with spaces; jx_jid is stored as a long, not a string.
        assertEquals("u10001 100001 张伟 13800000001 123456", PreferencesUtils.getString(app, "jx_uid") + " "
                + PreferencesUtils.getLong(app, "jx_jid") + " " + PreferencesUtils.getString(app, "user_name") + " "
                + PreferencesUtils.getString(app, "user_phone_num") + " " + PreferencesUtils.getString(app, "user_password"));
        // The session token in preferences must match the token on the local Self row for the same
        // phone.
        assertEquals(PreferencesUtils.getString(app, "jx_token"), SelfDao.getInstance(app).findByPhone(PHONE).getToken());
        assertEquals("im-u10001", PreferencesUtils.getString(app, "rc_token"));
    }

    /** 启动页：服务端拒绝存着的密码则到登录页(带服务端错误、预填账号)；已有 IM token 不再取；服务端出错页时到登录页；离线直接进主界面 */
    @Test
    public void launcherBranchesOnStoredAccount() throws Exception {
        // A stored wrong password makes the launcher land on the login page, showing the server's
        // error and with both fields prefilled.
        PreferencesUtils.putString(app, "user_phone_num", PHONE);
        PreferencesUtils.putString(app, "user_password", "654321");
        LoginActivity login = TestHost.openLoginFromLauncher();
        TestHost.toastShows("账号或密码错误");
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals("654321", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());

        // A stored IM token is used as it is rather than fetched again, so the connected IM user
        // follows this token (u10002), not the logged-in account (u10001).
        PreferencesUtils.putString(app, "rc_token", "im-u10002");
        TestHost.loginFromLauncher(PHONE, PASSWORD);
        assertEquals("u10002", RongIMClient.getInstance().getCurrentUserId());

        // When the server answers with an error page, the launcher opens the login page.
        TestHost.serverBroken();
        TestHost.open(TestHost.launch(), LoginActivity.class);

        // With IM disconnected and no active network, the launcher goes straight to MainActivity
        // without connecting, so the current IM user stays null.
        RongIMClient.getInstance().disconnect();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestHost.open(TestHost.launch(), MainActivity.class);
        assertNull(RongIMClient.getInstance().getCurrentUserId());
    }
}
