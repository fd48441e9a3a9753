/*
 * Robolectric tests for the around tab's activity, partner and group lists and for the detail
 * screens they open, all run as the seeded user after setUp resets TestHost and logs in through
 * the launcher. The tab helper clicks one of the around tab's three sub-tabs and returns the
 * ListView inside that page's pull-to-refresh view, and page finds that child fragment by its
 * simple class name. pull drags a list and waits for the loading label to clear, and pullUpFails
 * forces two failed loads and reads the page counter through reflection. pick and card drive the
 * condition picker and the partner card. Server outages are simulated with serverDown and serverUp
 * around single clicks, so each failing step is followed by the same step succeeding.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.fragment.AroundFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import jiaxin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 附近的活动、伙伴、群组 (J10-J12) 及其详情页 (J13-J15), 以种子用户 张伟 登录 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
    }

    /** J10: 下拉刷新、上拉加载 (不通或出错时结束刷新、页码退回) 后再筛选排序与城市, 从第一页重载; 点一行打开活动; 服务端不通时显示缓存的行 */
    @Test
    public void nearbyActivitiesPullFilterFromPageOneAndOpen() throws Exception {
        // Sub-tab 0 is the activities page.
        ListView lv = tab(main, 0);
        String nanjing = "[创业投资对接会, 紫金山徒步, 互联网产品经理沙龙]";
        TestHost.rowsAre(lv, nanjing);
        // A pull-down refresh (positive dy) must reload the same three rows in the same order.
        pull(lv, 300);
        TestHost.rowsAre(lv, nanjing);
        // A pull-up (negative dy) must leave the rows as they were, as no further activities
        // exist.
        pull(lv, -300);
        TestHost.rowsAre(lv, nanjing);
        // After the earlier pull-up, the activities page counter reads 2; both failed loads must
        // leave it at 2.
        pullUpFails(lv, 0, 2);

        // The around fragment's title button opens the activity filter screen while the activities
        // sub-tab is selected.
        titleButton(main).performClick();
        Activity sift = TestHost.open(main, AroundActSiftActivity.class);
        // Item 1 of the time row and item 2 of the address row are chosen; the two label checks
        // below confirm which labels those positions carry.
        pick(sift, R.id.rl_time, 1);
        pick(sift, R.id.rl_address, 2);
        TestHost.textIs(sift.findViewById(R.id.tv_sort), "举办时间");
        TestHost.textIs(sift.findViewById(R.id.tv_address), "上海");
        // Confirming must reload from page one with only the matching row, not append it to the
        // rows already loaded.
        sift.findViewById(R.id.btn_titlebar_right).performClick();
        TestHost.rowsAre(lv, "[上海外贸交流会]");

        TestHost.clickRow(lv, "上海外贸交流会");
        // The detail screen's number label must show the clicked event's id, so the row click
        // passed the right activity.
        TestHost.textIs(TestHost.open(main, ActDetailsActivity.class).findViewById(R.id.tv_no), "编号 80004");

        // With the backend stopped, a fresh MainActivity can only fill the list from its cache,
        // whose rows differ in order and content from the first server reply.
        BackendServer.stop();
        TestHost.rowsAre(tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0),
                "[互联网产品经理沙龙, 紫金山徒步, 创业投资对接会, 上海外贸交流会]");
    }

    /** J11: 上拉到底 (不通或出错时结束刷新、页码退回) 后再筛选性别与排序, 列表从第一页换成筛选结果 (不追加); 点一行打开伙伴名片 */
    @Test
    public void nearbyPartnersFilterAfterLoadMoreStartsFromPageOne() throws Exception {
        // Sub-tab 1 is the partners page; all six seeded partners fit on its first page.
        ListView lv = tab(main, 1);
        TestHost.rowsAre(lv, "[刘洋, 李娜, 赵敏, 王强, 陈磊, 周杰]");
        pull(lv, -300);
        TestHost.toastShows("无更多数据");
        // The partners page keeps its counter in a different field from the other pages, and it
        // must stay at 1 after both failures.
        pullUpFails(lv, 1, 1);

        titleButton(main).performClick();
        Activity filter = TestHost.open(main, FilterOfAroundPartnerActivity.class);
        // Gender option 3 and sort option 4 are chosen; the expected result is three rows in a new
        // order, replacing the six rather than adding to them.
        filter.findViewById(R.id.btn_gender3).performClick();
        filter.findViewById(R.id.btn_filter4).performClick();
        filter.findViewById(R.id.btn_titlebar_right).performClick();
        TestHost.rowsAre(lv, "[李娜, 赵敏, 刘洋]");

        TestHost.clickRow(lv, "赵敏");
        Intent card = TestHost.nextStarted(main);
        assertEquals(PartnerInfoActivity.class.getName(), card.getComponent().getClassName());
        // uid and username are joined into one string so a single assertion covers both extras.
        assertEquals("u10006 赵敏", card.getStringExtra("uid") + " " + card.getStringExtra("username"));
    }

    /** J12: 附近群组 (推荐的在前), 上拉无更多 (不通或出错时结束刷新、页码退回); 点一行打开群组, 加入后列表仍是每群一行 */
    @Test
    public void nearbyGroupsAndOpenOne() throws Exception {
        ListView lv = tab(main, 2);
        // The recommended group must come first, ahead of the others.
        TestHost.rowsAre(lv, "[南京互联网创业交流群, 秦淮品牌营销圈, 金陵投资俱乐部, 上海外贸人]");
        pull(lv, 300);
        pull(lv, -300);
        TestHost.toastShows("无更多数据");
        pullUpFails(lv, 2, 1);
        TestHost.clickRow(lv, "金陵投资俱乐部");
        Intent group = TestHost.nextStarted(main);
        assertEquals(GroupDetailsActivity.class.getName(), group.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing gid extra fails this check rather than throwing.
        assertEquals(20002, group.getIntExtra("gid", 0));
        assertEquals("金陵投资俱乐部", group.getStringExtra("groupname"));

        // The details are built from the same intent the row click started, so they show the group
        // just chosen.
        Activity details = Robolectric.buildActivity(GroupDetailsActivity.class, group).setup().get();
        TextView join = details.findViewById(R.id.dcb_addgroup);
        TestHost.textIs(details.findViewById(R.id.group_member), "3");
        // Joining raises the member count from 3 on the server; the nearby list must then refresh
        // on its own.
        join.performClick();
        TestHost.toastShows("加入群组成功");
        // Only "4/500" appearing somewhere in the rows is awaited here; the next line checks the
        // list still has one row per group in the same order.
        TestHost.idleUntil(() -> String.valueOf(TestHost.rows(lv)).contains("4/500"));
        TestHost.rowsAre(lv, "[南京互联网创业交流群, 秦淮品牌营销圈, 金陵投资俱乐部, 上海外贸人]");
    }

    /** J13: 名片上顶、取消顶、踩; 取消关注与关注 (不通时关掉载入框), 通讯录的伙伴列表随之变化 */
    @Test
    public void partnerCardVotesAndFollowUpdateAddressBook() throws Exception {
        main.findViewById(R.id.tab_btn_address_book).performClick();
        // The partner list view only exists once the address book fragment has inflated, so the
        // lookup waits for it.
        TestHost.idleUntil(() -> main.findViewById(R.id.lv_partner) != null);
        ListView book = main.findViewById(R.id.lv_partner);
        // The partner must be listed first, so the later removal and return can be observed.
        rowWith(book, "李娜");
        main.findViewById(R.id.tab_btn_around).performClick();
        PartnerInfoActivity card = card(tab(main, 1), "李娜");

        TextView up = card.findViewById(R.id.dcb_zan), down = card.findViewById(R.id.dcb_cai);
        // The first up-vote raises the count from 1 to 2 and selects the button; a second click
        // takes the vote back to 1.
        up.performClick();
        TestHost.textIs(up, "2");
        assertTrue(up.isSelected());
        up.performClick();
        TestHost.textIs(up, "1");
        // A down-vote after the up-vote is withdrawn gives 1 down-vote, with only the down button
        // selected.
        down.performClick();
        TestHost.textIs(down, "1");
        assertTrue(down.isSelected() && !up.isSelected());

        View follow = card.findViewById(R.id.dcb_addpartner);
        // The follow button starts hidden because this partner is already followed.
        assertEquals(View.GONE, follow.getVisibility());
        card.findViewById(R.id.ibtn_titlebar_right).performClick();
        TestHost.clickInDialog("取消关注");
        // Unfollowing must both show the follow button and drop the partner from the address book
        // list before the test goes on.
        TestHost.idleUntil(() -> follow.getVisibility() == View.VISIBLE && !String.valueOf(TestHost.rows(book)).contains("李娜"));
        TestHost.serverDown();
        follow.performClick();
        // With the server down, the follow request fails and its loading dialog must still close.
        TestHost.dialogCloses();
        TestHost.serverUp();
        follow.performClick();
        TestHost.toastShows("关注成功");
        TestHost.idleUntil(() -> follow.getVisibility() == View.GONE);
        // Following again must put the partner back in the address book.
        rowWith(book, "李娜");
    }

    /** J13: 不通时名片关掉载入框, 未载入时点顶、踩、他的信息无反应; 名片上的他的群组、他的信息、好友名片、发消息 (经 IM 的 rong:// 意图打开会话) */
    @Test
    public void partnerCardOpensGroupsPostsFriendAndChat() throws Exception {
        ListView partners = tab(main, 1);
        TestHost.clickRow(partners, "李娜");
        Intent intent = TestHost.nextStarted(main);
        // The latest dialog is recorded first, so the wait below notices the new loading dialog
        // rather than an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        TestHost.serverDown();
        PartnerInfoActivity empty = Robolectric.buildActivity(PartnerInfoActivity.class, intent).setup().get();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        TestHost.dialogCloses();
        TestHost.serverUp();
        // Up-vote, down-vote and the posts row are clicked on a card that never loaded; only the
        // absence of a started activity is asserted afterwards.
        for (int id : new int[]{R.id.dcb_zan, R.id.dcb_cai, R.id.rl_issue_info}) {
            empty.findViewById(id).performClick();
        }
        assertNull(shadowOf(empty).getNextStartedActivity());
        // A second card, opened with the server back up, loads normally for the remaining checks.
        PartnerInfoActivity card = card(partners, "李娜");

        card.findViewById(R.id.rl_joined_group).performClick();
        Activity groups = TestHost.open(card, ParnterGourpsActivity.class);
        ListView glv = groups.findViewById(R.id.lv_groups);
        TestHost.rowsAre(glv, "[南京互联网创业交流群, 金陵投资俱乐部]");
        TestHost.clickRow(glv, "金陵投资俱乐部");
        // Clicking a joined group must pass its numeric gid to the next screen.
        assertEquals(20002, TestHost.nextStarted(groups).getIntExtra("gid", 0));

        card.findViewById(R.id.rl_issue_info).performClick();
        Activity posts = TestHost.open(card, HistoryInfoActivity.class);
        // rowWith waits until the partner's post appears in the refreshable list inside the
        // history screen.
        rowWith(((PullToRefreshListView) posts.findViewById(R.id.ptrl_content)).getRefreshableView(), "最近关注新能源方向的投资机会");

        card.findViewById(R.id.riv_friend2).performClick();
        // The second friend avatar must open another partner's card, identified by its name label.
        TestHost.textIs(TestHost.open(card, PartnerInfoActivity.class).findViewById(R.id.tv_name), "陈磊");

        card.findViewById(R.id.dcb_sendmsg).performClick();
        TestHost.openChat(card, "李娜");
        // Sending a message opens the chat and also finishes the card.
        assertTrue(card.isFinishing());
    }

    /** J14: 加入群组 (不通时关掉载入框; 按钮变为发群消息、人数+1、附近群组列表随之刷新), 群聊, 成员 (不通时关掉载入框), 退出 (也退出 IM 群组) */
    @Test
    public void groupJoinChatMembersQuit() throws Exception {
        ListView lv = tab(main, 2);
        TestHost.clickRow(lv, "金陵投资俱乐部");
        Activity group = TestHost.open(main, GroupDetailsActivity.class);
        TextView button = group.findViewById(R.id.dcb_addgroup), count = group.findViewById(R.id.group_member);
        TestHost.textIs(button, "加入群组");
        // The group starts with 3 members and the join label, so the user is not yet a member.
        TestHost.textIs(count, "3");

        TestHost.serverDown();
        // A join attempted with the server down must close the loading dialog and leave the label
        // unchanged for the retry.
        button.performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        button.performClick();
        TestHost.toastShows("加入群组成功");
        TestHost.textIs(button, "发送群组消息");
        TestHost.textIs(count, "4");
        // In the list's string form rows are separated by ", ", so [^,]* ties "4/500" to this
        // group's row; another group's count cannot satisfy the match.
        TestHost.idleUntil(() -> String.valueOf(TestHost.rows(lv)).matches(".*金陵投资俱乐部[^,]*4/500.*"));
        // After joining, the same button opens the group chat.
        button.performClick();
        TestHost.openChat(group, "金陵投资俱乐部");

        TestHost.serverDown();
        // Opening the member list with the server down must close its loading dialog; a second
        // click then loads the members.
        group.findViewById(R.id.fl_users).performClick();
        TestHost.open(group, ActOrGroupMembersActivity.class);
        TestHost.dialogCloses();
        TestHost.serverUp();
        group.findViewById(R.id.fl_users).performClick();
        Activity members = TestHost.open(group, ActOrGroupMembersActivity.class);
        ListView mlv = members.findViewById(R.id.listview);
        TestHost.rowsAre(mlv, "[李娜, 王强, 陈磊, 张伟]");
        TestHost.clickRow(mlv, "陈磊");
        // Clicking a member must start that member's card with the member's uid.
        assertEquals("u10005", TestHost.nextStarted(members).getStringExtra("uid"));

        group.findViewById(R.id.ibtn_titlebar_right).performClick();
        TestHost.clickInDialog("退出群组");
        TestHost.toastShows("已退出群组");
        TestHost.textIs(button, "加入群组");
        TestHost.textIs(count, "3");
        TestHost.idleUntil(() -> String.valueOf(TestHost.rows(lv)).matches(".*金陵投资俱乐部[^,]*3/500.*"));
        // After quitting, delivering a group message from another member returns null, the check
        // that the IM group was left as well.
        assertNull(RongIMClient.getInstance().deliver(Conversation.ConversationType.GROUP, "20002", "u10005", TextMessage.obtain("hi")));
    }

    /** J15: 详情、加入、成员在不通时都关掉载入框; 加入活动 (按钮变为进入聊天、报名人数+1), 聊天, 成员, 退出 (也退出 IM 群组) */
    @Test
    public void activityJoinChatMembersQuit() throws Exception {
        TestHost.clickRow(tab(main, 0), "紫金山徒步");
        Intent intent = TestHost.nextStarted(main);
        TestHost.serverDown();
        // The first details screen, built while the server is down, must close its loading dialog;
        // the same intent is then reused for a loaded screen.
        Robolectric.buildActivity(ActDetailsActivity.class, intent).setup();
        TestHost.dialogCloses();
        TestHost.serverUp();
        Activity act = Robolectric.buildActivity(ActDetailsActivity.class, intent).setup().get();
        TextView button = act.findViewById(R.id.btn_joinact), hint = act.findViewById(R.id.tv_persons_hint);
        TestHost.textIs(button, "加入活动");
        // The hint combines the current sign-up count and the activity's limit.
        TestHost.textIs(hint, "2人已报名, 活动人数上限为30");

        TestHost.serverDown();
        button.performClick();
        TestHost.dialogCloses();
        TestHost.serverUp();
        button.performClick();
        // A successful join switches the button to enter-chat and raises the sign-up count from 2
        // to 3.
        TestHost.textIs(button, "进入聊天");
        TestHost.textIs(hint, "3人已报名, 活动人数上限为30");
        button.performClick();
        TestHost.openChat(act, "紫金山徒步");

        TestHost.serverDown();
        // The member strip opens the member list; with the server down its loading dialog must
        // close.
        act.findViewById(R.id.ll_imgs).performClick();
        TestHost.open(act, ActOrGroupMembersActivity.class);
        TestHost.dialogCloses();
        TestHost.serverUp();
        act.findViewById(R.id.ll_imgs).performClick();
        Activity members = TestHost.open(act, ActOrGroupMembersActivity.class);
        TestHost.rowsAre(members.findViewById(R.id.listview), "[刘洋, 王强, 张伟]");

        act.findViewById(R.id.ibtn_titlebar_right).performClick();
        TestHost.clickInDialog("退出活动");
        // Quitting must restore the join label and drop the count back to 2.
        TestHost.toastShows("已退出当前群组");
        TestHost.textIs(button, "加入活动");
        TestHost.textIs(hint, "2人已报名, 活动人数上限为30");
        // The activity's IM group id is its aid as a string, so delivery to that group must be
        // refused after quitting.
        assertNull(RongIMClient.getInstance().deliver(Conversation.ConversationType.GROUP, "" + intent.getIntExtra("aid", 0), "u10005", TextMessage.obtain("hi")));
    }

    /** J23 新建活动 (无入口, 直接打开): 相册交回的海报上传时, 不通与上传成功后都关掉载入框 */
    @Test
    public void createActPlaybillUploadClosesDialog() throws Exception {
        Activity create = Robolectric.buildActivity(CreateActOneStepActivity.class).setup().get();
        create.findViewById(R.id.rl_add_img).performClick();
        TestHost.clickInDialog("相册选取图片");
        // The album request was started for a result; keeping its intent lets the test answer it
        // twice.
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        // The album result carries a 450 by 150 bitmap under the "data" extra.
        Intent playbill = new Intent().putExtra("data", Bitmap.createBitmap(450, 150, Bitmap.Config.ARGB_8888));
        TestHost.serverDown();
        // The first answer arrives with the server down, the second with it up; the upload's
        // loading dialog must close both times.
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, playbill);
        TestHost.dialogCloses();
        TestHost.serverUp();
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, playbill);
        TestHost.dialogCloses();
    }

    // ---------------------------------------------------------------- helpers

    private static View titleButton(MainActivity m) {
        // The title button belongs to the around fragment's own view, so it is the same view
        // whichever sub-tab is selected.
        return TestHost.fragment(m, AroundFragment.class).getView().findViewById(R.id.btn_titlebar_right);
    }

    /** 点附近的第 i 个标签 (活动、伙伴、群组), 返回它的列表 */
    private static ListView tab(MainActivity m, int i) throws Exception {
        Fragment around = TestHost.fragment(m, AroundFragment.class);
        ((ViewGroup) around.getView().findViewById(R.id.ll_around_tabs)).getChildAt(i).performClick();
        TestHost.idleUntil(() -> true);
        // The tests act on the inner ListView, not on the pull-to-refresh wrapper.
        return ((PullToRefreshListView) page(m, i).getView().findViewById(R.id.ptrl_content)).getRefreshableView();
    }

    /** 附近的第 i 个标签页 */
    private static Fragment page(MainActivity m, int i) {
        // Pages are matched by simple class name, and the index into this array must match the tab
        // order.
        String[] pages = {"AroundActFragment", "AroundPartnerFragment", "AroundGroupFragment"};
        for (Fragment f : TestHost.fragment(m, AroundFragment.class).getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(pages[i])) {
                return f;
            }
        }
        // An AssertionError is thrown when the around fragment has no child of that class yet.
        throw new AssertionError("no page " + i);
    }

    /** 第 i 个标签页上拉时服务端先不通、再答以错误码 (登录已过期): 每次都结束刷新, 页码退回 pageNum, 下次上拉取其下一页 */
    private void pullUpFails(ListView lv, int i, int pageNum) throws Exception {
        // The partners page (index 1) stores its page number in mCurPage and the others in
        // mPageNum; the field is read by reflection, so renaming either breaks this helper.
        Field field = page(main, i).getClass().getDeclaredField(i == 1 ? "mCurPage" : "mPageNum");
        field.setAccessible(true);
        TestHost.serverDown();
        pull(lv, -300);
        TestHost.serverUp();
        // After the offline pull-up the counter must be unchanged, so the next successful pull-up
        // asks for the following page.
        assertEquals(pageNum, field.getInt(page(main, i)));
        Context app = RuntimeEnvironment.getApplication();
        String token = PreferencesUtils.getString(app, "jx_token");
        // The stored token is swapped for "expired" so the server answers the pull-up with an
        // error; the saved token is put back before the counter check.
        PreferencesUtils.putString(app, "jx_token", "expired");
        pull(lv, -300);
        TestHost.toastShows("未登录或登录已过期，请重新登录");
        PreferencesUtils.putString(app, "jx_token", token);
        assertEquals(pageNum, field.getInt(page(main, i)));
    }

    /** 用户的拖动 (dy>0 在顶部下拉, dy<0 先滚到底再上拉); 等到刷新结束 */
    private static void pull(ListView lv, float dy) throws Exception {
        TestHost.pull(lv, dy);
        // 松手后头部/尾部显示 app 设的 "加信正在为您..." 直到刷新结束
        View label = dy > 0 ? lv.getAdapter().getView(0, null, lv) : ((ViewGroup) lv.getParent()).getChildAt(1);
        // The label must show the loading text at once, proving a refresh really started.
        assertTrue(TestHost.visibleTexts(label).startsWith("加信正在为您"));
        // An empty label marks the refresh as finished.
        TestHost.idleUntil(() -> TestHost.visibleTexts(label).isEmpty());
    }

    /** 等到出现含 text 的行, 返回其在列表中的位置 */
    private static int rowWith(ListView lv, String text) throws Exception {
        // A one-element array holds the index because the lambda cannot assign a local variable.
        int[] at = {-1};
        TestHost.idleUntil(() -> {
            List<String> rows = TestHost.rows(lv);
            for (int i = 0; i < rows.size(); i++) {
                // The last matching row wins, and the header count is added so the result is a
                // ListView position that a click can use.
                if (rows.get(i).contains(text)) at[0] = i + lv.getHeaderViewsCount();
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** 在筛选页点一行条件, 在 SelectConditionActivity 里选第 i 项, 结果交回筛选页 */
    private static void pick(Activity sift, int row, int i) throws Exception {
        sift.findViewById(row).performClick();
        // Clicking the condition row starts SelectConditionActivity; the condition screen is built
        // from that intent.
        Intent pick = TestHost.nextStarted(sift);
        Activity select = Robolectric.buildActivity(SelectConditionActivity.class, pick).setup().get();
        ((ListView) select.findViewById(R.id.listview)).performItemClick(null, i, i);
        // The picker's result code and intent are handed back to the filter screen as if the
        // picker had finished.
        shadowOf(sift).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** 从附近伙伴列表打开某人的名片, 等到显示出来 */
    private PartnerInfoActivity card(ListView partners, String name) throws Exception {
        TestHost.clickRow(partners, name);
        // The card is taken from main's next started activity, so the row click must have started
        // PartnerInfoActivity.
        PartnerInfoActivity card = TestHost.open(main, PartnerInfoActivity.class);
        TestHost.textIs(card.findViewById(R.id.tv_name), name);
        return card;
    }
}
