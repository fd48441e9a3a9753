/*
 * Shows nearby people in a pull-to-refresh list. When the view is built, the list is filled from
 * the local partner store on a background thread. The first location event then posts the
 * coordinates, gender condition, order, page and timestamp to the nearby-people endpoint. A
 * pull-down, a refresh with neither layout shown, or a gender/filter event restarts at page 1 with
 * a fresh timestamp, while a pull-up requests the next page. Each request gets its own response
 * handler, which stores returned partners, replaces or extends mPartnerArray according to
 * mode_refresh, and hands off to mHandler to update the adapter and close the indicator.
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.PartnerListViewAdapter;
import com.belmedor.jiaxin.bean.Partner;
import com.belmedor.jiaxin.bean.PartnerList;
import com.belmedor.jiaxin.bean.event.GDLocEvent;
import com.belmedor.jiaxin.bean.event.PartnerConditionEvent;
import com.belmedor.jiaxin.db.PartnerDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.view.PartnerInfoActivity;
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

public class AroundPartnerFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = AroundPartnerFragment.class.getSimpleName();
    /* 是否首次加载网络数据*/
    private boolean isFirstLoadNetData = true;
    /**
     * Coordinates from the latest location event, saved and restored with the instance state and
     * sent as [longitude, latitude] inside conds.
     */
    private double longitude;
    private double latitude;
    enum ModeRefresh{
        REFRESH,LOADMORE;
    }
    /*请求参数*/
    String mGender = "";
    /**
     * Sent as order and replaced by the filter value of each PartnerConditionEvent.
     */
    int mOrder = 1;/*过滤条件*/
    /**
     * Renewed only when a request restarts at page 1, so all pages fetched by pull-up share the
     * timestamp of the refresh that began them.
     */
    private long mCurTimestamp = TimeUtils.getCurrentTimeInLong();
    /*当前页数*/
    private int mCurPage = 1;
    /*每页数据*/
    private int mPageSize = 20;

    /*数组*/
    private List<Partner> mPartnerArray;

    private PartnerDao mPartnerDao;

    /*page控件*/
    private PullToRefreshListView mPullListView;
    /*适配器*/
    private PartnerListViewAdapter mAdapter;

    /*请求模式*/
    private ModeRefresh mode_refresh = ModeRefresh.REFRESH;
    /**
     * Message codes for mHandler: the network code also closes the refresh indicator, while the
     * local code only updates the list after the store read.
     */
    public static final int MODE_LOAD_NET_DATA = 103;
    public static final int MODE_LOAD_LOC_DATA = 104;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_around_partner, container, false);
        // The guard prevents double registration if the view is built again on the same instance;
        // onDestroy unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Saved coordinates win over the fields, and the current field value serves as the
        // fallback for a missing key.
        if(savedInstanceState != null){
            latitude = savedInstanceState.getDouble("latitude", latitude);
            longitude = savedInstanceState.getDouble("longitude", longitude);
        }
        // The list view must exist before initData, which may call notifyDataChanged to attach an
        // adapter to it.
        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    private void initAction() {
        mPullListView.setOnItemClickListener(this);
    }

    @Override
    public void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_content);
        // BOTH allows both pull directions; onRefresh separates them by which loading layout is
        // visible.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.setOnRefreshListener(this);
        // The (true, false) proxy sets texts on the top layout only, and the (false, true) proxy
        // below sets them on the bottom layout only.
        ILoadingLayout startLabels = mPullListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加信正在为您刷新信息...");// 刷新时
        startLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = mPullListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("加信正在为您载入更多信息...");// 刷新时
        endLabels.setReleaseLabel("放开加载");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * A list still held when the view is recreated is rebound to the new list view by dropping the
     * old adapter; otherwise the store is read.
     */
    private void initData() {
        mPartnerDao = PartnerDao.getInstance(getActivity());
        if(mPartnerArray == null || mPartnerArray.size() == 0){
            getLocData();
        }else{
            mAdapter = null;
            notifyDataChanged();
        }
    }

    private void loadNetData(){
        exeNetData(longitude, latitude);
    }

    /**
     * findAll runs off the main thread. The result is assigned to the field and shown only once
     * mHandler receives the local-data message.
     */
    private void getLocData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPartnerArray = mPartnerDao.findAll();
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The second clause sends a refresh with neither layout visible down the same page-1 path
        // as a pull-down, so only a visible footer counts as a pull-up.
        if(refreshView.isShownHeader() ||( !refreshView.isShownHeader() && !refreshView.isShownFooter())){
            if(NetUtils.isConnected(getActivity())){
                mode_refresh = ModeRefresh.REFRESH;
                mCurPage = 1;
                mCurTimestamp = TimeUtils.getCurrentTimeInLong();
                loadNetData();
            }else{
                showToastShort(getActivity(), "当前无网络, 无法获取数据,请检查设置");
                mPullListView.onRefreshComplete();
            }
        }else if(refreshView.isShownFooter()){
            mode_refresh = ModeRefresh.LOADMORE;
            mCurPage ++;
            loadNetData();
        }
    }

    /**
     * Posts a body such as
     * {"conds":{"gender":"","coord":[lng,lat]},"order":1,"page":1,"page_size":20,"timestamp":t,"token":...}
     * as JSON.
     */
    private void exeNetData(double longitude, double latitude) {
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            JSONObject conds = new JSONObject();
            JSONArray coordArray = new JSONArray();
            coordArray.put(longitude).put(latitude);
            conds.put("gender", mGender)
                    .put("coord", coordArray);
            String token = PreferencesUtils.getString(getActivity(), "jx_token");
            object.put("conds", conds)
                    .put("order", mOrder)
                    .put("page", mCurPage)
                    .put("page_size", mPageSize)
                    .put("timestamp", mCurTimestamp)
                    .put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
            /* 日志中不输出token */
            JSONObject logParams = new JSONObject(object.toString());
            logParams.remove("token");
            LogUtil.d(TAG, "附近_伙伴 传入参数 : " + logParams.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // A new handler is made per call, but it still reads the shared mode_refresh and mCurPage
        // when the answer arrives.
        AsyncHttpUtilClient.post(getActivity(), "/nearby/people",entity, "application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                    return;
                }
                // With -100 as the default, a reply without errno is treated as an error.
                int errno = response.optInt("errno", -100);
                LogUtil.i(TAG, "附近_伙伴 返回数据 : " + response.toString());
                if(errno == 0){
                    JSONObject data = response.optJSONObject("data");
                    try {
                        PartnerList partnerList = PartnerList.parse(data);
                        // getUsers gives the page of people. Each person is written to the local
                        // store before the page is merged into the displayed list.
                        if(partnerList != null){
                            ArrayList<Partner> partnerArray = partnerList.getUsers();
                            if(partnerArray != null && partnerArray.size()>0){
                                for(Partner par : partnerArray){
                                    mPartnerDao.addOrUpData(par);
                                }
                                if(ModeRefresh.REFRESH == mode_refresh){
                                    mPartnerArray = partnerArray;
                                }else if(ModeRefresh.LOADMORE == mode_refresh){
                                    mPartnerArray.addAll(partnerArray);
                                }
                                mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
                            }else{
                                // Example: a pull-up from page 2 to 3 that returns no users shows
                                // the toast and resets mCurPage to 2, so the next pull-up retries
                                // page 3. On refresh, an empty page keeps the current list.
                                if(ModeRefresh.LOADMORE == mode_refresh){
                                  showToastShort(getActivity(),"无更多数据");
                                    mCurPage--;
                                }
                                mPullListView.onRefreshComplete();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    showToastLong(getActivity(), response.optString("error"));
                    // Only a pull-up advanced mCurPage, so only a pull-up rolls it back.
                    if(ModeRefresh.LOADMORE == mode_refresh){
                        mCurPage--;
                    }
                    mPullListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
                if(ModeRefresh.LOADMORE == mode_refresh){
                    mCurPage--;
                }
                mPullListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The other two failure variants pass a null array to this one, so all failures
                // share the rollback and indicator closing.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
        });
    }

    /**
     * Constructed with the fragment and bound to that thread's looper; the background store read
     * and every successful page reach the list only through it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MODE_LOAD_NET_DATA:
                    notifyDataChanged();
                    mPullListView.onRefreshComplete();
                    break;
                case MODE_LOAD_LOC_DATA:
                    notifyDataChanged();
                    break;
            }
            return false;
        }

    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list's header row, so position 1 is index 0 of mPartnerArray.
        Partner partner = mPartnerArray.get(position - 1);
        Intent intent = new Intent(getActivity(), PartnerInfoActivity.class);
        intent.putExtra("uid",partner.getUid());
        intent.putExtra("username",partner.getUsername());
        startAct(getActivity(), intent);
    }


    /**
     * A null or empty list leaves the adapter untouched. Otherwise the first call creates and
     * attaches the adapter, and later calls pass it the current list.
     */
    private void notifyDataChanged() {
        if(mPartnerArray != null && mPartnerArray.size() != 0){
            if(mAdapter == null){
                mAdapter = new PartnerListViewAdapter(getActivity(), mPartnerArray);
                mPullListView.setAdapter(mAdapter);
            }else{
                mAdapter.setDataChanged(mPartnerArray);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    /**
     * 获取定位信息
     * @param event
     */
    public void onEventMainThread(GDLocEvent event){
        latitude = event.latitude;
        longitude = event.longitude;
        if(isFirstLoadNetData){
            loadNetData();
            isFirstLoadNetData = !isFirstLoadNetData;
        }
    }

    /*EvBUS 接收性别与过滤条件设置*/
    public void onEventMainThread(PartnerConditionEvent event){
        String gender = event.getGender();
        int filter = event.getFilter();
        mGender = gender;
        mOrder = filter;
        mode_refresh = ModeRefresh.REFRESH;
        mCurPage = 1;
        mCurTimestamp = TimeUtils.getCurrentTimeInLong();
        loadNetData();
        LogUtil.i(TAG, "AroundPartnerFragment 收到消息 : gender = " + gender + " filter = " + filter );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; after this, no location or condition events
        // reach the instance.
        EventBus.getDefault().unregister(this);
    }


}
