/*
 * Drives the profile area of the app through its real screens under Robolectric: each test logs in
 * through the login screen, switches to the person tab, then clicks through the profile, settings,
 * password, about and logout screens. Outcomes are checked in three places: the local Self row
 * read through SelfDao, JSON replies fetched straight from the backend over HttpURLConnection, and
 * the text shown on screens. Screens started for a result are built by hand from the captured
 * Intent, and their results are handed back explicitly, so each picker hop is visible in the test.
 * EventBus subscriber exceptions are collected in a list so a test can require that none happened.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.fragment.PersonFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24, J25, J27–J30: 我的页、个人资料、设置、密码、关于、退出, 经真实界面与后端替代服务 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Main screen reached after login in setUp; tests open the profile and settings from it and
     * read its shadow to check which activity it started.
     */
    private MainActivity main;
    /**
     * Root view of PersonFragment, kept for the whole test so later assertions can see whether
     * update events reached the person tab while other screens were in front.
     */
    private View person;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // 从启动页进登录页手动登录一次(写下 jx_uid、jx_jid 等), 如用户初次登录
        LoginActivity login = TestHost.openLoginFromLauncher();
        ((EditText) login.findViewById(R.id.et_username)).setText(TestHost.PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(TestHost.PASSWORD);
        // A manual login click; the MainActivity opened afterwards comes from this login screen.
        login.findViewById(R.id.btn_login).performClick();
        main = TestHost.open(login, MainActivity.class);
        main.findViewById(R.id.tab_btn_person).performClick();
        // The condition is already true, so this only lets TestHost's idle step run once after the
        // tab click, before the fragment view is read.
        TestHost.idleUntil(() -> true);
        person = TestHost.fragment(main, PersonFragment.class).getView();
    }

    /** J24: 我的页显示本人头像、姓名、加信号和积分, 头像可全屏查看 */
    @Test
    public void meTabShowsSelfAndThePortraitFullScreen() throws Exception {
        // Visible texts are joined with " | " after each item, which is why the expected string
        // ends with a separator; passing the whole text as the message shows it on failure.
        String texts = TestHost.visibleTexts(person);
        assertTrue(texts, texts.contains("张伟 | 加信号: 100001 | 320 | "));
        person.findViewById(R.id.riv_head).performClick();
        ImgDetailsActivity img = TestHost.open(main, ImgDetailsActivity.class);
        // The full-screen viewer gets a one-element list under "img_path": the base URL plus the
        // portrait's server path.
        assertEquals(Collections.singletonList(AppConfig.BASE_URL + "/img/s/4a90d9.png"),
                img.getIntent().getStringArrayListExtra("img_path"));
        assertEquals("1 / 1", text(img, R.id.tv_photo_id));
    }

    /** J25 头像: 拍照或相册, 剪裁, 上传, /user/portrait/update; 本地行与我的页随 HEAD 事件更新 */
    @Test
    public void portraitFromCameraAndAlbumIsCroppedAndUploaded() throws Exception {
        // The album pass later uses this file; the media store is mounted with its path so the
        // folder list can find it.
        File photo = new File(AppConfig.IMG_PATH, "a.jpg");
        TestHost.mountMediaStore(photo.getPath());
        PersonalProfileActivity profile = openProfile();
        sheetItem(profile, "拍照");
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output file in EXTRA_OUTPUT; the test writes a JPEG there
        // itself and answers RESULT_OK with null data, because the photo arrives through that file
        // rather than the result.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestHost.writeJpeg(new File(shot.getPath()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // Only after the capture result does the profile start a crop request, and it must point
        // at the same Uri.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot, crop.getData());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped());
        // The first uploaded URL is kept so the album pass can require a different one.
        String first = portraitSaved(null);
        // The captured file is deleted once the crop result is handled.
        assertFalse(new File(shot.getPath()).exists());

        // 相册: 文件夹 -> 照片 -> 剪裁, 剪裁结果经两层页面交回个人资料页
        TestHost.writeJpeg(photo);
        sheetItem(profile, "从相册选取");
        Intent albumReq = TestHost.nextStarted(profile);
        final PhotoFoldersActivity folders = Robolectric.buildActivity(PhotoFoldersActivity.class, albumReq).setup().get();
        // The folder adapter is set after setup, so clicking item 0 before it exists would hit
        // nothing.
        TestHost.idleUntil(() -> ((AdapterView<?>) folders.findViewById(R.id.lv_folder)).getAdapter() != null);
        ((AdapterView<?>) folders.findViewById(R.id.lv_folder)).performItemClick(null, 0, 0);
        Intent photosReq = TestHost.nextStarted(folders);
        PickUpPhotosActivity photos = Robolectric.buildActivity(PickUpPhotosActivity.class, photosReq).setup().get();
        ((AdapterView<?>) photos.findViewById(R.id.gv_photo)).performItemClick(null, 0, 0);
        crop = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals("file://" + photo.getPath(), crop.getDataString());
        shadowOf(photos).receiveResult(crop, Activity.RESULT_OK, cropped());
        // Results go back innermost first: photos to folders, then folders to profile; the profile
        // only sees the crop once both hops have happened.
        TestHost.returnResult(folders, photosReq, photos);
        TestHost.returnResult(profile, albumReq, folders);
        portraitSaved(first);
    }

    /** J25 职场/个人描述/基本信息(含带 +86 与空格的新联系号码): 各自送到服务器, 写入本地行, 并经各自的 UpdateInfoEvent 重绘资料页与我的页 */
    @Test
    public void eachProfileSectionReachesServerSelfRowAndProfile() throws Exception {
        final PersonalProfileActivity profile = openProfile();
        // 职场信息: 地区(热门城市 天津) 与 行业 由选择页返回
        profile.findViewById(R.id.ll_postinfo).performClick();
        PostInfoActivity post = TestHost.open(profile, PostInfoActivity.class);
        // The name bar starts filled with the current name, which is then replaced.
        assertEquals("张伟", TestHost.editTextOfBar(post, R.id.name_view).getText().toString());
        TestHost.editTextOfBar(post, R.id.name_view).setText("张伟强");
        post.findViewById(R.id.loc_view).findViewById(R.id.lmn_content).performClick();
        Intent locReq = TestHost.nextStarted(post);
        final LocationOfRegisterActivity loc = Robolectric.buildActivity(LocationOfRegisterActivity.class, locReq).setup().get();
        TestHost.idleUntil(() -> ((AdapterView<?>) loc.findViewById(R.id.lv_content)).getAdapter() != null);
        ((AdapterView<?>) loc.findViewById(R.id.lv_content)).performItemClick(null, 8, 8);
        TestHost.returnResult(post, locReq, loc);
        post.findViewById(R.id.industry_view).findViewById(R.id.lmn_content).performClick();
        Intent indReq = TestHost.nextStarted(post);
        IndustryOfRegisterActivity ind = Robolectric.buildActivity(IndustryOfRegisterActivity.class, indReq).setup().get();
        ExpandableListView groups = (ExpandableListView) ind.findViewById(R.id.elv_content);
        // ExpandableListView flat positions count group headers, so with group 0 expanded,
        // position 2 is that group's second child.
        groups.expandGroup(0);
        groups.performItemClick(null, 2, 0);
        TestHost.returnResult(post, indReq, ind);
        TestHost.editTextOfBar(post, R.id.company_view).setText("天津海河贸易有限公司");
        TestHost.editTextOfBar(post, R.id.post_view).setText("总经理");
        post.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("职场信息已保存");
        // A fresh login is used only to read the server's current profile from the reply's "data".
        JSONObject me = login(TestHost.PHONE, TestHost.PASSWORD).getJSONObject("data");
        // Five fields joined with "|" so one assertion shows every value at once.
        assertEquals("张伟强|天津市 天津|软件|天津海河贸易有限公司|总经理", me.getString("username") + "|" + me.getString("location")
                + "|" + me.getString("industry") + "|" + me.getString("company") + "|" + me.getString("job_position"));
        assertEquals("天津市 天津", self().getLocation());
        assertEquals("天津市 天津", text(profile, R.id.tv_loc));
        // The new name reaches the person tab too, not only the profile screen.
        assertEquals("张伟强", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());

        // 个人描述: 删一个旧标签, 加一个新标签
        profile.findViewById(R.id.ll_person_describe).performClick();
        PersonDescribeActivity des = TestHost.open(profile, PersonDescribeActivity.class);
        View labels = des.findViewById(R.id.fl_labels);
        // The label layout starts with three labels.
        assertEquals("产品 | 互联网 | 创业 | ", TestHost.visibleTexts(labels));
        ((TextView) des.findViewById(R.id.tv_describe)).setText("专注跨境贸易");
        EditText label = (EditText) des.findViewById(R.id.et_label);
        label.setText("外贸");
        // IME_ACTION_DONE adds the typed label to the end of the list.
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // findViewById returns the first delete button in the layout, so the first label is
        // removed; the expected tags keep the other two and add the new one.
        labels.findViewById(R.id.ib_delete).performClick();
        des.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("个人描述已保存");
        me = login(TestHost.PHONE, TestHost.PASSWORD).getJSONObject("data");
        assertEquals("专注跨境贸易", me.getString("intro"));
        // Tags travel as a JSON array string, and the local row stores that exact string.
        assertEquals("[\"互联网\",\"创业\",\"外贸\"]", me.getJSONArray("tags").toString());
        assertEquals(me.getJSONArray("tags").toString(), self().getTags());
        assertEquals("专注跨境贸易", text(profile, R.id.tv_personal_dis));
        // Two kept labels plus the new one give three child views on the profile screen.
        assertEquals(3, ((android.view.ViewGroup) profile.findViewById(R.id.fl_labels)).getChildCount());

        // 基本信息: 公司地址栏填的是公司地址, 改后的公司地址也进本地行
        profile.findViewById(R.id.ll_baseinfo).performClick();
        BaseInfoActivity base = TestHost.open(profile, BaseInfoActivity.class);
        assertEquals("南京市玄武区珠江路88号", TestHost.editTextOfBar(base, R.id.company_address_view).getText().toString());
        TestHost.editTextOfBar(base, R.id.age_view).setText("1986-04-01");
        TestHost.editTextOfBar(base, R.id.company_address_view).setText("天津市和平区南京路1号");
        TestHost.editTextOfBar(base, R.id.email_view).setText("zw@example.com");
        // The contact number with a country prefix and spaces must come back from the server and
        // onto the screen unchanged.
        TestHost.editTextOfBar(base, R.id.contact_view).setText("+86 139 5920 1234");
        base.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("基本信息已保存");
        // Reading through another account shows what the server serves to others, not just what
        // the login reply holds.
        JSONObject seen = seenByOther();
        assertEquals("1986-04-01|天津市和平区南京路1号|zw@example.com|+86 139 5920 1234", seen.getString("birthday") + "|"
                + seen.getString("company_address") + "|" + seen.getString("email") + "|" + seen.getString("phone"));
        assertEquals("天津市和平区南京路1号", self().getCompany_address());
        assertEquals("天津市和平区南京路1号", text(profile, R.id.tv_company_address));
        assertEquals("1986-04-01", text(profile, R.id.tv_age));
        assertEquals("+86 139 5920 1234", text(profile, R.id.tv_contact));
        // 新号码下我的页头像仍可打开, 下次启动以存下的号码与密码自动登录
        person.findViewById(R.id.riv_head).performClick();
        TestHost.open(main, ImgDetailsActivity.class);
        // A fresh launch must reach MainActivity without stopping at login, using the stored
        // number and password.
        TestHost.open(TestHost.launch(), MainActivity.class);
    }

    /**
     * J24, J25: 存下的号码在本地找不到本人时, 资料更新事件不重绘我的页与资料页(处理中无异常), 我的页的头像与历史信息不打开;
     * 资料页此时换头像, 服务器照样保存(提示保存成功); 未带资料打开的个人描述与基本信息页确定时不发送
     */
    @Test
    public void withoutALocalRecordForTheStoredPhoneNothingBreaks() throws Exception {
        TestHost.mountMediaStore();
        // Registering this test object makes onEvent receive SubscriberExceptionEvent, so
        // exceptions thrown in other subscribers land in eventErrors.
        EventBus.getDefault().register(this);
        // The stored phone is replaced with a number that matches no local row, so lookups by
        // stored phone find nothing.
        PreferencesUtils.putString(main, "user_phone_num", "13900000000");
        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.ll_person_describe).performClick();
        // Confirming the describe page right away, with no data loaded, still shows the saved
        // toast.
        TestHost.open(profile, PersonDescribeActivity.class).findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("个人描述已保存");
        person.findViewById(R.id.riv_head).performClick();
        person.findViewById(R.id.history_info).performClick();
        // Neither the head nor the history row started any activity from the main screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        sheetItem(profile, "拍照");
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        TestHost.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop request is answered without inspecting it; the upload must still succeed and
        // show its toast.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cropped());
        TestHost.toastShows("头像保存成功");
        // An empty list prints as "[]", so any caught subscriber exception fails here with its
        // text.
        assertEquals("[]", eventErrors.toString());

        profile.findViewById(R.id.ll_person_describe).performClick();
        PersonDescribeActivity des = TestHost.open(profile, PersonDescribeActivity.class);
        ((TextView) des.findViewById(R.id.tv_describe)).setText("专注跨境贸易");
        ((EditText) des.findViewById(R.id.et_label)).setText("外贸");
        ((EditText) des.findViewById(R.id.et_label)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        des.findViewById(R.id.btn_sure).performClick();
        profile.findViewById(R.id.ll_baseinfo).performClick();
        BaseInfoActivity base = TestHost.open(profile, BaseInfoActivity.class);
        base.findViewById(R.id.btn_sure).performClick();
        // Confirming either page does not finish it.
        assertFalse(des.isFinishing() || base.isFinishing());
    }

    /** J27: 加信号显示; 位置与联系方式的每个可见范围经 SubSettingActivity 发往服务器并留在本地行; 断网时载入框关闭; 返回键不发送 */
    @Test
    public void settingsSendEachVisibilityChoiceAndKeepIt() throws Exception {
        SettingActivity setting = openSetting();
        assertEquals("100001", text(setting, R.id.tv_jid));
        // Index value minus one: values 1, 2 and 3 map to these three labels, as they do to the
        // server's show_contact and show_location.
        String[] labels = {"所有人可见", "伙伴可见", "所有人不可见"};
        // Each step is a row id and the value to choose; the list index is value minus one. Each
        // row changes to a new value every time, ending with contact 1 and location 3.
        int[][] steps = {{R.id.rl_contact, 3}, {R.id.rl_loc_setting, 2}, {R.id.rl_contact, 2}, {R.id.rl_loc_setting, 3},
                {R.id.rl_contact, 1}};
        for (int[] step : steps) {
            final String key = step[0] == R.id.rl_contact ? "show_contact" : "show_location";
            final int act = step[1];
            choose(setting, step[0], act - 1, true);
            // The server is polled by logging in until the field holds the chosen value.
            TestHost.idleUntil(() -> login(TestHost.PHONE, TestHost.PASSWORD).getJSONObject("data").getInt(key) == act);
            Self self = self();
            assertEquals(act, key.equals("show_contact") ? self.getShow_contact() : self.getShow_location());
            assertEquals(labels[act - 1], text(setting, step[0] == R.id.rl_contact ? R.id.tv_contact : R.id.tv_loc_setting));
        }
        // With the server down, a confirmed choice must still close its loading dialog.
        TestHost.serverDown();
        choose(setting, R.id.rl_contact, 0, true);
        TestHost.dialogCloses();
        TestHost.serverUp();
        // Leaving by back gives RESULT_CANCELED and no data, so nothing is sent and location stays
        // 3.
        choose(setting, R.id.rl_loc_setting, 0, false);
        TestHost.idleUntil(() -> true);
        assertEquals(3, login(TestHost.PHONE, TestHost.PASSWORD).getJSONObject("data").getInt("show_location"));
        // A new settings screen reads the stored values: location 3 and contact 1.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("所有人不可见|所有人可见", text(again, R.id.tv_loc_setting) + "|" + text(again, R.id.tv_contact));
    }

    /** J28: 原密码错时显示服务器的错误; 改后新密码可登录, 旧密码不行, 下次启动以新密码自动登录 */
    @Test
    public void passwordChangeTakesEffectOnServerAndNextStart() throws Exception {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.rl_password).performClick();
        ModifyPasswordActivity pwd = TestHost.open(setting, ModifyPasswordActivity.class);
        int[] rows = {R.id.lmb_oldpwd, R.id.lmb_newpwd, R.id.lmb_repwd};
        // New and repeat match, so the rejection comes from the old password.
        String[] wrong = {"654321", "abc12345", "abc12345"};
        for (int i = 0; i < 3; i++) {
            TestHost.editTextOfBar(pwd, rows[i]).setText(wrong[i]);
        }
        pwd.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("原密码错误");
        // After the error the page stays open for another try.
        assertFalse(pwd.isFinishing());
        TestHost.editTextOfBar(pwd, R.id.lmb_oldpwd).setText(TestHost.PASSWORD);
        pwd.findViewById(R.id.btn_sure).performClick();
        TestHost.toastShows("修改密码成功!");
        assertTrue(pwd.isFinishing());
        // errno 0 with the new password; the old one now gets the login error text.
        assertEquals(0, login(TestHost.PHONE, "abc12345").getInt("errno"));
        assertEquals("账号或密码错误", login(TestHost.PHONE, TestHost.PASSWORD).getString("error"));
        TestHost.open(TestHost.launch(), MainActivity.class);
    }

    /** J29: 关于页经基础地址从后端替代服务载入 */
    @Test
    public void aboutLoadsFromTheBaseUrl() throws Exception {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.rl_about).performClick();
        AboutJXActivity about = TestHost.open(setting, AboutJXActivity.class);
        // The WebView shadow records the last URL passed to it.
        String url = shadowOf((WebView) about.findViewById(R.id.view)).getLastLoadedUrl();
        assertEquals(AppConfig.BASE_URL + "/sys/about", url);
        // Fetching the same URL directly proves the backend serves the about page.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("关于"));
    }

    /** J30: 退出使服务器上的 token 失效, 打开登录页并关闭主页 */
    @Test
    public void logoutEndsTheTokenAndOpensLogin() throws Exception {
        String token = PreferencesUtils.getString(main, "jx_token");
        // A request about the other account succeeds (errno 0) while this token is valid.
        assertEquals(0, api("/user/info", new JSONObject().put("uid", "u10002").put("token", token)).getInt("errno"));
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName(), TestHost.nextStarted(setting).getComponent().getClassName());
        TestHost.toastShows("已退出登录");
        assertTrue(main.isFinishing() && setting.isFinishing());
        // After logout the same request gets errno 1001 instead of 0.
        assertEquals(1001, api("/user/info", new JSONObject().put("uid", "u10002").put("token", token)).getInt("errno"));
    }

    // ---------------------------------------------------------------- helpers

    /** 事件处理中抛出的异常: EventBus 只记下, 不抛出 */
    private final List<Throwable> eventErrors = new ArrayList<>();

    /**
     * EventBus of this package calls public methods named onEvent by their parameter type, and
     * posts SubscriberExceptionEvent when another subscriber throws.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        eventErrors.add(event.throwable);
    }

    /**
     * Opens the profile from the head row of the person tab.
     */
    private PersonalProfileActivity openProfile() throws Exception {
        person.findViewById(R.id.ll_head).performClick();
        final PersonalProfileActivity profile = TestHost.open(main, PersonalProfileActivity.class);
        // The profile is ready only once the company address text is non-empty, showing its data
        // has loaded.
        TestHost.idleUntil(() -> text(profile, R.id.tv_company_address).length() > 0);
        return profile;
    }

    private SettingActivity openSetting() throws Exception {
        person.findViewById(R.id.setting).performClick();
        return TestHost.open(main, SettingActivity.class);
    }

    /** 在设置子页选第 index 项; confirm 为 false 时按返回键离开(无结果数据) */
    private static void choose(SettingActivity setting, int row, int index, boolean confirm) throws Exception {
        // The row click starts SubSettingActivity; its request is captured so the sub-screen can
        // be built from it.
        setting.findViewById(row).performClick();
        Intent req = TestHost.nextStarted(setting);
        SubSettingActivity sub = Robolectric.buildActivity(SubSettingActivity.class, req).setup().get();
        ((AdapterView<?>) sub.findViewById(R.id.listview)).performItemClick(null, index, index);
        if (confirm) {
            // The title bar's right button confirms the choice before the result goes back.
            sub.findViewById(R.id.btn_titlebar_right).performClick();
            TestHost.returnResult(setting, req, sub);
        } else {
            // The built sub-screen is discarded; the settings screen only sees a cancelled result.
            shadowOf(setting).receiveResult(req, Activity.RESULT_CANCELED, null);
        }
    }

    private static void sheetItem(Activity profile, String item) throws Exception {
        // Clicking the head row opens a dialog, and the item is clicked by its text.
        profile.findViewById(R.id.ll_head).performClick();
        TestHost.clickInDialog(item);
    }

    /** 等到头像保存成功; 本地行、服务器与我的页(全屏查看所用地址)都是新上传的图片 */
    private String portraitSaved(String before) throws Exception {
        // Waits until the local portrait is a server image URL different from before; with before
        // null, equals(null) is false, so any uploaded URL passes.
        TestHost.idleUntil(() -> {
            String p = self().getPortrait();
            return p.startsWith(AppConfig.BASE_URL + "/img/") && !p.equals(before);
        });
        TestHost.toastShows("头像保存成功");
        String portrait = self().getPortrait();
        // The URL another account sees on the server equals the local one.
        assertEquals(portrait, seenByOther().getString("portrait"));
        person.findViewById(R.id.riv_head).performClick();
        // The person tab's full-screen viewer gets the new URL as its single entry.
        assertEquals(Collections.singletonList(portrait),
                TestHost.nextStarted(main).getStringArrayListExtra("img_path"));
        return portrait;
    }

    private static Intent cropped() {
        // A 150x150 ARGB bitmap under "data", as a crop result returned inline.
        return new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
    }

    private static Self self() {
        // Looks up uid u10001, the account logged in by setUp, in the local table.
        return SelfDao.getInstance(RuntimeEnvironment.getApplication()).findByUid("u10001");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the whole reply so callers can read "errno", "error" or "data".
     */
    private static JSONObject login(String phone, String password) throws Exception {
        return api("/user/login", new JSONObject().put("phone", phone).put("password", password));
    }

    /** 另一用户(李娜)从服务器看到的本人资料 */
    private static JSONObject seenByOther() throws Exception {
        // Logs in as a second account only to get its token.
        String token = login("13800000002", TestHost.PASSWORD).getJSONObject("data").getString("token");
        return api("/user/info", new JSONObject().put("uid", "u10001").put("token", token)).getJSONObject("data");
    }

    /**
     * Posts the body as UTF-8 JSON to the backend and parses the reply.
     */
    private static JSONObject api(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.BASE_URL + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The "\\A" delimiter makes Scanner return the whole stream as one token, which is parsed
        // as one JSON object.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
