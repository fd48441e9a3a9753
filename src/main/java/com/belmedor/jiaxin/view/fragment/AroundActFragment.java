/*
 * Shows nearby activities in a pull-to-refresh list that can both refresh and load more. Rows
 * cached in the local database are shown first, then pages of 20 are posted to "/activity/lst"
 * with the coordinates, page, timestamp, order, city and token. Each response is saved to the
 * database and, depending on mode_refresh, replaces or extends mAroundActArray before
 * notifyDataChanged rebinds the list. Location and filter events from EventBus update the shared
 * request fields and trigger reloads, so mode_refresh, mPageNum and mCurTime must be set before
 * every loadNetData call.
 */
package com.belmedor.jiaxin.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.AroundActListViewAdapter;
import com.belmedor.jiaxin.bean.AroudAct;
import com.belmedor.jiaxin.bean.event.ActConditionEvent;
import com.belmedor.jiaxin.bean.event.GDLocEvent;
import com.belmedor.jiaxin.db.AroundActDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.view.ActDetailsActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近活动
 */
public class AroundActFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private final static String TAG = AroundActFragment.class.getSimpleName();
    private PullToRefreshListView mPullListView;
    private AroundActListViewAdapter mAdapter;
    /**
     * Backing list for the adapter; stays null until the cache or a response fills it, so later
     * code checks it for null before use.
     */
    private List<AroudAct> mAroundActArray;
    /**
     * Stays 0.0 until a GDLocEvent or a restored state supplies a value; loadLocalData treats both
     * coordinates being zero as having no location yet.
     */
    private double latitude;
    private double longitude;
    /**
     * Only the first GDLocEvent triggers a request; later events just update the coordinates used
     * by the next refresh or load-more.
     */
    private boolean isFirstLoadNetData = true;

    /**
     * Sent as "timestamp" with every page; it is reset only when a listing restarts from page 1,
     * so all pages of one listing share it.
     */
    long mCurTime = TimeUtils.getCurrentTimeInLong();
    /**
     * One-based page number; a load-more increments it before the request and the handler
     * decrements it again if that page fails, e.g. 2 becomes 3 for the request and goes back to 2
     * on failure.
     */
    int mPageNum = 1;
    /**
     * AroundFragment reads mCurCity and mOrder to preset its filter screen; ActConditionEvent
     * replaces both.
     */
    String mCurCity = "南京";
    int mOrder = 1;

    enum ModeRefresh {
        REFRESH, LOADMORE
    }

    /**
     * Tells the response handler whether to replace or append; every caller of loadNetData except
     * the first location load sets it first.
     */
    private ModeRefresh mode_refresh = ModeRefresh.REFRESH;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflateView = inflater.inflate(R.layout.fragment_around_act, container, false);
        // onCreateView can run again on the same instance while registration lasts until
        // onDestroy, and EventBus throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Until the first GDLocEvent arrives, requests use these restored values or 0.0; without
        // restored values the first load waits for that event.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("latitude", latitude);
            longitude = savedInstanceState.getDouble("longitude", longitude);
        }
        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    @Override
    public void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_content);
        // BOTH enables pulling from the top to refresh and from the bottom to load more; onRefresh
        // tells them apart by which end is shown.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.setOnRefreshListener(this);

        ILoadingLayout startLabels = mPullListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加信正在为您刷新信息...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("加信正在为您载入更多信息...");// 加载时
        endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

    }

    private void initAction() {
        mPullListView.setOnRefreshListener(this);
        mPullListView.setOnItemClickListener(this);
    }

    private void initData() {
        // When the list survives a view rebuild, the old adapter belongs to the old list view, so
        // it is dropped and notifyDataChanged creates one for the new view.
        if (mAroundActArray != null) {
            mAdapter = null;
            notifyDataChanged();
        } else {
            loadLocalData();
        }
    }

    private void loadLocalData() {
        // Cached rows are shown at once, before any network result arrives.
        List<AroudAct> aroudActs = AroundActDao.getInstance(getActivity()).findAll();
        if (aroudActs != null && aroudActs.size() > 0) {
            mAroundActArray = aroudActs;
            notifyDataChanged();
        }
        if (latitude != 0 || longitude != 0) {// 未定位时由首个定位事件加载
            loadNetData();
        }
    }

    private void loadNetData() {
        JSONObject jobReq = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        StringEntity entity = null;
        try {
            // Coordinates go out as [longitude, latitude] in that order.
            jsonArray.put(longitude).put(latitude);
            String token = PreferencesUtils.getString(getActivity(), "jx_token");
            jobReq.put("coord", jsonArray)
                    .put("page", mPageNum)
                    .put("page_size", 20)
                    .put("timestamp", mCurTime)
                    .put("order", mOrder)
                    .put("city", mCurCity)
                    .put("token", token);
            entity = new StringEntity(jobReq.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The token is removed only after the entity was built, so the request still carries it
        // while the logged copy does not.
        jobReq.remove("token");// 日志中不输出 token
        LogUtil.d(TAG, "附近_活动 传入参数 : " + jobReq.toString());
        AsyncHttpUtilClient.post(getActivity(),
                "/activity/lst",
                entity,
                "application/json",
                getActsResponseHandler);

    }

    JsonHttpResponseHandler getActsResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // A missing errno defaults to -100, so such a response takes the error branch.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "附近_活动 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONObject data = response.optJSONObject("data");
                JSONArray activities = data.optJSONArray("activities");

                // Each parsed activity is also upserted into the database, which is what
                // loadLocalData shows next time; if parsing fails midway, items parsed before the
                // failure are kept.
                List<AroudAct> tempList = new ArrayList<AroudAct>();
                if (activities != null && activities.length() > 0) {
                    try {
                        for (int i = 0; i < activities.length(); i++) {
                            AroudAct parse = AroudAct.parse(activities.getJSONObject(i));
                            AroundActDao.getInstance(getActivity()).addOrUpData(parse);
                            tempList.add(parse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // REFRESH replaces the list with this page; LOADMORE appends it, e.g. 40 rows plus
                // a page of 20 gives 60.
                if (mode_refresh == ModeRefresh.REFRESH) {
                    mAroundActArray = tempList;
                } else if (mode_refresh == ModeRefresh.LOADMORE) {
                    if (mAroundActArray == null) {
                        mAroundActArray = new ArrayList<AroudAct>();
                    }
                    mAroundActArray.addAll(tempList);
                }
                notifyDataChanged();
                // Ends the spinning header or footer started by the pull.
                mPullListView.onRefreshComplete();

            } else {
                showToastLong(getActivity(), response.optString("error"));
                if (mode_refresh == ModeRefresh.LOADMORE) {
                    mPageNum--;// 未载入的页, 下次上拉再取
                }
                mPullListView.onRefreshComplete();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Rolls the page back so the next pull-up asks for the same page again.
            if (mode_refresh == ModeRefresh.LOADMORE) {
                mPageNum--;// 未载入的页, 下次上拉再取
            }
            mPullListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both other failure overloads funnel into the JSONArray one, so rollback and
            // completion live in one place.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view counts its header as position 0, so the first activity arrives as 1 and is
        // shifted down.
        position = position - 1;// List View 添加 头布局 position ：0 实际为第一个
        Intent intent = new Intent(getActivity(), ActDetailsActivity.class);
        intent.putExtra("aid", mAroundActArray.get(position).getAid());
        LogUtil.e(TAG, "传递 活动id : " + mAroundActArray.get(position).getAid());
        startAct(getActivity(), intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isShownHeader()) {
            // Only the top refresh checks connectivity; a bottom load-more sends the request
            // regardless.
            if (NetUtils.isConnected(getActivity())) {
                mode_refresh = ModeRefresh.REFRESH;
                // A refresh restarts paging at 1 with a new timestamp.
                mPageNum = 1;
                mCurTime = TimeUtils.getCurrentTimeInLong();
                loadNetData();
            } else {
                showToastShort(getActivity(), "当前无网络, 无法获取数据,请检查设置");
                mPullListView.onRefreshComplete();
            }
        } else if (refreshView.isShownFooter()) {
            mode_refresh = ModeRefresh.LOADMORE;
            mPageNum++;
            loadNetData();
        }

    }

    public void onEventMainThread(GDLocEvent event) {
        latitude = event.latitude;
        longitude = event.longitude;
        if (isFirstLoadNetData) {
            loadNetData();
            // Flips the flag to false so later location updates do not reload.
            isFirstLoadNetData = !isFirstLoadNetData;
        }
    }

    public void onEventMainThread(ActConditionEvent event) {
        mCurCity = event.getCity();
        mOrder = event.getOrder();

        // A filter change restarts the listing like a top refresh, with the new city and order.
        mode_refresh = ModeRefresh.REFRESH;
        mPageNum = 1;
        mCurTime = TimeUtils.getCurrentTimeInLong();
        loadNetData();
    }

    private void notifyDataChanged() {
        if (mAroundActArray != null) {
            // The adapter is built once per list view; later changes pass the current list to
            // setDataChanged instead.
            if (mAdapter == null) {
                mAdapter = new AroundActListViewAdapter(getActivity(), mAroundActArray);
                mPullListView.setAdapter(mAdapter);
            } else {
                mAdapter.setDataChanged(mAroundActArray);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
