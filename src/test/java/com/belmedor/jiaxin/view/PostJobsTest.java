/*
 * Robolectric tests for the business tab's two post circles, post details, likes and comments,
 * publishing with photos, tags and a place, and post history, with a parcel round trip for post
 * content. TestHost is reset before every test, but each test logs in on its own, so location
 * properties and the mounted media store can be prepared first; tearDown clears the location
 * properties again. Server outages and failed sessions are simulated with serverDown, serverUp and
 * edits to the server's posts and sessions maps, which serverState hands back as live maps.
 * Helpers switch to a circle and return its list, open a post and wait for its details, and count
 * children of the image and like rows, where the image row also holds the add-image icon.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.PhotoInfo;
import com.belmedor.jiaxin.view.fragment.BusinessFragment;
import com.belmedor.jiaxin.view.fragment.PersonFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import jiaxin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * Set by each test rather than in setUp, and reassigned when a test logs in again as another
     * user; circle always reads the current value.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @After
    public void tearDown() {
        // Both properties are cleared after every test, so the zero coordinates set in one test
        // never reach the next one.
        System.clearProperty("amap.location.latitude");
        System.clearProperty("amap.location.longitude");
    }

    /** J16: 两个圈先显示缓存, 再显示服务器的; 伙伴圈的标题按钮打开搜索; 下拉刷新、上拉加载(断网或出错时结束刷新, 不跳页); 一行打开信息 */
    @Test
    public void circlesPullAndOpen() throws Exception {
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        ListView business = circle(0);
        TestHost.rowsAre(business, "[张伟, 李娜, 王强, 刘洋, 赵敏, 周杰]");
        // The business circle's six posts fit on one page, so a pull-up finds nothing more.
        TestHost.pull(business, -300);
        TestHost.toastShows("无更多数据");

        ListView partner = circle(1);
        TestHost.rowsAre(partner, "[李娜, 王强, 刘洋]");
        // With the partner circle selected, the business fragment's title button opens search;
        // with the business circle selected the same button opens the publish screen.
        TestHost.fragment(main, BusinessFragment.class).getView().findViewById(R.id.ibtn_titlebar_right).performClick();
        TestHost.open(main, BusinessCirSearchActivity.class);
        // List position 1 is the first data row, the same post that the later check on row index 0
        // reads.
        Activity post = open(main, partner, 1);
        TestHost.textIs(post.findViewById(R.id.tv_msg_content), "最近关注新能源方向的投资机会，有同行可以交流一下。");
        // comment waits until the comment list grows by one, so the server has accepted it before
        // the refresh.
        comment(post, "同问");
        TestHost.pull(partner, 300);
        // After a pull-down the first row must show 2 comments, the seeded one plus the new one.
        rowHas(partner, 0, "2评论");

        morePostsByLiNa();
        // Once the partner has a second page, both failed pull-ups must end their refresh without
        // skipping that page.
        pullUpFails(partner);
        TestHost.pull(partner, -300);
        // A later successful pull-up must load the second page and make six rows.
        TestHost.idleUntil(() -> TestHost.rows(partner).size() == 6);
        circle(0);
        pullUpFails(business);
        TestHost.pull(business, -300);
        // The business circle grows from 6 to 12 rows the same way.
        TestHost.idleUntil(() -> TestHost.rows(business).size() == 12);
        ((Map<?, ?>) TestHost.serverState("posts")).clear(); // 信息都删了: 下拉刷新后一行也没有
        // The list is scrolled to the top first, so the pull is a pull-down refresh.
        business.setSelection(0);
        TestHost.idleUntil(() -> true);
        TestHost.pull(business, 300);
        // The refresh must be running right after the pull; with no posts on the server it must
        // then leave no rows at all.
        assertTrue(refreshing(business));
        TestHost.rowsAre(business, "[]");

        BackendServer.stop(); // 没有网络时显示缓存
        // A fresh MainActivity with the backend stopped can only show cached rows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.rowsAre(circle(0), "[张伟, 李娜, 王强, 刘洋, 赵敏, 周杰]");
        ListView cached = circle(1);
        TestHost.rowsAre(cached, "[李娜, 王强, 刘洋]");
        // The cached partner row still shows the 2 comments seen at the last online refresh.
        assertTrue(TestHost.rows(cached).get(0).contains("2评论"));
    }

    /** J17: 信息的文字、标签、图片(点开大图)与评论; 评论到服务器并立即显示 */
    @Test
    public void postShowsImagesAndTakesComments() throws Exception {
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        ListView business = circle(0);
        TestHost.rowsAre(business, "[张伟, 李娜, 王强, 刘洋, 赵敏, 周杰]");
        Activity post = open(main, business, 1);
        TestHost.textIs(post.findViewById(R.id.tv_msg_content), "周末在珠江路组织产品经理交流，欢迎大家来聊聊。");
        // visibleTexts joins each visible text with " | ", hence the trailing separator in these
        // expected strings.
        assertEquals("张伟 | ", TestHost.visibleTexts(post.findViewById(R.id.tv_name)));
        assertEquals("产品 | 互联网 | ", TestHost.visibleTexts(post.findViewById(R.id.fl_tags_content)));
        // The like row holds one child per liker, here two.
        assertEquals(2, count(post, R.id.ll_zan_content1));
        assertEquals(2, ((ListView) post.findViewById(R.id.lv_comment)).getAdapter().getCount());
        ViewGroup imgs = post.findViewById(R.id.ll_img_content1);
        assertEquals(2, imgs.getChildCount());
        // Clicking the second image must open the viewer at image 2 of 2.
        imgs.getChildAt(1).performClick();
        Activity big = TestHost.open(post, ImgDetailsActivity.class);
        assertEquals("2 / 2 | ", TestHost.visibleTexts(big.findViewById(R.id.tv_photo_id)));

        comment(post, "带电脑");
        // The post is opened again, so the three comments come from the server, not from the first
        // screen's local list.
        ListView comments = open(main, business, 1).findViewById(R.id.lv_comment);
        assertEquals(3, comments.getAdapter().getCount());
        assertTrue(TestHost.visibleTexts(comments.getAdapter().getView(2, null, comments)).contains("带电脑"));
    }

    /** 点赞再取消: 每次到服务器, 点赞人立即增减, 重开信息时与服务器一致; 断网打开时载入框关闭, 点赞与评论不动作 */
    @Test
    public void likeThenUnlike() throws Exception {
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        ListView partner = circle(1);
        TestHost.rowsAre(partner, "[李娜, 王强, 刘洋]");
        TestHost.serverDown();
        // Position 2 is the second post; with the server down its details never load.
        partner.performItemClick(null, 2, 2);
        Activity offline = TestHost.open(main, PartnerCirDetailsActivity.class);
        TestHost.dialogCloses();
        // Liking a post that never loaded must do nothing.
        like(offline);
        TestHost.serverUp();
        EditText box = offline.findViewById(R.id.et_conment);
        box.setText("还没载入");
        offline.findViewById(R.id.btn_send).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After a short wait and a run of the main looper, the text must still be in the box,
        // showing the comment was not sent.
        assertEquals("还没载入", box.getText().toString());

        Activity post = open(main, partner, 2);
        // The like row starts hidden because the post has no likes.
        assertEquals(View.GONE, post.findViewById(R.id.ll_zan).getVisibility());
        like(post);
        TestHost.idleUntil(() -> count(post, R.id.ll_zan_content1) == 1);
        // Reopening must show the same single liker, read back from the server.
        assertEquals(1, count(open(main, partner, 2), R.id.ll_zan_content1));
        TestHost.pull(partner, 300);
        // After a refresh the list row for this post (row index 1) must show its one like.
        rowHas(partner, 1, "1赞");

        Activity again = open(main, partner, 2);
        // Liking a post that is already liked withdraws the like, so the like row must hide again.
        like(again);
        TestHost.idleUntil(() -> again.findViewById(R.id.ll_zan).getVisibility() == View.GONE);
        assertEquals(View.GONE, open(main, partner, 2).findViewById(R.id.ll_zan).getVisibility());
    }

    /** J18: 发布带照片(相机与相册)、标签和地点的信息(断网时载入框关闭); 之后在历史信息和关注者的伙伴圈里 */
    @Test
    public void publishWithPhotosTagsAndPlace() throws Exception {
        File dir = Files.createTempDirectory("DCIM").toFile();
        // Two small images, one PNG and one JPEG, are written to a temp directory and mounted as
        // the media store before login.
        File a = image(new File(dir, "a.png"), "png");
        File b = image(new File(dir, "b.jpg"), "jpg");
        TestHost.mountMediaStore(b.getPath(), a.getPath());

        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        main.findViewById(R.id.tab_btn_person).performClick();
        TestHost.idleUntil(() -> true);
        TestHost.fragment(main, PersonFragment.class).getView().findViewById(R.id.issue_info).performClick();
        Activity issue = TestHost.open(main, IssueInfoActivity.class);
        ((EditText) issue.findViewById(R.id.tv_issue_info)).setText("新品发布会，欢迎来聊");
        EditText label = issue.findViewById(R.id.et_label);
        label.setText("发布会");
        // The label is committed by the editor's done action, not by a button.
        label.onEditorAction(EditorInfo.IME_ACTION_DONE);

        addImage(issue, "从相册选取");
        Intent toFolders = TestHost.nextStarted(issue);
        Activity folders = Robolectric.buildActivity(PhotoFoldersActivity.class, toFolders).setup().get();
        ListView folderList = folders.findViewById(R.id.lv_folder);
        // The folder list fills asynchronously; two folders are expected.
        TestHost.idleUntil(() -> folderList.getAdapter() != null && folderList.getAdapter().getCount() == 2);
        folderList.performItemClick(null, 0, 0);
        Intent toPick = TestHost.nextStarted(folders);
        Activity pick = Robolectric.buildActivity(PickUpPhotosActivity.class, toPick).setup().get();
        GridView grid = pick.findViewById(R.id.gv_photo);
        for (int i = 0; i < 2; i++) {
            // Each grid cell's checkbox is clicked on a freshly bound view, selecting the first
            // two photos.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_isselected).performClick();
        }
        pick.findViewById(R.id.btn_titlebar_left).performClick();
        TestHost.returnResult(folders, toPick, pick);
        // Closing the picker returns its selection to the folder screen, which must then report 2
        // selected photos.
        assertEquals("2 | ", TestHost.visibleTexts(folders.findViewById(R.id.tv_selected_num)));
        folders.findViewById(R.id.btn_titlebar_left).performClick();
        TestHost.returnResult(issue, toFolders, folders);
        // The image row now holds the two photos plus the add-image icon, hence 3.
        assertEquals(3, count(issue, R.id.ll_img_content1));

        addImage(issue, "拍照");
        Intent camera = TestHost.nextStarted(issue);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is simulated by writing an image at the output path that the publish screen
        // put in the capture intent before the result arrives.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "png");
        shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, null);
        // Three photos plus the add icon give 4.
        assertEquals(4, count(issue, R.id.ll_img_content1));

        ((ViewGroup) issue.findViewById(R.id.ll_img_content1)).getChildAt(1).performClick();
        // Clicking child 1 opens the preview at photo 2 of 3; deleting it and confirming returns 2
        // photos plus the icon.
        Intent toDetails = TestHost.nextStarted(issue);
        Activity details = Robolectric.buildActivity(PhotoDetailsActivity.class, toDetails).setup().get();
        assertEquals("2 / 3 | ", TestHost.visibleTexts(details.findViewById(R.id.tv_photo_id)));
        details.findViewById(R.id.btn_photo_del).performClick();
        details.findViewById(R.id.btn_photo_sure).performClick();
        TestHost.returnResult(issue, toDetails, details);
        assertEquals(3, count(issue, R.id.ll_img_content1));

        issue.findViewById(R.id.tv_loc).performClick();
        Intent toSite = TestHost.nextStarted(issue);
        Activity site = Robolectric.buildActivity(PickupGroupSiteActivity.class, toSite).setup().get();
        ListView places = list(site, R.id.ptrl_listview);
        TestHost.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
        // The expected place is the city prefix plus the first " | " field of row 2, as the
        // publish screen is expected to format it.
        String place = "南京市" + TestHost.visibleTexts(places.getAdapter().getView(2, null, places)).split(" \\| ")[0];
        places.performItemClick(null, 2, 2);
        site.findViewById(R.id.btn_titlebar_right).performClick();
        TestHost.returnResult(issue, toSite, site);
        TestHost.textIs(issue.findViewById(R.id.tv_loc), place);

        TestHost.serverDown();
        issue.findViewById(R.id.btn_issue).performClick();
        // Publishing with the server down must close the loading dialog; the retry then succeeds
        // and finishes the screen.
        TestHost.dialogCloses();
        TestHost.serverUp();
        issue.findViewById(R.id.btn_issue).performClick();
        TestHost.toastShows("信息发布成功");
        assertTrue(issue.isFinishing());

        TestHost.fragment(main, PersonFragment.class).getView().findViewById(R.id.history_info).performClick();
        Activity history = TestHost.open(main, HistoryInfoActivity.class);
        ListView infos = list(history, R.id.ptrl_content);
        // The user's history must then hold two posts, the seeded one and the new one.
        TestHost.idleUntil(() -> TestHost.rows(infos).size() == 2);
        String row = TestHost.rows(infos).get(0);
        // The newest post comes first and must carry the text, the label and the chosen place.
        assertTrue(row, row.contains("新品发布会，欢迎来聊") && row.contains("发布会 | ") && row.contains(place));

        // Logging in again as the second seed user, who follows this user, must show both of this
        // user's posts in the partner circle.
        main = TestHost.loginFromLauncher("13800000002", TestHost.PASSWORD);
        ListView partner = circle(1);
        TestHost.rowsAre(partner, "[张伟, 张伟]");
        Activity post = open(main, partner, 1);
        TestHost.textIs(post.findViewById(R.id.tv_msg_content), "新品发布会，欢迎来聊");
        // The post shows its two images; detail views have no add icon, unlike the publish screen.
        assertEquals(2, count(post, R.id.ll_img_content1));
        assertEquals("发布会 | ", TestHost.visibleTexts(post.findViewById(R.id.fl_tags_content)));
    }

    /** 没有照片、没有定位时发布: 只发文字, 默认坐标是一个真实的地点(东经110, 北纬22); 断网时载入框关闭 */
    @Test
    public void publishTextOnlyWithoutLocation() throws Exception {
        // Zero latitude and longitude stand for no location fix, so publishing must fall back to
        // the default coordinates.
        System.setProperty("amap.location.latitude", "0");
        System.setProperty("amap.location.longitude", "0");
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        ListView business = circle(0);
        TestHost.rowsAre(business, "[张伟, 李娜, 王强, 刘洋, 赵敏, 周杰]");
        // With the business circle selected, the title button opens the publish screen.
        TestHost.fragment(main, BusinessFragment.class).getView().findViewById(R.id.ibtn_titlebar_right).performClick();
        Activity issue = TestHost.open(main, IssueInfoActivity.class);
        ((EditText) issue.findViewById(R.id.tv_issue_info)).setText("只有文字");
        TestHost.serverDown();
        issue.findViewById(R.id.btn_issue).performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        issue.findViewById(R.id.btn_issue).performClick();
        TestHost.toastShows("信息发布成功");

        TestHost.pull(business, 300);
        TestHost.rowsAre(business, "[张伟, 张伟, 李娜, 王强, 刘洋, 赵敏, 周杰]");
        // 默认坐标到用户(南京)约 1413 公里
        int distance = Integer.parseInt(TestHost.rows(business).get(0).split(" \\| ")[2]);
        assertTrue("" + distance, distance > 1400000 && distance < 1430000);
        Activity post = open(main, business, 1);
        TestHost.textIs(post.findViewById(R.id.tv_msg_content), "只有文字");
        // A text-only post must show no image views at all.
        assertEquals(0, count(post, R.id.ll_img_content1));
    }

    /** J26: 自己的历史信息(先缓存)与伙伴名片上的历史信息(断网打开后上拉: 出错时结束刷新, 不跳页); 一行打开信息, 显示作者 */
    @Test
    public void ownAndPartnerHistory() throws Exception {
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
        main.findViewById(R.id.tab_btn_person).performClick();
        TestHost.idleUntil(() -> true);
        View historyRow = TestHost.fragment(main, PersonFragment.class).getView().findViewById(R.id.history_info);
        historyRow.performClick();
        Activity history = TestHost.open(main, HistoryInfoActivity.class);
        ListView infos = list(history, R.id.ptrl_content);
        TestHost.rowsAre(infos, "[张伟]");
        TestHost.pull(infos, -300);
        TestHost.toastShows("无更多数据");
        // Position 1 is the only row, the user's own post.
        Activity post = open(history, infos, 1);
        TestHost.textIs(post.findViewById(R.id.tv_name), "张伟");
        TestHost.textIs(post.findViewById(R.id.tv_msg_content), "周末在珠江路组织产品经理交流，欢迎大家来聊聊。");

        main.findViewById(R.id.tab_btn_address_book).performClick();
        TestHost.idleUntil(() -> main.findViewById(R.id.lv_partner) != null);
        ListView partners = main.findViewById(R.id.lv_partner);
        TestHost.idleUntil(() -> partners.getAdapter() != null && partners.getAdapter().getCount() > 2);
        // Position 1 with id 0 is clicked; the card opened must be the expected partner.
        partners.performItemClick(null, 1, 0);
        Activity card = TestHost.open(main, PartnerInfoActivity.class);
        TestHost.textIs(card.findViewById(R.id.tv_name), "李娜");
        TestHost.serverDown();
        // The partner's history screen is opened while the server is down and then the server is
        // brought back, so pull-ups run against a screen that opened offline.
        card.findViewById(R.id.rl_issue_info).performClick();
        Activity theirs = TestHost.open(card, HistoryInfoActivity.class);
        ListView their = list(theirs, R.id.ptrl_content);
        TestHost.serverUp();
        morePostsByLiNa(); // 第 2 页有她最早的一条
        pullUpFails(their);
        // After both failures, a successful pull-up must still load the next page.
        TestHost.pull(their, -300);
        TestHost.rowsAre(their, "[李娜]");
        Activity partnerPost = open(theirs, their, 1);
        TestHost.textIs(partnerPost.findViewById(R.id.tv_msg_content), "最近关注新能源方向的投资机会，有同行可以交流一下。");
        TestHost.textIs(partnerPost.findViewById(R.id.tv_name), "李娜");

        BackendServer.stop(); // 自己的历史先显示缓存
        // With the backend stopped, reopening the user's own history must show the cached row.
        historyRow.performClick();
        Activity cached = TestHost.open(main, HistoryInfoActivity.class);
        TestHost.rowsAre(list(cached, R.id.ptrl_content), "[张伟]");
    }

    /** J18 的照片: 没选照片时预览里点删除; 空文件夹里预览已选的照片并删掉; 拍照时发布页被回收重建 */
    @Test
    public void photoPreviewAndCameraEdgeCases() throws Exception {
        // The media store is mounted with no images.
        TestHost.mountMediaStore();
        Activity folders = Robolectric.buildActivity(PhotoFoldersActivity.class).setup().get();
        folders.findViewById(R.id.btn_preview).performClick();
        Activity none = Robolectric.buildActivity(PhotoDetailsActivity.class, TestHost.nextStarted(folders)).setup().get();
        // Deleting in a preview with nothing selected has no assertion; the click must not throw.
        none.findViewById(R.id.btn_photo_del).performClick();

        // The picker is started with no known photos but one selected uri, so the preview holds
        // only that uri.
        Intent toPick = new Intent().putParcelableArrayListExtra("photoInfos", new ArrayList<PhotoInfo>())
                .putStringArrayListExtra("uris", new ArrayList<>(Arrays.asList("file:///DCIM/camera.png")));
        Activity pick = Robolectric.buildActivity(PickUpPhotosActivity.class, toPick).setup().get();
        pick.findViewById(R.id.btn_preview).performClick();
        Intent toDetails = TestHost.nextStarted(pick);
        Activity details = Robolectric.buildActivity(PhotoDetailsActivity.class, toDetails).setup().get();
        details.findViewById(R.id.btn_photo_del).performClick();
        TestHost.returnResult(pick, toDetails, details);
        // Deleting the only previewed photo and returning must bring the selected count to 0.
        assertEquals("0 | ", TestHost.visibleTexts(pick.findViewById(R.id.tv_selected_ptonum)));
        Thread.sleep(500);
        // The sleep and looper run let delayed work from the picker finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<IssueInfoActivity> issue = Robolectric.buildActivity(IssueInfoActivity.class).setup();
        addImage(issue.get(), "拍照");
        Intent camera = TestHost.nextStarted(issue.get());
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "png");
        // The publish screen is rebuilt between starting the camera and receiving its result; the
        // result must still add the photo, so the pending output path has to survive recreation.
        issue.recreate();
        shadowOf(issue.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // One photo plus the add icon give 2.
        assertEquals(2, count(issue.get(), R.id.ll_img_content1));
    }

    /** 信息内容(文字和图片)可以打包传递 */
    @Test
    public void postContentWithImagesParcels() {
        // Gson's fromJson reads this single-quoted, unquoted-key text leniently.
        BusinessCirEntry.ContentEntity content = new Gson().fromJson("{txt:'文字',img:[{origin:'o.jpg',thumb:'t.jpg'}]}",
                BusinessCirEntry.ContentEntity.class);
        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        // The parcel is rewound so the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        BusinessCirEntry.ContentEntity back = BusinessCirEntry.ContentEntity.CREATOR.createFromParcel(parcel);
        assertEquals("文字 o.jpg t.jpg", back.getTxt() + " " + back.getImg().get(0).getOrigin() + " " + back.getImg().get(0).getThumb());
    }

    // ---------------------------------------------------------------- helpers

    /** 李娜又发了 20 条同样的信息: 她的信息在各列表里都有了第 2 页 */
    private static void morePostsByLiNa() throws Exception {
        // The posts map is keyed by integer id; the entry at key 2 is taken to be the partner's
        // post that the other lists show.
        Map<Integer, Object> posts = TestHost.serverState("posts");
        for (int i = 1; i <= 20; i++) {
            // Keys 101 to 120 all refer to the same post object, which gives the partner's lists a
            // second page.
            posts.put(100 + i, posts.get(2));
        }
    }

    /** 上拉加载: 断网时与登录过期(服务器回错误)时都结束刷新 */
    private static void pullUpFails(ListView list) throws Exception {
        TestHost.serverDown();
        TestHost.pull(list, -300);
        // The refresh must start even with the server down and then end on its own.
        assertTrue(refreshing(list));
        TestHost.idleUntil(() -> !refreshing(list));
        TestHost.serverUp();
        Map<String, String> sessions = TestHost.serverState("sessions");
        // The sessions are copied before clearing, so every login is rejected for one pull-up and
        // then restored with putAll.
        Map<String, String> saved = new HashMap<>(sessions);
        sessions.clear();
        TestHost.pull(list, -300);
        assertTrue(refreshing(list));
        TestHost.toastShows("未登录或登录已过期，请重新登录");
        TestHost.idleUntil(() -> !refreshing(list));
        sessions.putAll(saved);
    }

    private static boolean refreshing(ListView list) {
        // The ListView's parent must be the pull-to-refresh view; a shown header or footer counts
        // as refreshing.
        PullToRefreshListView ptr = (PullToRefreshListView) list.getParent();
        return ptr.isShownHeader() || ptr.isShownFooter();
    }

    private static File image(File f, String format) throws Exception {
        // Parent directories are created first, because the camera output path may not exist yet.
        f.getParentFile().mkdirs();
        // An 8 by 8 RGB image is enough for ImageIO to write a valid file in the given format.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, f);
        return f;
    }

    /** 点"添加图片"图标, 在弹出的菜单里选一项 */
    private static void addImage(Activity issue, String item) throws Exception {
        ViewGroup row = issue.findViewById(R.id.ll_img_content1);
        // The last child of the image row is the add-image icon, whichever photos are already
        // present.
        row.getChildAt(row.getChildCount() - 1).performClick();
        TestHost.clickInDialog(item);
    }

    /** 生意 tab 的第 tab 页(0 生意圈, 1 伙伴圈)的列表 */
    private ListView circle(int tab) throws Exception {
        main.findViewById(R.id.tab_btn_business).performClick();
        TestHost.idleUntil(() -> true);
        BusinessFragment business = TestHost.fragment(main, BusinessFragment.class);
        ((ViewGroup) business.getView().findViewById(R.id.ll_around_tabs)).getChildAt(tab).performClick();
        TestHost.idleUntil(() -> true);
        // The page is taken by index from the child fragment manager, so the order in which pages
        // were added must match the tab order.
        Fragment page = business.getChildFragmentManager().getFragments().get(tab);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.ptrl_content)).getRefreshableView();
    }

    /** 点列表第 position 行, 等打开的信息从服务器取到详情 */
    private static Activity open(Activity from, ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        // The post is taken from the next started activity of from, which must be the details
        // screen.
        Activity post = TestHost.open(from, PartnerCirDetailsActivity.class);
        // A non-empty spread-count label is the sign that the details have arrived from the
        // server.
        TestHost.idleUntil(() -> ((TextView) post.findViewById(R.id.tv_spread_num)).getText().length() > 0);
        return post;
    }

    private static void comment(Activity post, String text) throws Exception {
        ListView comments = post.findViewById(R.id.lv_comment);
        // A list with no adapter yet counts as zero comments.
        int before = comments.getAdapter() == null ? 0 : comments.getAdapter().getCount();
        ((EditText) post.findViewById(R.id.et_conment)).setText(text);
        post.findViewById(R.id.btn_send).performClick();
        // The comment counts as sent only once the list has exactly one more row.
        TestHost.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == before + 1);
    }

    private static void like(Activity post) {
        // The operate button opens a popup window; the like item is clicked inside the most recent
        // one.
        post.findViewById(R.id.btn_operate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_pop_zan).performClick();
    }

    private static int count(Activity a, int id) {
        // Children are counted through LinearLayout, so both rows checked with this helper must be
        // LinearLayouts.
        return ((LinearLayout) a.findViewById(id)).getChildCount();
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static void rowHas(ListView lv, int i, String text) throws Exception {
        // The supplier yields row i, or "" while the list is shorter, so waiting for the text
        // never indexes past the end.
        TestHost.awaitValue(() -> TestHost.rows(lv).size() > i ? TestHost.rows(lv).get(i) : "", r -> r.contains(text));
    }
}
