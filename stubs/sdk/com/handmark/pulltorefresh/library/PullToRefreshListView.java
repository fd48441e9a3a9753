package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

// Stand-in for the pull-to-refresh library (not available to this build), written from this app's calls only.
// The loading header is the ListView's header row, so list position 0 is the header and data starts at 1.
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    ListView createRefreshableView(Context context, View header) {
        ListView listView = new ListView(context);
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        // 头部行不拉动时高为0, 列表可能不把它排出来, 第一行顶到头也算在顶部
        return lv.getChildCount() == 0
                || lv.getFirstVisiblePosition() <= 1 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int n = lv.getChildCount();
        return n == 0 || lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
