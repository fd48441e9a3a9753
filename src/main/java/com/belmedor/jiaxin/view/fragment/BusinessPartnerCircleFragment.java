/*
 * Shows the partner-circle list. On creation it reads the stored token and the application's last
 * known location, loads cached entries from the local database on a background thread, and shows
 * them. It then posts a JSON request to /user/friends for fresh data. Pull-down asks for page 1
 * with a new timestamp and replaces the list; pull-up asks for the next page and appends it.
 * Replies are parsed into entries, written to the local cache and passed through mHandler, which
 * updates the adapter and ends the pull animation, so page, refresh_mode and mCirEntryList are
 * state shared by onRefresh, the response handler and the click handler.
 */
package com.belmedor.jiaxin.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.PartnerCircleListViewAdapter;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.db.PartnerCirEntryDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.view.PartnerCirDetailsActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生意_伙伴圈
 */
public class BusinessPartnerCircleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = BusinessPartnerCircleFragment.class.getSimpleName();
    /**
     * Message codes for mHandler: 301 means the cache load has finished and the network request
     * should start, and 302 means network data is ready to show.
     */
    public static final int RESULT_HANDLE_LOCDATA = 301;
    public static final int RESULT_HANDLE_NETDATA = 302;

    /**
     * Keys of mSearchMap; initData fills each key with a default filter value, and nothing else in
     * this class reads the map.
     */
    public static final String SEARCH_USER_LEVEL = "1001";
    public static final String SEARCH_TIME = "1002";
    public static final String SEARCH_DISTANCE = "1003";
    public static final String SEARCH_INDUSTRY = "1004";
    public static final String SEARCH_COMPANY = "1005";
    public static final String SEARCH_POST = "1006";
    public static final String SEARCH_NAME = "1007";
    public static final String SEARCH_KEYWORD = "1008";
    private PullToRefreshListView mPtrlv;
    private List<PartnerCirEntry> mCirEntryList;
    /**
     * Sent as the coord pair [longitude, latitude]. They are restored from the saved state first,
     * then overwritten in initData whenever the application holds a location.
     */
    private double latitude;
    private double longitude;
    /**
     * Sent with every request. It is reset to the current time only on creation and on pull-down,
     * so every pull-up page reuses the timestamp of the last pull-down.
     */
    private long timestamp = 0;
    private String token;
    private PartnerCircleListViewAdapter mAdapter;
    /**
     * Pages start at 1. Pull-up increments this before the request, and an empty reply, an error
     * or a failed request decrements it back.
     */
    private int page = 1;
    private int page_size = 20;    //每页数量
    private int refresh_mode = 0;     // 刷新模式：0：下拉刷新  1：上拉加载
    private PartnerCirEntryDao cirEntryDao;
    private PartnerCirEntry entry;
    Map<String, String> mSearchMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_business_partner_circle, container, false);
        // Restores the coordinates written by onSaveInstanceState; if a key is missing, the
        // current field value is kept.
        if (savedInstanceState!=null) {
            latitude = savedInstanceState.getDouble("latitude", latitude);
            longitude = savedInstanceState.getDouble("longitude", longitude);
        }
        // initView has to run first so that mPtrlv exists before the cache load reaches
        // notifyDataChanged and before initAction attaches the click listener.
        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    private void initAction() {
        mPtrlv.setOnItemClickListener(this);
    }

    @Override
    protected void initView(View view) {
        mPtrlv = (PullToRefreshListView) view.findViewById(R.id.ptrl_content);

        // 设置拉拽刷新，加载
        mPtrlv.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrlv.setOnRefreshListener(this);
        // The two flags pick the header (start) loading labels here and the footer (end) labels
        // below.
        ILoadingLayout startLabels = mPtrlv.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加信正在为您刷新信息...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPtrlv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("加信正在为您载入更多信息...");// 加载时
        endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示
    }

    private void initData() {
        mSearchMap = new HashMap<String, String>();
        mSearchMap.put(SEARCH_USER_LEVEL, "可信用户");
        mSearchMap.put(SEARCH_TIME, "不限");
        mSearchMap.put(SEARCH_DISTANCE, "1km");
        mSearchMap.put(SEARCH_INDUSTRY, "所有行业");
        mSearchMap.put(SEARCH_COMPANY, "");
        mSearchMap.put(SEARCH_POST, "");
        mSearchMap.put(SEARCH_NAME, "");
        mSearchMap.put(SEARCH_KEYWORD, "");

        token = PreferencesUtils.getString(getActivity(), "jx_token");
        // 先拿到当前经纬度
        JXApplication jxa = (JXApplication) getActivity().getApplication();
        AMapLocation location = jxa.getLocation();
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        // 准备当前时间戳
        timestamp = TimeUtils.getCurrentTimeInLong();

        // 去本地加载历史缓存数据
        handleLocData();
    }

    /**
     * 请求网络数据
     */
    private void handleNetData() {
        // Builds a body such as {"coord":[lng,lat],"timestamp":t,"page":2,"token":...} and posts
        // it. The reply arrives in jsonHttpResponseHandler, which reads refresh_mode to decide
        // between replacing and appending.
        JSONObject params = new JSONObject();
        StringEntity entity = null;
        try {
            JSONArray coord = new JSONArray();
            coord.put(longitude).put(latitude);
            params.put("coord", coord);
            params.put("timestamp", timestamp);
            params.put("page", page);
            params.put("token", token);
            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 日志中不输出 token
        params.remove("token");
        // The entity above was already serialized with the token in it, so removing the token only
        // trims this logged copy.
        LogUtil.i(TAG, "生意_伙伴圈 传入参数 : " + params.toString());
        AsyncHttpUtilClient.post(getActivity(), "/user/friends", entity, "application/json", jsonHttpResponseHandler);
    }

    /**
     * 去数据库加载历史缓存数据
     */
    private void handleLocData() {
        // The database read runs off the main thread. The result is stored in mCirEntryList, and
        // the UI update is handed to mHandler, which runs on the thread that created it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cirEntryDao = PartnerCirEntryDao.getInstance(getActivity());
                mCirEntryList = cirEntryDao.findAll();
                // The network request is made only after this message is handled, so cached
                // entries are on screen before fresh data arrives.
                mHandler.sendEmptyMessage(RESULT_HANDLE_LOCDATA);
            }
        }).start();
    }

    /**
     * Both cases update the adapter. Only the cache-load case goes on to request the network, and
     * only the network case ends the pull animation.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_HANDLE_LOCDATA:
                    notifyDataChanged();
                    handleNetData();
                    break;
                case RESULT_HANDLE_NETDATA:
                    notifyDataChanged();
                    mPtrlv.onRefreshComplete();
                    break;
            }
            return false;
        }
    });

    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // A reply without errno gets -100 and so takes the error branch below.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "生意_伙伴圈 返回数据 : " + response.toString());

            if (errno == 0) {
                try {
                    JSONArray data = response.getJSONArray("data");
                    List<PartnerCirEntry> partnerCirEntries = new ArrayList<PartnerCirEntry>();
                    // Each entry is inserted or updated in the local cache as soon as it is
                    // parsed, so the next cache load on creation shows it.
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            PartnerCirEntry cirEntry = PartnerCirEntry.parse(data.getJSONObject(i));
                            partnerCirEntries.add(cirEntry);
                            // 存入本地缓存
                            PartnerCirEntryDao.getInstance(getActivity()).addOrUpData(cirEntry);
                        }

                        // refresh_mode was set by the last onRefresh: 0 replaces the shown list
                        // with this page, and 1 appends this page to the end.
                        if (refresh_mode == 0) {
                            // 下拉刷新：用新数据覆盖旧列表
                            mCirEntryList = partnerCirEntries;
                            mHandler.sendEmptyMessage(RESULT_HANDLE_NETDATA);
                        } else if (refresh_mode == 1)  {
                            // 把新的拼接到末尾
                            if (partnerCirEntries == null || partnerCirEntries.size() == 0) {
                                showToastShort(getActivity(), "无更多数据");
                                page--;
                                mPtrlv.onRefreshComplete();
                            } else {
                                mCirEntryList.addAll(partnerCirEntries);
                                mHandler.sendEmptyMessage(RESULT_HANDLE_NETDATA);
                            }
                        }
                    } else {
                        // An empty data array on pull-up means the requested page has nothing in
                        // it. page is stepped back, for example from 4 to 3, so the next pull-up
                        // asks for page 4 again. On pull-down the old list is left as it is.
                        if (refresh_mode == 1) {
                            showToastShort(getActivity(), "无更多数据");
                            page--;
                        }
                        mPtrlv.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a nonzero errno the server's error text is shown, and a pull-up page number
                // is handed back in the same way as on an empty reply.
                showToastLong(getActivity(), response.optString("error"));
                if (refresh_mode == 1) {
                    page--;
                }
                mPtrlv.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            // 加载下一页失败时让page--, 下次上拉仍请求这一页
            if (refresh_mode == 1) {
                page--;
            }
            mPtrlv.onRefreshComplete();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The JSONObject and String failure variants both forward to the JSONArray variant, so
            // the page rollback and the end of the animation are handled in one place.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到信息详情页
        Intent intent = new Intent(getActivity(), PartnerCirDetailsActivity.class);
        entry = mCirEntryList.get(position - 1);  // 减去列表头部占用的位置
        // entry travels as an Intent extra, so PartnerCirEntry has to be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("PartnerCirEntry", entry);
        startAct(getActivity(), intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A shown header means pull-down: start over at page 1 with a new timestamp. A shown
        // footer means pull-up: for example page 3 becomes 4, and it drops back to 3 if the reply
        // is empty, an error or a failure.
        if (refreshView.isShownHeader()) {
            refresh_mode = 0;
            page = 1;
            timestamp = TimeUtils.getCurrentTimeInLong();
        } else if (refreshView.isShownFooter()){
            refresh_mode = 1;
            // 加载下一页，返回无数据时再让page--
            page++;
        }
        handleNetData();
    }

    private void notifyDataChanged() {
        // A null or empty list leaves the adapter untouched, so it keeps showing its earlier rows.
        // The adapter is created when data first arrives and afterwards only receives the new list
        // reference.
        if (mCirEntryList != null && mCirEntryList.size() != 0) {
            if (mAdapter == null) {
                mAdapter = new PartnerCircleListViewAdapter(getActivity(), mCirEntryList);
                mPtrlv.setAdapter(mAdapter);
            } else {
                mAdapter.setDataChanged(mCirEntryList);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the coordinates are kept across recreation; the list comes back from the cache load
        // and the token from preferences in initData.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
