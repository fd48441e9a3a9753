/*
 * Lists the members of either an activity or a group, chosen by the launch extras, and opens a
 * member's profile on tap. A nonzero gid selects the group endpoint; otherwise aid selects the
 * activity endpoint. Both responses parse into the same ActMembersResult shape and reach setView,
 * which puts the user list behind a MembersListViewAdapter. The tapped row's uid and username are
 * passed on to PartnerInfoActivity.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.MembersListViewAdapter;
import com.belmedor.jiaxin.bean.ActMembersResult;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActOrGroupMembersActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ActOrGroupMembersActivity.class.getSimpleName();
    private AppTitleBar mAtb;
    private ListView mListView;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        setContentView(R.layout.activity_act_or_group_members);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mListView = (ListView) findViewById(R.id.listview);
        mAtb.setTitle("成员列表").setLeftBtn("");
    }

    private void initData() {
        // Both extras default to 0; the activity details screen passes only aid, so it lands in
        // the activity branch.
        int aid = getIntent().getIntExtra("aid", 0);
        int gid = getIntent().getIntExtra("gid", 0);
        String token = PreferencesUtils.getString(ActOrGroupMembersActivity.this, "jx_token");
        // gid wins: when both extras are set, group members are loaded and aid is ignored.
        if (gid == 0) {
            loadActNetData(aid, token);
        } else {
            loadGroupNetData(gid, token);
        }
    }

    /**
     * 获取活动成员信息
     */
    private void loadActNetData(int aid, String token) {
        StringEntity entry = null;
        JSONObject object = new JSONObject();
        try {
            object.put("aid", aid);
            object.put("token", token);
            entry = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The handler matching this request closes the dialog on a success body, an error body or
        // a failure.
        showProgressDialog();
        AsyncHttpUtilClient.post(ActOrGroupMembersActivity.this, "/activity/members", entry, "application/json",
                getActMembersResponseHandler);
    }

    /**
     * 获取群组成员信息
     */
    private void loadGroupNetData(int gid, String token) {
        StringEntity entry = null;
        JSONObject object = new JSONObject();
        try {
            // Same request shape as the activity query, but keyed by gid and sent to
            // /group/members.
            object.put("gid", gid);
            object.put("token", token);
            entry = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        AsyncHttpUtilClient.post(ActOrGroupMembersActivity.this, "/group/members", entry, "application/json",
                getGroupMembersResponseHandler);
    }

    /**
     * 获取活动成员信息 请求回调
     */
    JsonHttpResponseHandler getActMembersResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A missing errno reads as -100, so only an explicit 0 counts as success and any other
            // value shows the server's error text.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "获取活动成员 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONObject data = response.optJSONObject("data");
                Gson gson = new Gson();
                ActMembersResult mActMembersResult = gson.fromJson(data.toString(), ActMembersResult.class);
                // Nothing is drawn when Gson yields null, so the list stays as it was.
                if (mActMembersResult != null) {
                    setView(mActMembersResult);
                }
            } else {
                showToastLong(ActOrGroupMembersActivity.this, response.optString("error"));
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The JSONObject and raw-string failure forms both pass on to the JSONArray overload,
            // so every failure here only closes the dialog.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * 获取群组成员信息 请求回调
     */
    JsonHttpResponseHandler getGroupMembersResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Handled exactly like the activity response, since both bodies share the
            // ActMembersResult layout.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "获取群组成员 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONObject data = response.optJSONObject("data");
                Gson gson = new Gson();
                ActMembersResult mActMembersResult = gson.fromJson(data.toString(), ActMembersResult.class);
                if (mActMembersResult != null) {
                    setView(mActMembersResult);
                }
            } else {
                showToastLong(ActOrGroupMembersActivity.this, response.optString("error"));
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * Backs both the adapter and the click handler; only setView assigns it, from the latest
     * response.
     */
    private List<ActMembersResult.UsersEntity> mActMembersResultUsers;

    /**
     * 数据请求回来再设置布局
     */
    private void setView(ActMembersResult mActMembersResult) {
        // Each response replaces the list and builds a new adapter; a null user list leaves any
        // earlier adapter in place.
        mActMembersResultUsers = mActMembersResult.getUsers();
        if (mActMembersResultUsers != null) {
            MembersListViewAdapter mAdapter = new MembersListViewAdapter(ActOrGroupMembersActivity.this, mActMembersResultUsers);
            mListView.setAdapter(mAdapter);
        }
    }

    private void initAction() {
        // The listener is attached before any data arrives; rows exist only once setView has set
        // an adapter over mActMembersResultUsers.
        mListView.setOnItemClickListener(this);
    }

    /**
     * 头像 item点击监听 listView 点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter was built from, so the uid and username sent
        // on belong to the tapped row.
        Intent intent = new Intent(ActOrGroupMembersActivity.this, PartnerInfoActivity.class);
        intent.putExtra("uid", mActMembersResultUsers.get(position).getUid());
        intent.putExtra("username", mActMembersResultUsers.get(position).getUsername());
        startAct(intent);
    }

}
