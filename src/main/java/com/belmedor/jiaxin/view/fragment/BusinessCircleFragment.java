/*
 * Shows a pull-to-refresh list of business circle entries, first from the local database and then
 * from the server. onCreateView binds the list, reads uid, token and location, and starts a
 * background read of cached rows. When that read finishes, mHandler shows the cached rows and
 * sends the first POST; the response handler parses each row, stores it through the DAO, and then
 * replaces or extends mBusinessCirEntryList. Pull-down sets refresh_mode 0 with page 1, and
 * pull-up sets refresh_mode 1 and advances page. Every failure or empty load-more lowers page
 * again so the next attempt asks for the same page.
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
import com.belmedor.jiaxin.adapter.BusinessCirListViewAdapter;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.db.BusinessCirEntryDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.view.PartnerCirDetailsActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生意圈 --> 生意圈 Page
 */
public class BusinessCircleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        AdapterView.OnItemClickListener{
    private static final String TAG = BusinessCircleFragment.class.getSimpleName();
    /** 下拉刷新 -- handle 本地数据的 what */
    public static final int RESULT_HANDLE_LOCDATA = 301;
    /** 下拉刷新 -- handle 网络数据的 what */
    public static final int RESULT_HANDLE_NETDATA = 302;

    /**
     * Set to Mode.BOTH, so pulling at the top refreshes and pulling at the bottom loads more.
     */
    private PullToRefreshListView mPullListView;
    private BusinessCirListViewAdapter mAdapter;
    private BusinessCirEntryDao mBusinessCirEntryDao;
    /** 下拉加载更多/刷新时后台需要传递的参数 */
    private String token, uid;
    /**
     * Sent with every request. It is reset to now only for page 1, so later pages stay tied to the
     * time of the last refresh.
     */
    private long timestamp;
    /**
     * Starts at 1 and moves up by one per load-more; a failed or empty load-more moves it back
     * down.
     */
    private int page, page_size;
    /** 用户当前位置信息 */
    private double latitude, longitude;

