/*
 * Checks list and layout widgets under Robolectric: the address book's letter sections, letter
 * headers and sidebar jumps; that recycled rows in three post adapters drop the previous post's
 * text; and FlowLayout's wrapping arithmetic. Address rows are stored through AddressPartnerDao
 * and shown by the real AddressPartnerFragment, so sorting and sectioning happen in app code,
 * while the other checks build adapters and layouts directly.
 */
package com.belmedor.jiaxin.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.TestHost;
import com.belmedor.jiaxin.adapter.AddressBookListViewAdapter;
import com.belmedor.jiaxin.adapter.BusinessCirListViewAdapter;
import com.belmedor.jiaxin.adapter.HistoryInfoListViewAdapter;
import com.belmedor.jiaxin.adapter.PartnerCircleListViewAdapter;
import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.view.fragment.AddressPartnerFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /** 通讯录：按拼音首字母分组，字母头只在每组首行；侧边栏字母跳到该组首行(列表头占第0行) */
    @Test
    public void addressBookLettersAndSidebar() throws Exception {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 乱序入库，由界面排序：A 3行, B 5, L 5, W 5, Z 10
        String[] surnames = "张李王白安赵刘吴包艾周林魏鲍敖郑罗汪毕朱陆万卞钟邹庄祝左".split("");
        for (int i = 0; i < surnames.length; i++) {
            AddressPartner p = new AddressPartner();
            p.setUid("u" + i);
            p.setUsername(surnames[i] + "明");
            AddressPartnerDao.getInstance(act).addOrUpData(p);
        }
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddressPartnerFragment()).commit();
        ListView lv = null;
        // The fragment loads asynchronously, so poll up to 100 times, 50 ms apart, idling the main
        // looper, until the list has an adapter.
        for (int i = 0; i < 100 && (lv == null || lv.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            lv = (ListView) act.findViewById(R.id.lv_partner);
        }
        // The list has a header view, so its adapter is a HeaderViewListAdapter wrapping the
        // section-indexing adapter.
        SectionIndexer indexer = (SectionIndexer) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        assertArrayEquals(new Object[]{"search", "A", "B", "L", "W", "Z"}, indexer.getSections());
        // Section numbers count search as 0, so B is section 2 and starts at row 3 after A's three
        // rows; L, section 3, starts at row 8 after B's five.
        assertEquals(3, indexer.getPositionForSection(2));
        assertEquals(8, indexer.getPositionForSection(3));
        // Reverse lookups: row 8 belongs to L (section 3) and row 13 to W (section 4).
        assertEquals(3, indexer.getSectionForPosition(8));
        assertEquals(4, indexer.getSectionForPosition(13));
        headersOnFirstRows((AddressBookListViewAdapter) indexer, lv, "ABLWZ", 0, 3, 8, 13, 18);

        Sidebar sidebar = (Sidebar) act.findViewById(R.id.sidebar);
        // Touching band 12 shows L in the dialog and scrolls to L's first row 8, which is list
        // position 9 because the header takes position 0.
        touch(sidebar, MotionEvent.ACTION_DOWN, 12); // "L"
        assertEquals("L", ((TextView) act.findViewById(R.id.tv_dialog)).getText().toString());
        assertEquals(9, lv.getFirstVisiblePosition());
        // Band 0 scrolls back to the search header at position 0.
        touch(sidebar, MotionEvent.ACTION_MOVE, 0); // "#" 回到搜索头
        assertEquals(0, lv.getFirstVisiblePosition());

        // 组织与盟约的行布局，同一字母头规则
        Gson gson = new Gson();
        // Gson's fromJson reads this lenient JSON with unquoted names and single quotes into both
        // group and alliance beans; 白云 and 包头 share B, and 李庄 starts L at row 2.
        String rows = "[{name:'白云',title:'白云'},{name:'包头',title:'包头'},{name:'李庄',title:'李庄'}]";
        headersOnFirstRows(new AddressBookListViewAdapter(act, null, Arrays.asList(gson.fromJson(rows, AddressGroup[].class)),
                null, AddressBookListViewAdapter.TYPE_ARRAY_GROUP), lv, "BL", 0, 2);
        headersOnFirstRows(new AddressBookListViewAdapter(act, null, null, Arrays.asList(gson.fromJson(rows, AddressAct[].class)),
                AddressBookListViewAdapter.TYPE_ARRAY_ALLIANCE), lv, "BL", 0, 2);
    }

    /**
     * Fails unless exactly the rows in firstRows show tv_letter and all others hide it as GONE,
     * and the shown letters read in order as letters; firstRows must be sorted for binarySearch.
     */
    private static void headersOnFirstRows(AddressBookListViewAdapter adapter, ListView parent, String letters, int... firstRows) {
        String shown = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView letter = (TextView) adapter.getView(i, null, parent).findViewById(R.id.tv_letter);
            boolean first = Arrays.binarySearch(firstRows, i) >= 0;
            assertEquals("row " + i, first ? View.VISIBLE : View.GONE, letter.getVisibility());
            shown += first ? letter.getText() : "";
        }
        assertEquals(letters, shown);
    }

    private static void touch(Sidebar sidebar, int action, int letterIndex) {
        // Touches at x = 1 and the vertical centre of band letterIndex, splitting the sidebar's
        // height into 27 equal bands, then idles so posted scroll work runs.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, (letterIndex + 0.5f) * sidebar.getHeight() / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 信息列表复用行：上一条只有文字(没有图片列表)；新的一条内容为空、为 null 或不是 JSON 时，不显示上一条的文字；历史信息的标签照常显示 */
    @Test
    public void recycledPostRowsShowOnlyTheirOwnPost() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessCirEntry[] business = {new BusinessCirEntry(), new BusinessCirEntry()};
        PartnerCirEntry[] partner = {new PartnerCirEntry(), new PartnerCirEntry()};
        HistoryInfo[] history = {new HistoryInfo(), new HistoryInfo()};
        // This array only compiles because PartnerCirEntry and HistoryInfo extend
        // BusinessCirEntry, so all three lists are set up alike.
        for (BusinessCirEntry[] posts : new BusinessCirEntry[][]{business, partner, history}) {
            // Row 0 has text and no tags, so the view it leaves for reuse carries 上一条.
            posts[0].setContent("{txt:'上一条'}");
            posts[0].setTags("[]");
            posts[1].setTags("[{tag:'本条标签'}]");
        }
        // Row 1's content is empty, the text null, and non-JSON text, one case for each adapter.
        business[1].setContent("");
        partner[1].setContent("null");
        history[1].setContent("不是JSON");
        secondRowShows(new BusinessCirListViewAdapter(act, Arrays.asList(business)), act, "");
        secondRowShows(new PartnerCircleListViewAdapter(act, Arrays.asList(partner)), act, "");
        // Only the history adapter is expected to show row 1's tag text.
        secondRowShows(new HistoryInfoListViewAdapter(act, Arrays.asList(history), "张伟", null), act, "本条标签");
    }

    /** 第一行的视图复用给第二行后，第二行不再有第一行的文字，且含 shown */
    private static void secondRowShows(BaseAdapter adapter, Activity act, String shown) {
        ListView parent = new ListView(act);
        // Row 0's view is created fresh and then passed as convertView for row 1.
        View row = adapter.getView(0, null, parent);
        assertTrue(TestHost.visibleTexts(row).contains("上一条"));
        String second = TestHost.visibleTexts(adapter.getView(1, row, parent));
        assertTrue(second, !second.contains("上一条") && second.contains(shown));
    }

    /** 流式布局：放不下的子View换到下一行(尺寸同小组成员头像：100x100，边距 10,5,0,5) */
    @Test
    public void flowLayoutWrapsChildrenThatDoNotFit() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout fl = new FlowLayout(act);
        fl.setPadding(4, 2, 4, 2);
        for (int i = 0; i < 4; i++) {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 100);
            lp.setMargins(10, 5, 0, 5);
            View child = new View(act);
            child.setVisibility(i == 1 ? View.GONE : View.VISIBLE);
            fl.addView(child, lp);
        }
        // Width is exactly 240 and height unbounded, so the measured height comes only from the
        // rows.
        fl.measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        fl.layout(0, 0, 240, fl.getMeasuredHeight());
        // Two rows, each 100 plus margins 5 and 5, plus top and bottom padding 2.
        assertEquals(2 + 110 + 110 + 2, fl.getMeasuredHeight());
        // The first left is padding 4 + margin 10 = 14 and the top is 2 + 5 = 7; the next child
        // starts at 14 + 100 + 10 = 124 and ends at 224, so a third would end at 334, past 236,
        // and wraps to top 2 + 110 + 5 = 117.
        int[][] leftTops = {{14, 7}, null, {124, 7}, {14, 117}}; // 第1个 GONE 不占位，第3个换行
        for (int i : new int[]{0, 2, 3}) {
            View c = fl.getChildAt(i);
            assertArrayEquals("child " + i, leftTops[i], new int[]{c.getLeft(), c.getTop()});
        }
    }
}
