/*
 * Shows nearby groups in a pull-to-refresh list. When the view is built, the list is filled from
 * the local group store on a background thread. The first location event then posts the
 * coordinates to the nearby-groups endpoint. Pulling down restarts at page 1 with a fresh
 * timestamp, pulling up asks for the next page, and a join or quit event restarts like a
 * pull-down. Each returned page is saved to the store, then replaces or extends mGroupArray
 * depending on mode_refresh, which is set before each request and read when the answer arrives.
 * Results reach the list through mHandler, which binds or updates the adapter and closes the
 * refresh indicator.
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
import com.belmedor.jiaxin.adapter.GroupListViewAdapter;
import com.belmedor.jiaxin.bean.Group;
import com.belmedor.jiaxin.bean.event.GDLocEvent;
import com.belmedor.jiaxin.bean.event.JoinOrQuitGroupEvent;
import com.belmedor.jiaxin.db.GroupDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.view.GroupDetailsActivity;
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

public class AroundGroupFragment extends BaseFragment  implements
        PullToRefreshBase.OnRefreshListener , AdapterView.OnItemClickListener{

    /**
     * Message codes for mHandler: the network code also closes the refresh indicator, while the
     * local code only updates the list after the store has been read.
     */
    public static final int RESULT_LOAD_NET_DATA = 1201;
    public static final int RESULT_LOAD_LOC_DATA = 1202;
    private static final String TAG = AroundGroupFragment.class.getSimpleName();
   /* 是否首次加载网络数据*/
    private boolean isFirstLoadNetData = true;
    /**
     * Last reported position; it is kept across recreation through the saved-instance bundle and
     * is sent as the pair [longitude, latitude].
     */
    private double longitude;
    private double latitude;

    /*数组*/
    private List<Group> mGroupArray;

    /*page控件*/
    private PullToRefreshListView mPullListView;
    /*适配器*/
    private GroupListViewAdapter mAdapter;
    private GroupDao mGroupDao;

    /**
     * Sent as the request timestamp. It is renewed on pull-down and on join/quit events but not on
     * pull-up, so every page of one sequence carries the value of the refresh that began it.
     */
    long mCurTime = TimeUtils.getCurrentTimeInLong();
    /**
     * Pages start at 1. A pull-down resets the page to 1 and a pull-up adds one. The page goes
     * back down when a pull-up returns no groups, an error code or fails.
     */
    int mPageNum = 1;
    /**
     * REFRESH makes a returned page replace mGroupArray. LOADMORE appends the page and lets the
     * handler step mPageNum back when nothing usable comes.
     */
    private ModeRefresh mode_refresh = ModeRefresh.REFRESH;
    enum ModeRefresh{
        REFRESH,LOADMORE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_around_group, container, false);
        // The guard stops a second onCreateView on the same instance from registering twice; the
        // only unregistration is in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Restored values override the fields, and the current field value serves as the default
        // when a key is absent.
        if(savedInstanceState != null){
            latitude = savedInstanceState.getDouble("latitude", latitude);
            longitude = savedInstanceState.getDouble("longitude", longitude);
        }
        // initView must come first, because initData can reach notifyDataChanged, which attaches
        // the adapter to mPullListView.
        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    private void initAction() {
        mPullListView.setOnItemClickListener(this);
    }

    @Override
    protected void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.ptrl_content);
        // BOTH enables pull-down at the top and pull-up at the bottom; onRefresh tells them apart
        // by which loading layout is shown.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.setOnRefreshListener(this);
        // The (true, false) proxy reaches only the top loading layout, and the (false, true) proxy
        // below reaches only the bottom one.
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


    private void initData() {
        mGroupDao = GroupDao.getInstance(getActivity());
        loadData();
    }

    /**
     * A null or empty list is read from the local store off the main thread and handed back
     * through mHandler. A list that is still held when the view is recreated is rebound instead.
     */
    private void loadData(){
        if(mGroupArray == null || mGroupArray.size() == 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mGroupArray = mGroupDao.findAll();
                    mHandler.sendEmptyMessage(RESULT_LOAD_LOC_DATA);
                }
            }).start();
        }else{
            // The newly inflated list has no adapter, so clearing mAdapter makes notifyDataChanged
            // create one and attach it.
            mAdapter = null;
            notifyDataChanged();
        }
    }


    private void loadNetData(){
       exeNetData(longitude, latitude);
    }

    /**
     * Builds a body such as {"coord":[lng,lat],"page":1,"page_size":20,"timestamp":t,"token":...}
     * and posts it as JSON; the shared jsonHttpResponseHandler processes the answer.
     */
    private void exeNetData (double longitude, double latitude) {
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            JSONArray coordArray = new JSONArray();
            coordArray.put(longitude).put(latitude);
            String token = PreferencesUtils.getString(getActivity(), "jx_token");
            object.put("coord", coordArray)
                    .put("page", mPageNum)
                    .put("page_size", 20)
                    .put("timestamp", mCurTime)
                    .put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
            /* 日志中不输出token */
            JSONObject logParams = new JSONObject(object.toString());
            logParams.remove("token");
            LogUtil.d(TAG, "附近_群组 传入参数 : " + logParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpUtilClient.post(getActivity(), "/nearby/groups", entity, "application/json", jsonHttpResponseHandler);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-down checks connectivity and restarts at page 1. Pull-up makes no check and
        // advances the page, which the response handler steps back if that page brings nothing.
        if(refreshView.isShownHeader()){
            if(NetUtils.isConnected(getActivity())){
                mode_refresh = ModeRefresh.REFRESH;
                mPageNum = 1;
                mCurTime = TimeUtils.getCurrentTimeInLong();
                loadNetData();
            }else{
                showToastShort(getActivity(),"当前无网络, 无法获取数据,请检查设置");
                // No request is sent here, so no response handler would close the indicator; it is
                // closed directly.
                mPullListView.onRefreshComplete();
            }
        }else if(refreshView.isShownFooter()){
            mode_refresh = ModeRefresh.LOADMORE;
            mPageNum++;
            loadNetData();
        }
    }

    /**
     * One handler instance serves every request and reads mode_refresh only when an answer
     * arrives, so the mode of the most recently started request decides how a page is merged.
     */
    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // The default of -100 sends a reply that lacks errno into the error branch.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "附近_群组 返回数据 : " + response.toString());
            if(errno == 0){
                JSONObject object = response.optJSONObject("data");
                try {
                    JSONArray groups = object.getJSONArray("groups");
                    // Example: a pull-up moves from page 2 to page 3. An empty groups array then
                    // shows the toast and sets mPageNum back to 2, so the next pull-up asks for
                    // page 3 again. On pull-down, an empty page leaves the shown list as it was.
                    if(groups != null && groups.length() > 0){
                        List<Group> groupList = new ArrayList<Group>();
                        for (int i=0; i<groups.length(); i++) {
                            JSONObject groupObject = groups.getJSONObject(i);
                            Group group = Group.parse(groupObject);
                            // Each parsed group is written to the local store, which loadData
                            // reads when the list is next empty.
                            mGroupDao.addOrUpData(group);
                            groupList.add(group);
                        }
                        if(ModeRefresh.REFRESH == mode_refresh){
                            mGroupArray = groupList;
                        }else if(ModeRefresh.LOADMORE == mode_refresh){
                            mGroupArray.addAll(groupList);
                        }
                        mHandler.sendEmptyMessage(RESULT_LOAD_NET_DATA);
                    }else {
                        if(ModeRefresh.LOADMORE == mode_refresh){
                            showToastShort(getActivity(),"无更多数据");
                            mPageNum -- ;
                        }
                        mPullListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent for every errno-0 response, including when parsing throws a JSONException,
                // so the handler closes the indicator in that case too.
                mHandler.sendEmptyMessage(RESULT_LOAD_NET_DATA);
            }else {
                showToastLong(getActivity(),response.optString("error"));
                // Only a pull-up advanced the page number, so only a pull-up is rolled back.
                if(ModeRefresh.LOADMORE == mode_refresh){
                    mPageNum -- ;
                }
                mPullListView.onRefreshComplete();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if(ModeRefresh.LOADMORE == mode_refresh){
                mPageNum -- ;
            }
            mPullListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both other failure variants delegate here with a null array, so every failure shares
            // the page rollback and the indicator closing.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * Built when the fragment is constructed and bound to that thread's looper. The background
     * store read posts here rather than touching the list itself. Returning false also lets
     * Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case RESULT_LOAD_NET_DATA:
                    notifyDataChanged();
                    mPullListView.onRefreshComplete();
                    break;
                case RESULT_LOAD_LOC_DATA:
                    notifyDataChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count the list's header row, so position 1 maps to index 0 of
        // mGroupArray.
        int i = position-1;
        Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
        intent.putExtra("gid",mGroupArray.get(i).getGid());
        intent.putExtra("groupname",mGroupArray.get(i).getName());
        startAct(getActivity(), intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreateView, so a recreated fragment starts with the last
        // known coordinates.
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
    /*加入或者退出群组事件*/
    public void onEventMainThread(JoinOrQuitGroupEvent event){
        mode_refresh = ModeRefresh.REFRESH;
        mPageNum = 1;
        mCurTime = TimeUtils.getCurrentTimeInLong();
        loadNetData();
    }

    /**
     * A null or empty list is ignored, so the adapter keeps its previous content. Otherwise the
     * first call creates and attaches an adapter, and later calls pass it the current list.
     */
    private void notifyDataChanged() {
        if(mGroupArray != null && mGroupArray.size() != 0){
            if(mAdapter == null){
                mAdapter = new GroupListViewAdapter(getActivity(), mGroupArray);
                mPullListView.setAdapter(mAdapter);
            }else{
                mAdapter.setDataChanged(mGroupArray);
            }
        }
    }

}