    /**
     * The rows on screen. A refresh replaces the list, and a load-more appends to it; it is also
     * assigned from the cache thread.
     */
    private List<BusinessCirEntry> mBusinessCirEntryList;
    /**
     * Set in onRefresh and read when the response arrives, so it decides whether new rows replace
     * or extend the list.
     */
    private int refresh_mode = 0;// 下拉刷新 0 -- 刷新, 1 -- 加载更多

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_business_circle, container, false);
        // Restored coordinates fall back to the current field values (0.0 on a new instance), and
        // initData overwrites them when the application has a location.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("latitude", latitude);
            longitude = savedInstanceState.getDouble("longitude", longitude);
        }
        // initView must come first so mPullListView exists when the handler messages started by
        // initData arrive.
        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    /**
     * 初使化点击事件
     */
    private void initAction() {
        mPullListView.setOnItemClickListener(this);
    }

    @Override
    protected void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_content);
        // 设置 PullToRefresh 刷新模式
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置 PullToRefresh 监听函数（监听上拉刷新、下拉刷新）
        mPullListView.setOnRefreshListener(this);
        // (true, false) targets the top header labels; the later (false, true) call targets the
        // bottom footer labels.
        ILoadingLayout startLabels
                = mPullListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("\u52a0\u4fe1\u6b63\u5728\u4e3a\u60a8\u5237\u65b0\u4fe1\u606f...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels
                = mPullListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("\u52a0\u4fe1\u6b63\u5728\u4e3a\u60a8\u8f7d\u5165\u66f4\u591a\u4fe1\u606f...");// 加载时
        endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示
    }

    /**
     * 初使化数据
     */
    private void initData() {
        // 用户uid
        uid = PreferencesUtils.getString(getActivity(), "jx_uid");
        // 用户 token
        token = PreferencesUtils.getString(getActivity(), "jx_token");
        /** 初使时间戳 */
        timestamp = TimeUtils.getCurrentTimeInLong();
        // page 一页包含的条数
        page_size = 20;
        // 从第1页开始拿
        page = 1;

        JXApplication application = (JXApplication) getActivity().getApplication();
        // 获取定位位置信息
        AMapLocation location = application.getLocation();
        // With no location fix yet, the request sends the restored coordinates or zeros.
        if (null != location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        // The cache is shown first, and the network request is only sent after the cache step
        // finishes.
        handleLocData();
    }

    /**
     * 1.从本地获取数据.在这里做好断网之后，还是有数据可以显示的
     */
    private void handleLocData() {
        // Reads the database off the UI thread and hands the result back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 从本地数据库获取缓存数据展示
                mBusinessCirEntryDao = BusinessCirEntryDao.getInstance(getActivity());
                mBusinessCirEntryList = mBusinessCirEntryDao.findAll();
                // The message runs notifyDataChanged on mHandler's looper instead of this worker
                // thread.
                mHandler.sendEmptyMessage(RESULT_HANDLE_LOCDATA);
            }
        }).start();
    }

    /**
     * 2.从网络获取数据
     */
    private void handleNetData() {
        // 如果是第一页或者是首次获取数据 timestamp 设为当前时间戳
        if (page == 1 || timestamp == 0) {
            timestamp = TimeUtils.getCurrentTimeInLong();
        }
        // If building the JSON or the entity fails, entity stays null and is posted as is.
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            /** 用户所在位置地理坐标 */
            JSONArray coordArray = new JSONArray();
            // Order is longitude then latitude, for example [116.4, 39.9].
            coordArray.put(longitude).put(latitude);
            object.put("coord", coordArray);
            object.put("timestamp", timestamp);
            object.put("page", page);
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // token 不写入日志
        object.remove("token");
        // The token is removed only after the entity was built, so the request body still carries
        // it.
        LogUtil.i(TAG, "生意_生意圈 传入参数 : " + object.toString());
        AsyncHttpUtilClient.post(getActivity(), "/user/partners", entity,
                "application/json", jsonHttpResponseHandler);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // 下拉刷新
        if (refreshView.isShownHeader()) {
            // Pull-down restarts paging from page 1 with a fresh timestamp.
            refresh_mode = 0;
            page = 1;// 置空第页为第一页
            timestamp = TimeUtils.getCurrentTimeInLong();
        }
        // 上拉加载更多
        else if (refreshView.isShownFooter()){
            refresh_mode = 1;
            // For example, page 2 becomes 3; the response handler lowers it again if that page
            // fails or is empty.
            page += 1;
        }
        // If neither the header nor the footer is shown, the request repeats the current mode and
        // page.
        handleNetData();
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_HANDLE_LOCDATA:
                    notifyDataChanged();// 刷新listview数据
                    // Showing the cache is what starts the first network load.
                    handleNetData();// 处理网络请求
                    break;
                case RESULT_HANDLE_NETDATA:
                    notifyDataChanged();// 展示网络数据
                    // Stops the pull animation only after the new rows are bound.
                    mPullListView.onRefreshComplete();
                    break;
            }
            return false;
        }
    });

    /**
     *  刷新listview
     */
    private void notifyDataChanged() {
        // A null or empty list leaves the adapter untouched, so any rows already shown stay on
        // screen.
        if (null == mBusinessCirEntryList || mBusinessCirEntryList.size() == 0) {
            return ;
        }
        if (null == mAdapter) {
            // The adapter is created on the first non-empty list and updated in place after that.
            mAdapter = new BusinessCirListViewAdapter(getActivity(), mBusinessCirEntryList);
            mPullListView.setAdapter(mAdapter);
        } else {
            mAdapter.setDataChanged(mBusinessCirEntryList);
        }
    }

    /** listview 点击事件响应 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PartnerCirDetailsActivity.class);
        // Positions count the refresh header row, so the first entry arrives as 1 and maps to
        // index 0.
        BusinessCirEntry entry = mBusinessCirEntryList.get(position - 1);
        intent.putExtra("BusinessCirEntry", entry);
        startAct(getActivity(), intent);
    }

    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // A missing errno becomes -100, which takes the error branch.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "生意_生意圈 返回数据 : " + response.toString());
            // errno = 0 数据返回成功
            if (errno == 0) {
                try {
                    //   {
                    //     "errno": 0,
                    //     "data": [...]
                    //   }
                    JSONArray data = response.getJSONArray("data");
                    // 初使化 list / 不是加载更多的时候
                    if (refresh_mode == 0) {
                        // A refresh starts from a new empty list, so a refresh with no data ends
                        // with no rows.
                        mBusinessCirEntryList = new ArrayList<BusinessCirEntry>();
                    }
                    List<BusinessCirEntry> businessCirEntries = new ArrayList<BusinessCirEntry>();
                    // 有数据时
                    if (null != data && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            // Each row is parsed and stored with addOrUpData before it is kept for
                            // display.
                            BusinessCirEntry cirEntry = BusinessCirEntry.parse(data.getJSONObject(i));
                            // 存入本地数据库
                            mBusinessCirEntryDao.addOrUpData(cirEntry);
                            businessCirEntries.add(cirEntry);
                        }
                        // 下拉刷新
                        if (refresh_mode == 0) {
                            mBusinessCirEntryList = businessCirEntries;
                            mHandler.sendEmptyMessage(RESULT_HANDLE_NETDATA);
                        }
                        // 加载更多
                        else if (refresh_mode == 1) {
                            if (null == businessCirEntries || businessCirEntries.size() == 0) {
                                showToastShort(getActivity(), "无更多数据");
                                page -= 1;
                                // 结束上拉加载
                                mPullListView.onRefreshComplete();
                            } else {
                                // Appends the new page; for example, 20 rows plus a 20-row page
                                // gives 40.
                                mBusinessCirEntryList.addAll(businessCirEntries);
                                mHandler.sendEmptyMessage(RESULT_HANDLE_NETDATA);
                            }
                        }
                    } else {
                        // With no rows a refresh leaves the list empty and hands it to the adapter,
                        // so the screen shows no rows; load-more undoes its page increment.
                        if (refresh_mode == 1) {
                            showToastShort(getActivity(), "无更多数据");
                            page -=1;
                        } else if (mAdapter != null) {
                            mAdapter.setDataChanged(mBusinessCirEntryList);
                        }
                        // 结束刷新
                        mPullListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 返回出错
            else {
                // Shows the server's error text; a failed load-more gives its page back.
                showToastLong(getActivity(), response.optString("error"));
                if (refresh_mode == 1) {
                    page -= 1;
                }
                mPullListView.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Undo the page increment from onRefresh so the next load-more asks for the same page.
            if (refresh_mode == 1) {
                // onFailure runs on both refresh and load-more, but only a load-more advanced
                // page.
                page -= 1;
            }
            mPullListView.onRefreshComplete();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Passing null as JSONArray selects the overload above, so every failure kind shares
            // one rollback path.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore the coordinates when the fragment is recreated.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
