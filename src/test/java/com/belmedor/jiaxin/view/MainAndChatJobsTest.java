/*
 * Robolectric tests that log in through the launcher and then drive MainActivity's tab bar, the IM
 * client's message delivery and the partner, group and activity detail screens. Each test checks
 * that a chat opens from the right place and that the unread badge follows incoming and read
 * messages. setUp resets TestHost before logging in and stores the resulting MainActivity in main,
 * which every test and the messagesList helper use. Chat screens are checked through a depth-first
 * view search, find, because the chat input and send button are located by type rather than by id.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.view.fragment.AddressBookFragment;
import com.belmedor.jiaxin.view.fragment.AroundFragment;
import com.belmedor.jiaxin.view.fragment.BusinessFragment;
import com.belmedor.jiaxin.view.fragment.PersonFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainAndChatJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Every test relies on this logged-in activity; messagesList clicks its tabs and looks up
        // its fragments.
        main = TestHost.loginFromLauncher(TestHost.PHONE, TestHost.PASSWORD);
    }

    /** J8: 五个页签各显示其页面, 仅消息页显示标题栏; 被系统回收重建后各页只有一份、回到首页; 他人来信计入角标 */
    @Test
    public void tabsShowTheirFragmentsAndTheBadgeCountsUnread() throws Exception {
        // Later deliver calls come from u10002, so they count as incoming only if the IM client is
        // connected as this other user.
        assertEquals("u10001", RongIMClient.getInstance().getCurrentUserId());
        int[] tabs = {R.id.tab_btn_msg, R.id.tab_btn_business, R.id.tab_btn_address_book, R.id.tab_btn_person, R.id.tab_btn_around};
        // This array runs parallel to tabs: clicking tabs[i] must show exactly the fragment class
        // at shown[i].
        Class<?>[] shown = {ConversationListFragment.class, BusinessFragment.class, AddressBookFragment.class,
                PersonFragment.class, AroundFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestHost.idleUntil(() -> true);
            // Visible fragment names are concatenated rather than searched, so a second visible
            // fragment makes the string differ and the assertion fail.
            StringBuilder visible = new StringBuilder();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible.append(f.getClass().getSimpleName());
                }
            }
            assertEquals(shown[i].getSimpleName(), visible.toString());
            // Only index 0, the message tab, keeps the title bar visible; the other four tabs must
            // hide it with GONE, not INVISIBLE.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.atb).getVisibility());
        }
        TextView badge = (TextView) main.findViewById(R.id.tv_msg_tips);
        // The badge must start hidden, since no other user has sent anything since reset.
        assertEquals(View.GONE, badge.getVisibility());
        RongIMClient.getInstance().deliver(Conversation.ConversationType.PRIVATE, "u10002", "u10002", TextMessage.obtain("hi"));
        // A single private message from another user must make the badge visible at once and show
        // the count 1.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // A separate MainActivity is built here, so the reclaim check does not disturb main.
        ActivityController<MainActivity> reclaimed = Robolectric.buildActivity(MainActivity.class).setup();
        reclaimed.get().findViewById(R.id.tab_btn_person).performClick();
        // recreate tears the activity down and rebuilds it from saved state, as when the system
        // reclaims it, after the person tab was chosen.
        reclaimed.recreate();
        TestHost.idleUntil(() -> true);
        StringBuilder restored = new StringBuilder();
        for (Fragment f : reclaimed.get().getSupportFragmentManager().getFragments()) {
            // Each fragment is written as its simple name followed by "+ " if visible or " " if
            // hidden, so duplicates and visibility both show in one string.
            restored.append(f.getClass().getSimpleName()).append(f.isVisible() ? "+ " : " ");
        }
        // Exactly two fragments may survive, each once; the around page is the visible one even
        // though the person tab was selected before recreate.
        assertEquals("AroundFragment+ PersonFragment ", restored.toString());
    }

    /** J9: 伙伴名片发消息打开私聊, 输入的消息发出并显示; 消息页列出会话并可打开 */
    @Test
    public void privateChatFromAPartnerCardSendsAndIsListed() throws Exception {
        Intent card = new Intent(main, PartnerInfoActivity.class).putExtra("uid", "u10002").putExtra("username", "李娜");
        final PartnerInfoActivity partner = Robolectric.buildActivity(PartnerInfoActivity.class, card).setup().get();
        // Waiting for seeded profile text ensures the card has loaded before its send-message
        // button is pressed.
        TestHost.idleUntil(() -> TestHost.visibleTexts(partner.findViewById(android.R.id.content)).contains("紫金投资"));
        partner.findViewById(R.id.dcb_sendmsg).performClick();
        // openChat returns the chat activity; the conversation fragment's root view is searched by
        // type, and the first EditText found receives the message.
        ViewGroup chat = (ViewGroup) TestHost.openChat(partner, "李娜").getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ((EditText) find(chat, EditText.class)).setText("你好");
        // The first Button in depth-first order is taken to be the send button.
        find(chat, Button.class).performClick();
        TestHost.idleUntil(() -> true);
        assertTrue(TestHost.visibleTexts(find(chat, ListView.class)).contains("你好"));

        // Opening the chat must also finish the partner card.
        assertTrue(partner.isFinishing());

        ListView list = messagesList();
        assertTrue(TestHost.visibleTexts(list).contains("李娜"));
        // Clicking the first row (position 0, id 0) must reopen the same private chat, titled with
        // the partner's name, from main.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.openChat(main, "李娜");
    }

    /** J9: 已加入的群组与活动打开群聊, 标题为群名/活动名 */
    @Test
    public void groupChatsOpenFromAJoinedGroupAndActivity() throws Exception {
        Intent group = new Intent(main, GroupDetailsActivity.class).putExtra("gid", 20001).putExtra("groupname", "南京互联网创业交流群");
        final GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, group).setup().get();
        final Button join = (Button) details.findViewById(R.id.dcb_addgroup);
        // The button text only switches to the group-message label once the details report the
        // user as a member, so clicking it must open the chat.
        TestHost.idleUntil(() -> "发送群组消息".equals(join.getText().toString()));
        join.performClick();
        TestHost.openChat(details, "南京互联网创业交流群");

        // Only the activity id is passed; the chat title must come from the loaded activity
        // details.
        Intent act = new Intent(main, ActDetailsActivity.class).putExtra("aid", 80001);
        ActDetailsActivity actDetails = Robolectric.buildActivity(ActDetailsActivity.class, act).setup().get();
        final Button enter = (Button) actDetails.findViewById(R.id.btn_joinact);
        TestHost.idleUntil(() -> "进入聊天".equals(enter.getText().toString()));
        enter.performClick();
        TestHost.openChat(actDetails, "互联网产品经理沙龙");
    }

    /** 角标: 1–99 显示条数, 100 起显示 "99+", 打开会话读过后为 0 即隐藏 */
    @Test
    public void badgeShowsCountUpTo99ThenPlusAndHidesAtZero() throws Exception {
        TextView badge = (TextView) main.findViewById(R.id.tv_msg_tips);
        // Exactly 99 messages from one sender must show the plain count 99.
        for (int i = 0; i < 99; i++) {
            RongIMClient.getInstance().deliver(Conversation.ConversationType.PRIVATE, "u10002", "u10002", TextMessage.obtain("m" + i));
        }
        assertEquals("99", badge.getText().toString());
        // The hundredth message must switch the badge to the capped text "99+".
        RongIMClient.getInstance().deliver(Conversation.ConversationType.PRIVATE, "u10002", "u10002", TextMessage.obtain("m"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
        ListView list = messagesList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // main only records the start intent, so the ConversationActivity is built from it here;
        // opening that conversation reads it and must hide the badge.
        Robolectric.buildActivity(ConversationActivity.class, TestHost.nextStarted(main)).setup();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** 切到消息页, 返回会话列表 */
    private ListView messagesList() throws Exception {
        main.findViewById(R.id.tab_btn_msg).performClick();
        TestHost.idleUntil(() -> true);
        // The conversation list fragment is found by its tag, and its root view must be a ListView
        // for this cast to succeed.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("conversationListFragment").getView();
    }

    /**
     * Depth-first, pre-order search of group's descendants in child order; the first view that is
     * an instance of type is returned, and null if none matches.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A match on the child itself wins before its own subtree is searched; non-group views
            // that do not match yield null and the loop moves on.
            View found = type.isInstance(v) ? v : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
