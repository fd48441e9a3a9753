/*
 * Shows the groups of another user, whose uid and username arrive in the launching intent, and
 * opens a group's details when its row is tapped. When the device is online, a JSON request
 * carrying the uid, the token and, if known, the current location is posted to the groups
 * endpoint. The response handler fills mGroupList with Gson-parsed groups, then posts a message to
 * mHandler, whose callback builds the list adapter from that same list. When the server returns an
 * empty array, a hint text is shown in place of the list.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.UserGroupsListViewAdapter;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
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
 * 朋友群组
 *
 */
public class ParnterGourpsActivity extends BaseActivity{
    /**
     * The message code sent to mHandler once mGroupList is filled; its callback then builds the
     * adapter.
     */
    public static final int RESULT_HANDLE_NETDATA = 10001;
    private static final String TAG = ParnterGourpsActivity.class.getSimpleName();

    private AppTitleBar mAtb;
    private ListView mLvGroups;
    private TextView mTvHint;   //提示文字
    private String uid;
    private String token;
    /**
     * Created only when the device is online, just before the request. It backs the adapter and is
     * indexed by the click handler, so list positions and list indexes always match.
     */
    private List<AddressGroup> mGroupList;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_parnter_gourps);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mLvGroups = (ListView)findViewById(R.id.lv_groups);
        mTvHint = (TextView)findViewById(R.id.tv_hint);
    }

    private void initData(){
        uid = getIntent().getStringExtra("uid");
        String username = getIntent().getStringExtra("username");
        token = PreferencesUtils.getString(this, "jx_token");
        mAtb.setLeftBtn(username)
                .setTitle(username + "的群组");

        // When offline, no request is made and mGroupList stays null.
        if (NetUtils.isConnected(this)){
            mGroupList = new ArrayList<AddressGroup>();
            handleNetData();
        }
    }

    private void initAction(){
        //列表项点击事件
        mLvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ParnterGourpsActivity.this, GroupDetailsActivity.class);
                // The position indexes mGroupList directly, which works because the adapter was
                // built from this same list in the same order.
                AddressGroup userGroup = mGroupList.get(position);
                intent.putExtra("gid", userGroup.getGid());
                intent.putExtra("groupname", userGroup.getName());
                startAct(intent);
            }
        });
    }

    /**
     * Response handler for the groups request. A reply with errno 0 fills mGroupList, any other
     * errno shows the server's error text.
     */
    JsonHttpResponseHandler groupsHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            String error = response.optString("error");
            LogUtil.i(TAG, "获取用户群组 返回数据 : " +response.toString());
            if (errno == 0){
                try {
                    // getJSONArray throws JSONException when "data" is missing or is not an array;
                    // the exception is caught below, leaving the list unset and the hint hidden.
                    JSONArray data = response.getJSONArray("data");
                    if (data != null && data.length() >0){
                        for (int i=0; i<data.length(); i++){
                            // Each array element is turned back into a string and mapped onto
                            // AddressGroup by Gson, then appended in server order.
                            Gson gson = new Gson();
                            AddressGroup userGroup = gson.fromJson(data.getJSONObject(i).toString(), AddressGroup.class);
                            mGroupList.add(userGroup);
                        }
                        // The adapter is not built here: the message routes that work through
                        // mHandler's callback.
                        mHandler.sendEmptyMessage(RESULT_HANDLE_NETDATA);
                    } else {    //没有群组时显示提示
                        // An empty array in a successful reply shows the hint, and no adapter is
                        // ever set.
                        mTvHint.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToastLong(ParnterGourpsActivity.this, error);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i(TAG, "错误码 : " + statusCode + "\nthrowable : " + throwable);
        }
    };

    /**
     * 处理网络数据
     *
     */
    private void handleNetData() {
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            // Example body with a known location: {"uid":..., "coord":[longitude, latitude],
            // "token":...}. The coord key is left out entirely when the application has no
            // location yet.
            object.put("uid", uid);
            JXApplication app = (JXApplication)getApplication();
            AMapLocation location = app.getLocation();
            if (location != null){
                // The order is longitude first, then latitude.
                JSONArray coord = new JSONArray().put(location.getLongitude())
                .put(location.getLatitude());
                object.put("coord", coord);
            }
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "获取用户群组 传入参数 : " + object.toString());
        AsyncHttpUtilClient.post(this, "/user/groups", entity, "application/json", groupsHandler);
    }

    /**
     * Built with only a Callback, so the Handler uses the Looper of the thread that creates the
     * activity, and resetView runs on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case RESULT_HANDLE_NETDATA:
                    resetView();
                    break;
            }
            return false;
        }
    });

    /**
     * 重置界面
     */
    private void resetView() {
        // A new adapter is built on each call, over the current contents of mGroupList.
        UserGroupsListViewAdapter mAdapter = new UserGroupsListViewAdapter(this, mGroupList);
        mLvGroups.setAdapter(mAdapter);
    }
}
