/*
 * Drives the registration, onboarding and password-reset screens end to end under Robolectric
 * against TestHost's simulated server, asserting on toasts, dialogs, started screens, stored rows
 * and preferences. Each test starts from TestHost.reset with a fixed device id, so the IMEI saved
 * at sign-up is predictable. Screens are chained with TestHost.open, and pickers that return a
 * result go through pick, which builds the picker from the intent its caller just started, runs a
 * step on it and hands the result back. Verification codes are read from the server state through
 * vcode, so the tests type the exact code that was issued.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.belmedor.jiaxin.TestHost.PASSWORD;
import static com.belmedor.jiaxin.TestHost.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4–J6: 注册三步、注册后的引导、找回密码；以及注册各步的字段检查与错误验证码 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * Phone number used for new sign-ups; vcode looks up the issued code by this exact string.
     */
    private static final String NEW = "13900000009";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Fixes the telephony device id so registerInThreeSteps can check that this value is saved
        // under the imei preference.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000009");
    }

    @SuppressWarnings("unchecked")
    private static String vcode(String phone) throws Exception {
        // Reads the code the server issued for this phone from its vcodes map; it is null until
        // the get-code request has been handled, which is why callers wait with idleUntil first.
        return ((Map<String, String>) TestHost.serverState("vcodes")).get(phone);
    }

    /**
     * Presses the title bar's right button, which these tests use as each screen's submit or
     * confirm action.
     */
    private static void titleRight(Activity a) {
        a.findViewById(R.id.btn_titlebar_right).performClick();
    }

    /** 等列表出来，返回含该文字的第一行 */
    private static int row(AdapterView<?> list, String text) throws Exception {
        // The adapter is set asynchronously, so wait for it before scanning rows.
        TestHost.idleUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with no convertView and matched on any visible text in
            // it; the first match wins.
            if (TestHost.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void tap(Activity a, int listId, String text) throws Exception {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        int i = row(list, text);
        // The row index is passed as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * A step may throw, so it can itself call tap or a nested pick.
     */
    interface Step<T> {
        void on(T screen) throws Exception;
    }

    /** from 刚为结果打开的选择界面：在其上操作，关闭后把结果交回 from */
    private static <T extends Activity> void pick(Activity from, Class<T> screen, Step<T> step) throws Exception {
        // The click before pick must have started the picker, since the intent taken here is the
        // next one 'from' started.
        Intent request = TestHost.nextStarted(from);
        // The picker is built with that exact intent, so it sees whatever extras the caller put in
        // the request.
        T picker = Robolectric.buildActivity(screen, request).setup().get();
        step.on(picker);
        // Hands the picker's result back to 'from', matched to the original request.
        TestHost.returnResult(from, request, picker);
    }

    private static void pickIndustry(RegisterTwoActivity three) throws Exception {
        // Clicks the content row inside the industry include, which starts
        // IndustryOfRegisterActivity for a result.
        three.findViewById(R.id.include_industry).findViewById(R.id.lmn_content).performClick();
        pick(three, IndustryOfRegisterActivity.class, i -> {
            // The category tap comes first, then the sub-item; 软件 is the value later found in the
            // saved profile.
            tap(i, R.id.elv_content, "IT/互联网");
            tap(i, R.id.elv_content, "软件");
        });
    }

    /** J4: 手机号+验证码+密码；姓名、生日、性别；地区(定位预填，省市列表)、行业、公司、职位(服务端出错页时载入框关闭)；服务端建号，进入引导 */
    @Test
    public void registerInThreeSteps() throws Exception {
        LoginActivity login = TestHost.openLoginFromLauncher();
        login.findViewById(R.id.btn_register).performClick();
        RegisterOneActivity one = TestHost.open(login, RegisterOneActivity.class);
        // The agreement link must start the agreement screen before the form is filled in.
        one.findViewById(R.id.tv_protocal).performClick();
        TestHost.open(one, JiaXinAgreementActivity.class);
        ((EditText) one.findViewById(R.id.et_phonenum)).setText(NEW);
        one.findViewById(R.id.btn_getcode).performClick();
        // The get-code request is asynchronous; wait until the server holds a code for NEW.
        TestHost.idleUntil(() -> vcode(NEW) != null);
        TestHost.editTextOfBar(one, R.id.lmb_code).setText(vcode(NEW));
        TestHost.editTextOfBar(one, R.id.lmb_pwd).setText("abc12345");
        titleRight(one);

        RegisterTwo2Activity two = TestHost.open(one, RegisterTwo2Activity.class);
        TestHost.editTextOfBar(two, R.id.lmb_username).setText("孙立");
        two.findViewById(R.id.lmb_birthday).performClick();
        // The birthday row opens a DatePickerDialog, taken here as the latest dialog shown.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 2, 5) is saved as 1990-03-05 in the final
        // assertion.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        two.findViewById(R.id.lmb_gener).performClick();
        // The gender row starts SelectConditionActivity for a result; tapping 女 returns that
        // choice.
        pick(two, SelectConditionActivity.class, g -> tap(g, R.id.listview, "女"));
        titleRight(two);

        RegisterTwoActivity three = TestHost.open(two, RegisterTwoActivity.class);
        View region = three.findViewById(R.id.include_loc).findViewById(R.id.lmn_content);
        TextView city = (TextView) three.findViewById(R.id.include_loc).findViewById(R.id.lmb_right_text);
        // The region is prefilled from the location fix before anything is picked; 南京市 is the
        // location stub's default city.
        assertEquals("南京市", city.getText().toString());
        region.performClick();
        // Province and city are chosen through nested pickers; the city screen confirms with its
        // title-bar button, and the result comes back through both levels.
        pick(three, LocationOfRegisterActivity.class, l -> {
            tap(l, R.id.lv_content, "广东省");
            pick(l, SubLocationOfRegisterActivity.class, c -> {
                tap(c, R.id.lv_city, "深圳市");
                titleRight(c);
            });
        });
        assertEquals("深圳市", city.getText().toString());
        region.performClick();
        // Picking 天津 on the province list alone returns without a city step and replaces 深圳市, so
        // the saved profile shows 天津.
        pick(three, LocationOfRegisterActivity.class, l -> tap(l, R.id.lv_content, "天津"));
        pickIndustry(three);
        TestHost.editTextOfBar(three, R.id.include_company_name).setText("深圳云图科技");
        TestHost.editTextOfBar(three, R.id.include_post).setText("工程师");
        // With the server failing, submitting must still close the loading dialog; after serverUp
        // the same filled form is submitted again and succeeds.
        TestHost.serverBroken();
        titleRight(three);
        TestHost.dialogCloses();
        TestHost.serverUp();
        titleRight(three);

        TestHost.open(three, RecommendInterestActivity.class);
        // Finishing sign-up closes the login screen and all three registration screens.
        assertTrue(login.isFinishing() && one.isFinishing() && two.isFinishing() && three.isFinishing());
        Self self = SelfDao.getInstance(app).findByPhone(NEW);
        // u10008 is the uid expected for the first account created after TestHost.reset.
        assertEquals("u10008 孙立 1990-03-05 女 天津市 天津 软件 深圳云图科技 工程师", self.getUid() + " " + self.getUsername()
                + " " + self.getBirthday() + " " + self.getGender() + " " + self.getLocation() + " " + self.getIndustry()
                + " " + self.getCompany() + " " + self.getJob_position());
        // Sign-up also stores the uid, the device id set in setUp, and a rc_token formed as im-
        // plus the uid.
        assertEquals("u10008 860000000000009 im-u10008", PreferencesUtils.getString(app, "jx_uid") + " "
                + PreferencesUtils.getString(app, "imei") + " " + PreferencesUtils.getString(app, "rc_token"));
    }

    /** J5: 关注推荐用户(计数、断网时载入框关闭、关注到服务端)；读手机与 SIM 联系人，关注站内用户、邀请站外的人；完成进主界面 */
    @Test
    @SuppressWarnings("unchecked")
    public void onboardingFollowsRecommendedUsersAndContacts() throws Exception {
        // Phone-book and SIM contacts are name/number pairs; the numbers carry spaces and a
        // country prefix, and the invite check below expects the +86 number exactly as written
        // here.
        TestHost.contacts(new String[]{"王总", "138 0000 0003", "老同学", "+86 139-0000-1234"}, // 手机通讯录
                new String[]{"李娜", "13800000002"}); // SIM 卡
        // Logs in as user u10007, the follower in the follow keys checked below.
        TestHost.loginFromLauncher("13800000007", PASSWORD);
        // Live view of the server's follow set, with entries written as follower>followee.
        Set<String> follows = (Set<String>) TestHost.serverState("follows");
        RecommendInterestActivity recommend = Robolectric.buildActivity(RecommendInterestActivity.class).setup().get();
        TextView followAll = (TextView) recommend.findViewById(R.id.btn_interest);
        // Each tap toggles a recommended user and the button counts the selection out of five, so
        // tapping 王强 twice leaves only 李娜 selected.
        tap(recommend, R.id.lv_partner, "李娜");
        tap(recommend, R.id.lv_partner, "王强");
        assertEquals("一键关注(2/5)", followAll.getText().toString());
        tap(recommend, R.id.lv_partner, "王强");
        assertEquals("一键关注(1/5)", followAll.getText().toString());
        // With the server down, follow-all fails and its loading dialog must close; the retry with
        // the server up follows the selection and moves on.
        TestHost.serverDown();
        followAll.performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        followAll.performClick();
        ExpandBusinessCirActivity expand = TestHost.open(recommend, ExpandBusinessCirActivity.class);
        // 李娜 (u10002) is now followed and u10003 is not yet, so the contact add below is what
        // follows it.
        assertTrue(follows.contains("u10007>u10002") && !follows.contains("u10007>u10003"));

        expand.findViewById(R.id.btn_interest).performClick();
        AddContactsActivity add = TestHost.open(expand, AddContactsActivity.class);
        ListView list = (ListView) add.findViewById(R.id.lv_contacts);
        // Waits for the contacts list to load.
        row(list, "王总");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TestHost.visibleTexts(list.getAdapter().getView(i, null, list), rows);
        }
        // Rows go: a count header, in-app users with 添加, a second header, then out-of-app contacts
        // with 邀请; positions 1 and 4 used below rely on this order.
        assertEquals("2位好友可添加 | 王总 | 添加 | 李娜 | 添加 | 1位好友可邀请 | 老同学 | 邀请 | ", rows.toString());
        // Row 1 is 王总; adding it must follow u10003, and the row, inflated again, must show its
        // checked mark.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_add).performClick();
        TestHost.idleUntil(() -> follows.contains("u10007>u10003")
                && list.getAdapter().getView(1, null, list).findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE);
        // Row 4 is 老同学; inviting must send one invite carrying the phone-book number as written.
        list.getAdapter().getView(4, null, list).findViewById(R.id.btn_invite).performClick();
        TestHost.idleUntil(() -> ((List<String[]>) TestHost.serverState("invites")).size() == 1);
        assertEquals("+86 139-0000-1234", ((List<String[]>) TestHost.serverState("invites")).get(0)[1]);
        titleRight(add);
        TestHost.open(add, MainActivity.class);
    }

    /** J6: 用验证码重置密码（两次密码不一致被拒、断网后表单仍可改），以新密码登录进主界面；旧密码不再能登录 */
    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity login = TestHost.openLoginFromLauncher();
        login.findViewById(R.id.btn_problem).performClick();
        ForgetPasswordActivity forget = TestHost.open(login, ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.et_phonenum)).setText(PHONE);
        forget.findViewById(R.id.btn_getcode).performClick();
        TestHost.idleUntil(() -> vcode(PHONE) != null);
        TestHost.editTextOfBar(forget, R.id.lmb_code).setText(vcode(PHONE));
        TestHost.editTextOfBar(forget, R.id.lmb_pwd).setText("newpass88");
        // The confirmation differs from the new password by one digit, so the screen must reject
        // it.
        TestHost.editTextOfBar(forget, R.id.lmb_pwd2).setText("newpass89");
        forget.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("两次输入的密码不一致");
        // The rejection happens before any request: no loading dialog stays up and the screen
        // stays open.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !forget.isFinishing());
        TestHost.editTextOfBar(forget, R.id.lmb_pwd2).setText("newpass88");
        // With the server down, the request fails, its dialog must close and the form stays usable
        // for the retry.
        TestHost.serverDown();
        forget.findViewById(R.id.btn_sure).performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        forget.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("密码重置成功");
        TestHost.open(forget, MainActivity.class);
        // The new password replaces the saved one.
        assertEquals("newpass88", PreferencesUtils.getString(app, "user_password"));

        // A fresh login screen with only the old PASSWORD typed must be refused.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestHost.toastShows("账号或密码错误");
    }

    /** 注册各步的空字段与手机号检查；未同意协议不能注册；错误验证码被服务端拒绝；定位到的当前位置可确定 */
    @Test
    public void registerStepsCheckTheirFields() throws Exception {
        RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
        EditText phone = (EditText) one.findViewById(R.id.et_phonenum);
        // Each submit below fails on the next missing or wrong field in turn: phone, code,
        // password, agreement, then the server's code check.
        titleRight(one);
        TestHost.toastShows("手机号不能为空");
        // A 7-digit number fails the format check before any code is requested.
        phone.setText("1390000");
        one.findViewById(R.id.btn_getcode).performClick();
        TestHost.toastShows("请输入正确的手机号");
        phone.setText(NEW);
        titleRight(one);
        TestHost.toastShows("验证码不能为空");
        one.findViewById(R.id.btn_getcode).performClick();
        TestHost.idleUntil(() -> vcode(NEW) != null);
        // Enters a code guaranteed to differ from the issued one.
        TestHost.editTextOfBar(one, R.id.lmb_code).setText(vcode(NEW).equals("000000") ? "000001" : "000000");
        titleRight(one);
        TestHost.toastShows("密码不能为空");
        TestHost.editTextOfBar(one, R.id.lmb_pwd).setText("abc12345");
        // The agreement box starts checked: the first click unchecks it and the second restores
        // it.
        one.findViewById(R.id.cb_protocol).performClick();
        titleRight(one);
        TestHost.toastShows("请先阅读并同意《加信用户协议》");
        one.findViewById(R.id.cb_protocol).performClick();
        titleRight(one);
        TestHost.toastShows("验证码错误");
        // None of the refused submits started another screen.
        assertNull(shadowOf(one).getNextStartedActivity());

        RegisterTwo2Activity two = Robolectric.buildActivity(RegisterTwo2Activity.class).setup().get();
        titleRight(two);
        TestHost.toastShows("请完善所有信息");
        // Clears the recorded toasts so the next check needs a new toast with the same text, not
        // the one already shown.
        ShadowToast.reset();
        // A name alone is not enough; birthday and gender are still required.
        TestHost.editTextOfBar(two, R.id.lmb_username).setText("孙立");
        titleRight(two);
        TestHost.toastShows("请完善所有信息");
        assertNull(shadowOf(two).getNextStartedActivity());

        RegisterTwoActivity three = Robolectric.buildActivity(RegisterTwoActivity.class).setup().get();
        // The third step checks industry, then company name, then position, in that order.
        titleRight(three);
        TestHost.toastShows("请选择行业信息");
        pickIndustry(three);
        titleRight(three);
        TestHost.toastShows("公司名称不可为空");
        TestHost.editTextOfBar(three, R.id.include_company_name).setText("深圳云图科技");
        titleRight(three);
        TestHost.toastShows("职位信息不可为空");
        assertNull(shadowOf(three).getNextStartedActivity());

        LocationOfRegisterActivity loc = Robolectric.buildActivity(LocationOfRegisterActivity.class).setup().get();
        // Opened on its own, the location list offers the current fix's city; choosing it and
        // confirming returns the province and city from the location stub's defaults.
        TestHost.clickRow((ListView) loc.findViewById(R.id.lv_content), "南京市");
        titleRight(loc);
        assertTrue(loc.isFinishing());
        assertEquals("江苏省 南京市", shadowOf(loc).getResultIntent().getStringExtra("select_loc_province") + " "
                + shadowOf(loc).getResultIntent().getStringExtra("select_loc"));
    }
}
