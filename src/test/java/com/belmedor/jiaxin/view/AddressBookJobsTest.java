/*
 * Robolectric tests for the address book and its add flows. The address-book tests log in from the
 * launcher, fill or fetch the partner, group and activity tables, then read the lists back as
 * "letter | name | " strings through rows, waiting with idleUntil. Server-side state is changed
 * directly through TestHost.serverState, so the app can be shown data that differs from its local
 * tables. The add-partner test covers contact matching and sharing. The create-group test walks
 * the industry, group-info, photo, map-site and success screens. failsAndCloses repeats a step
 * with the network down and again with an expired session, checking that the loading dialog
 * closes.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.db.AddressActDao;
import com.belmedor.jiaxin.db.AddressGroupDao;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.service.LoadDataService;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    /**
     * Shared by the preference, DAO and shadow lookups, including the shadow that records started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each test changes server state, local tables and
        // preferences.
        TestHost.reset();
    }

    /** J20: 登录启动的服务填好本地表, 通讯录三页从表里显示; 行打开详情; 关注/群组/活动事件后从服务器刷新, 最后一项也去掉后列表变空; 搜索头 */
    @Test
    public void addressBookShowsOpensAndRefreshes() throws Exception {
        MainActivity main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoadDataService.class.getName(), service.getComponent().getClassName());
        // The service that login started is only recorded, so it is run here to fill the three
        // local tables.
        Robolectric.buildService(LoadDataService.class, service).create().startCommand(0, 1);
        // The wait is for 3 partners, 2 groups and 1 activity, which is the baseline that each
        // later refresh changes.
        TestHost.idleUntil(() -> AddressPartnerDao.getInstance(app).findAll().size() == 3
                && AddressGroupDao.getInstance(app).findAll().size() == 2
                && AddressActDao.getInstance(app).findAll().size() == 1);
        ((Set<?>) TestHost.serverState("follows")).remove("u10001>u10003"); // 在别处取消关注了王强: 本地表里还有
        // The rows string shows a letter only on the first row of each initial, for example "L | A
        // | B | W | C | " for two L names and one W name.
        main.findViewById(R.id.tab_btn_address_book).performClick();
        View root = main.getWindow().getDecorView();
        ListView partners = (ListView) TestHost.awaitView(root, R.id.lv_partner);
        rowsWhen(partners, "L | 李娜 | 刘洋 | W | 王强 | ");
        TestHost.clickRow(partners, "李娜");
        Activity card = TestHost.open(main, PartnerInfoActivity.class);
        assertEquals("u10002", card.getIntent().getStringExtra("uid"));
        // Unfollowing triggers a refresh from the server, which already lacks the follow removed
        // above, so the list drops from three rows to one, not two.
        more(card, "取消关注");
        rowsWhen(partners, "L | 刘洋 | ");
        TestHost.clickRow(partners, "刘洋");
        more(TestHost.open(main, PartnerInfoActivity.class), "取消关注");
        // An empty string means no rows are left apart from the search header.
        rowsWhen(partners, "");

        TestHost.click(root, "群组");
        ListView groups = (ListView) TestHost.awaitView(root, R.id.lv_group);
        rowsWhen(groups, "N | 南京互联网创业交流群 | S | 上海外贸人 | ");
        TestHost.clickRow(groups, "上海外贸人");
        Activity group = TestHost.open(main, GroupDetailsActivity.class);
        assertEquals(20004, group.getIntent().getIntExtra("gid", 0));
        more(group, "退出群组");
        rowsWhen(groups, "N | 南京互联网创业交流群 | ");
        // The server keeps groups as objects whose admin field is private, so reflection is used
        // to change the admin on the server side only.
        Object nanjing = ((Map<?, ?>) TestHost.serverState("groups")).get(20001); // 群主已在别处转给李娜
        Field admin = nanjing.getClass().getDeclaredField("admin");
        admin.setAccessible(true);
        admin.set(nanjing, "u10002");
        TestHost.clickRow(groups, "南京互联网创业交流群");
        more(TestHost.open(main, GroupDetailsActivity.class), "退出群组");
        // Quitting the last group must also empty the list.
        rowsWhen(groups, "");

        TestHost.click(root, "活动");
        ListView acts = (ListView) TestHost.awaitView(root, R.id.lv_alliance);
        rowsWhen(acts, "H | 互联网产品经理沙龙 | ");
        TestHost.clickRow(acts, "互联网产品经理沙龙");
        Activity act = TestHost.open(main, ActDetailsActivity.class);
        assertEquals(80001, act.getIntent().getIntExtra("aid", 0));
        more(act, "退出活动");
        rowsWhen(acts, "");

        // The search header sits inside the activity list and must start SearchActivity.
        TestHost.click(acts, R.id.search_view);
        assertEquals(SearchActivity.class.getName(), TestHost.nextStarted(main).getComponent().getClassName());
    }

    /** 本地表空时三页都从服务器取, 不论服务器的顺序都按拼音首字母排, 每个字母只在其第一行显示 */
    @Test
    public void pagesSortByPinyinAsShown() throws Exception {
        // These follows and memberships exist only on the server. No service is run in this test,
        // so the local tables stay empty and each page has to fetch them.
        Set<String> follows = TestHost.serverState("follows");
        follows.addAll(Arrays.asList("u10001>u10005", "u10001>u10006", "u10001>u10007"));
        // Ids below 80000 are looked up in the groups map and the rest in the acts map: 20002 and
        // 20003 are groups, 80002 and 80004 are activities.
        for (int id : new int[]{20002, 20003, 80002, 80004}) {
            Object g = ((Map<?, ?>) TestHost.serverState(id < 80000 ? "groups" : "acts")).get(id);
            ((Set<String>) TestHost.serverState(g, "members")).add("u10001");
        }
        MainActivity main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        main.findViewById(R.id.tab_btn_address_book).performClick();
        View root = main.getWindow().getDecorView();
        // The expected order is by pinyin initial, whatever order the server returns.
        rowsWhen((ListView) TestHost.awaitView(root, R.id.lv_partner), "C | 陈磊 | L | 李娜 | 刘洋 | W | 王强 | Z | 赵敏 | 周杰 | ");
        rowsWhen((ListView) TestHost.awaitView(root, R.id.lv_group), "J | 金陵投资俱乐部 | N | 南京互联网创业交流群 | Q | 秦淮品牌营销圈 | S | 上海外贸人 | ");
        TestHost.click(root, "活动");
        rowsWhen((ListView) TestHost.awaitView(root, R.id.lv_alliance), "H | 互联网产品经理沙龙 | S | 上海外贸交流会 | Z | 紫金山徒步 | ");
    }

    /**
     * J21: 通讯录"+" → 添加伙伴: 邀请链接分享到微信/QQ; 手机联系人按服务器分成可添加(用加信的)与可邀请的,
     * 本人和重复号码不列; 关注后该行打勾, 复用这一行的别人仍有添加按钮; 邀请其他人; 断网时各载入框关闭
     */
    @Test
    public void addPartnersFromContactsOrByShare() throws Exception {
        // Set before login so that the invite link can carry this uid.
        PreferencesUtils.putString(app, "jx_uid", "u10001"); // 上次登录时存下的
        // Contacts are name/number pairs. Own phone is left out, and so is the second entry whose
        // number has the same digits as the first in a different format. That leaves two numbers
        // the server knows and one it does not.
        TestHost.contacts(new String[]{"陈磊", "+86 138-0000-0005", "老同学", "139 1234 5678", "王强", "13800000003",
                "我", TestHost.PHONE, "陈磊", "138 0000 0005"}, new String[0]);
        MainActivity main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        main.findViewById(R.id.tab_btn_address_book).performClick();
        TestHost.click(main.getWindow().getDecorView(), R.id.ibtn_titlebar_right);
        Activity add = TestHost.open(main, AddPartnerActivity.class);
        View root = add.getWindow().getDecorView();

        TestHost.click(root, "邀请微信好友");
        TestHost.clickInDialog("分享到朋友圈");
        // WXAPIFactory records the last request it was sent, so the test can read back the scene
        // and the shared link.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        String link = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(link, link.endsWith("&uid=u10001"));
        // The link must also answer 200, so it points at a page the server serves.
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode()); // 邀请页
        TestHost.click(root, "邀请QQ好友");
        TestHost.clickInDialog("分享给QQ好友");
        assertEquals("qq", Tencent.getLastTarget());
        assertEquals(link, Tencent.getLastParams().getString("targetUrl"));

        // Opening the contacts page with the server down must still close its loading dialog.
        TestHost.serverDown();
        TestHost.click(root, "添加通讯录伙伴");
        TestHost.open(add, AddContactsActivity.class);
        TestHost.dialogCloses();
        TestHost.serverUp();
        TestHost.click(root, "添加通讯录伙伴");
        Activity contacts = TestHost.open(add, AddContactsActivity.class);
        ListView lv = (ListView) contacts.findViewById(R.id.lv_contacts);
        // Shows the matched section (with add buttons) and the invite section, each with its count
        // header.
        showsWhen(lv, "2位好友可添加 | 陈磊 | 添加 | 王强 | 添加 | 1位好友可邀请 | 老同学 | 邀请 | ");
        TestHost.serverDown();
        // With the server down, both the add and the invite request must close their dialogs.
        TestHost.click(lv, "添加");
        TestHost.dialogCloses();
        TestHost.click(lv, "邀请");
        TestHost.dialogCloses();
        TestHost.serverUp();
        TestHost.click(lv, "添加");
        // After a successful follow, the first row shows no add button.
        showsWhen(lv, "2位好友可添加 | 陈磊 | 王强 | 添加 | 1位好友可邀请 | 老同学 | 邀请 | ");
        assertTrue(((Set<?>) TestHost.serverState("follows")).contains("u10001>u10005"));
        // Child 0 is the section header, so child 1 is the ticked row. Passing it as convertView
        // for position 2 checks that the adapter resets the tick and the add button when it reuses
        // a view.
        View ticked = lv.getChildAt(1);
        View recycled = lv.getAdapter().getView(2, ticked, lv);
        assertEquals("王强 | 添加 | ", TestHost.visibleTexts(recycled));
        assertNull(TestHost.findView(recycled, R.id.iv_checked));
        TestHost.click(lv, "邀请");
        // The server stores each invite as a string array whose element 1 is the number, kept as
        // it was written in the contact.
        TestHost.idleUntil(() -> {
            List<?> invites = (List<?>) TestHost.serverState("invites");
            return invites.size() == 1 && "139 1234 5678".equals(((String[]) invites.get(0))[1]);
        });
    }

    /**
     * J22: 群组页"+" → 创建群组: 行业, 名称/简介/拍照头像(上传), 地图上选地点(点地图后原位置的新行也可选, 上拉到底后收起), 提交;
     * 成功页显示新群, 服务器上有该群, 创建者在内; 上传与提交在断网或登录过期时载入框关闭, 上传成功后返回填写页也无载入框
     */
    @Test
    public void createGroup() throws Exception {
        // Mounted before the camera step, which needs a MediaStore output location.
        TestHost.mountMediaStore();
        MainActivity main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        main.findViewById(R.id.tab_btn_address_book).performClick();
        View root = main.getWindow().getDecorView();
        TestHost.click(root, "群组");
        TestHost.click(root, R.id.ibtn_titlebar_right);
        Activity joinOrCreate = TestHost.open(main, JoinOrCreateGroupActivity.class);
        TestHost.click(joinOrCreate.getWindow().getDecorView(), "创建群组");
        Activity industry = TestHost.open(joinOrCreate, IndustryOfRegisterActivity.class);
        ListView elv = (ListView) industry.findViewById(R.id.elv_content);
        // Industry is picked in two levels, a category row and then a sub-row.
        TestHost.clickRow(elv, "IT/互联网");
        TestHost.clickRow(elv, "软件");
        Activity fill = TestHost.open(industry, FillinGroupInfoActivity.class);
        ((EditText) fill.findViewById(R.id.et_groupname)).setText("软件同行会");
        ((EditText) fill.findViewById(R.id.et_groupinfo)).setText("南京做软件的朋友");
        fill.findViewById(R.id.ll_edit_head).performClick();
        TestHost.clickInDialog("拍照");
        // The camera intent carries the output Uri. The test writes a JPEG there itself before
        // reporting RESULT_OK.
        Intent camera = shadowOf(fill).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestHost.writeJpeg(new File(photo.getPath()));
        shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop request must target the same photo Uri. Its result returns a 150x150 bitmap
        // under the "data" extra.
        Intent crop = shadowOf(fill).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 150, 150, true);
        shadowOf(fill).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Drains the remaining started activities so that later reads of the next started activity
        // do not return the camera or crop intents.
        while (shadowOf(fill).getNextStartedActivity() != null) { // 相机和裁剪已答复
        }
        // Clicking next uploads the photo. It is checked first with the network down and with an
        // expired session, and then run for real.
        failsAndCloses(() -> TestHost.click(fill.getWindow().getDecorView(), "下一步"));
        TestHost.click(fill.getWindow().getDecorView(), "下一步");

        Activity site = TestHost.open(fill, PickupGroupSiteActivity.class);
        TestHost.dialogCloses();
        String icon = site.getIntent().getStringExtra("icon");
        // A successful upload passes the server's image URL on to the site page.
        assertTrue(icon, icon.startsWith(AppConfig.BASE_URL + "/img/"));
        ListView pois = ((PullToRefreshListView) site.findViewById(R.id.ptrl_listview)).getRefreshableView();
        // Waits until position 1 holds the expected nearest place; position 0 is skipped.
        firstPlace(pois, "金鹰国际购物中心"); // 离定位最近
        TestHost.clickRow(pois, "金鹰国际购物中心");
        View map = site.findViewById(R.id.map);
        // A down and up at the same point taps 100 px east of the map centre, which should reload
        // the nearby places.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // 点定位处东边100像素
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f + 100, map.getHeight() / 2f, 0));
        }
        firstPlace(pois, "新街口");
        TestHost.clickRow(pois, "新街口");
        PullToRefreshListView ptr = site.findViewById(R.id.ptrl_listview);
        // Pulls up until one pull adds no rows. The count before each pull is kept, and the loop
        // stops once getCount stays the same. Each pull waits for the footer to hide.
        for (int count = 0; count < pois.getCount(); ) {
            count = pois.getCount();
            TestHost.pull(pois, -300);
            TestHost.idleUntil(() -> !ptr.isShownFooter());
        }
        // Submitting shows a dialog that needs confirming. Both failure cases must close the
        // loading dialog.
        failsAndCloses(() -> {
            TestHost.click(site.getWindow().getDecorView(), "提交");
            TestHost.clickInDialog("我知道了");
        });
        TestHost.click(site.getWindow().getDecorView(), "提交");
        TestHost.clickInDialog("我知道了");

        Activity done = TestHost.open(site, CreateGroupSucceedActivity.class);
        // The success page shows the new group id, the chosen sub-industry, name, place and
        // description.
        assertEquals("20005 | 软件 | 软件同行会 | 南京市新街口 | 南京做软件的朋友", texts(done,
                R.id.tv_groupno, R.id.tv_group_type, R.id.tv_group_name, R.id.tv_group_address, R.id.tv_group_des));
        // The intermediate screens finish while the main screen stays.
        assertTrue(industry.isFinishing() && fill.isFinishing() && site.isFinishing() && !main.isFinishing());
        Object group = ((Map<?, ?>) TestHost.serverState("groups")).get(20005);
        // The new group has the creator as its only member, and its icon is the uploaded URL.
        assertEquals("[u10001]", TestHost.serverState(group, "members").toString());
        assertEquals(icon, TestHost.serverState(group, "icon"));
    }

    /** 断网时, 然后服务器上本人的登录已过期时各做一次这一步: 载入框都关闭; 之后网络与登录恢复 */
    private void failsAndCloses(Step step) throws Exception {
        // First run: with the network down, only the dialog has to close.
        TestHost.serverDown();
        step.run();
        TestHost.dialogCloses();
        TestHost.serverUp();
        // The server maps session tokens to uids. Removing the current token makes the server
        // treat the session as expired for the second run, and putting it back restores the login
        // for the rest of the test.
        Map<String, String> sessions = TestHost.serverState("sessions");
        String token = PreferencesUtils.getString(app, "jx_token");
        sessions.remove(token);
        step.run();
        TestHost.toastShows("未登录或登录已过期，请重新登录");
        TestHost.dialogCloses();
        sessions.put(token, "u10001");
    }

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions from the TestHost calls.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** 详情页右上角"更多"里选一项 */
    private static void more(Activity screen, String item) throws Exception {
        // The title bar's right button opens the menu, and the item is chosen inside that dialog.
        TestHost.click(screen.getWindow().getDecorView(), R.id.ibtn_titlebar_right);
        TestHost.clickInDialog(item);
    }

    /** 列表各行(不含搜索头)画出来的字母和名字 */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Starts after the header views so the search header is not counted. Each row is built
        // with a null convertView, so a fresh view is inflated each time.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            for (int id : new int[]{R.id.tv_letter, R.id.tv_name}) {
                View v = TestHost.findView(row, id);
                // A row without a letter view adds nothing, so only the first row of each initial
                // shows its letter.
                sb.append(v == null ? "" : ((TextView) v).getText() + " | ");
            }
        }
        return sb.toString();
    }

    private static void rowsWhen(ListView lv, String expected) throws Exception {
        // Waits until the list shows the expected rows, because list updates arrive
        // asynchronously.
        TestHost.idleUntil(() -> expected.equals(rows(lv)));
    }

    private static void showsWhen(View v, String expected) throws Exception {
        TestHost.idleUntil(() -> expected.equals(TestHost.visibleTexts(v)));
    }

    private static void firstPlace(ListView pois, String title) throws Exception {
        // Requires more than one item, so position 1 exists before it is cast to PoiItem.
        TestHost.idleUntil(() -> pois.getCount() > 1 && title.equals(((PoiItem) pois.getItemAtPosition(1)).getTitle()));
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with " | " and puts no separator before the first.
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
