/*
 * Shows the user's groups as a list sorted by the first pinyin letter of each name, with a search
 * row on top and a letter sidebar. On first creation it reads groups from the local database and
 * sorts them on a worker thread, then posts MODE_LOAD_LOC_DATA to mHandler. Only when that read
 * yields nothing does it ask the server; the reply is saved to the database, appended to
 * mGroupList and announced with MODE_LOAD_NET_DATA. Both messages end in notifyDataChanged on the
 * main thread, which binds or refreshes the adapter over mGroupList. A JoinOrQuitGroupEvent
 * empties the list and fetches again from the server.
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
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.AddressBookListViewAdapter;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.event.JoinOrQuitGroupEvent;
import com.belmedor.jiaxin.db.AddressGroupDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PinYinUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.GroupDetailsActivity;
import com.belmedor.jiaxin.view.SearchActivity;
import com.belmedor.jiaxin.widget.Sidebar;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick handles taps on the search header.
 */
public class AddressGroupFragment extends BaseAddressFragment implements View.OnClickListener {

    private static final String TAG = AddressGroupFragment.class.getSimpleName();
    private View mHeader;
    private TextView mTvDialog;
    private Sidebar mSidebar;
    private ListView mLvGroup;
    private AddressBookListViewAdapter mAdapter;
    /**
     * Read and written by the worker threads, the HTTP callback and the adapter. It is non-null
     * from initData onward, and a fresh load replaces it with a new list instead of clearing it.
     */
    private List<AddressGroup> mGroupList;
    private String token;
    private String uid;

    /**
     * These are the message codes for mHandler: LOC follows the local database read, and NET
     * follows a merged server reply.
     */
    public static final int MODE_LOAD_LOC_DATA = 3202;
    public static final int MODE_LOAD_NET_DATA = 3201;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; delivers JoinOrQuitGroupEvent to onEventMainThread.
        // onCreateView runs again when the pager recreates the view of this still-registered
        // instance, so it registers only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View inflateView = inflater.inflate(R.layout.fragment_address_group, container, false);

        initView(inflateView);
        initData();
        initAction();

        return inflateView;
    }

    @Override
    protected void initView(View view) {
        mLvGroup = (ListView) view.findViewById(R.id.lv_group);
        mTvDialog = (TextView) view.findViewById(R.id.tv_dialog);
        mSidebar = (Sidebar) view.findViewById(R.id.sidebar);
        // 将搜索头添加到list头部
        View inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_search_header, null);
        // Only the inner search view gets the click listener; the inflated header as a whole
        // becomes list position 0.
        mHeader = inflateView.findViewById(R.id.search_view);
        mLvGroup.addHeaderView(inflateView);

        mSidebar.setListView(mLvGroup);
        mSidebar.setTextView(mTvDialog);
    }

    private void initAction() {
        mHeader.setOnClickListener(this);

        // 头部设置了View 所以position需要-1
        mLvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Worked example: the first group row is list position 1, which maps to mGroupList
                // index 0.
                int i = position - 1;
                Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
                intent.putExtra("gid", mGroupList.get(i).getGid());
                intent.putExtra("groupname", mGroupList.get(i).getName());
                startAct(getActivity(), intent);
            }
        });
    }

    private void initData() {
        // loadNetData sends both values in the request body.
        this.uid = PreferencesUtils.getString(getActivity(), "jx_uid");
        this.token = PreferencesUtils.getString(getActivity(), "jx_token");
        // A non-empty list means this instance kept its data while its view was rebuilt, so the
        // cached groups are shown again. The old adapter belongs to the previous ListView, and
        // clearing it makes notifyDataChanged build and attach one for the new list view.
        if (mGroupList != null && mGroupList.size() > 0) {
            mAdapter = null;
            notifyDataChanged();
        } else {
            // Starting from an empty list lets the handler test size() safely and lets the server
            // reply append without duplicates.
            mGroupList = new ArrayList<>();
            loadLocData();
        }
    }

    private void loadLocData() {
        // The database read runs on the calling thread; only the sort moves to the worker.
        final List<AddressGroup> userGroups = AddressGroupDao.getInstance(getActivity()).findAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty result leaves mGroupList as the empty list from initData, which
                // makes the LOC handler fall back to the server.
                if (userGroups != null && userGroups.size() > 0) {
                    mGroupList = userGroups;
                    Collections.sort(mGroupList, new PinyinComparator());
                }
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }

    private void loadNetData() {
        StringEntity entity = null;
        // The body holds uid, token and, when the application has a location fix, coord as
        // [longitude, latitude], e.g. [116.4, 39.9].
        JSONObject object = new JSONObject();
        try {
            LogUtil.d(TAG, "uid : " + uid);
            JXApplication app = (JXApplication) getActivity().getApplication();
            AMapLocation location = app.getLocation();

            object.put("uid", uid);
            if (location != null) {
                JSONArray coord = new JSONArray().put(location.getLongitude()).put(location.getLatitude());
                object.put("coord", coord);
            }
            object.put("token", token);

            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "获取用户群组 传入参数 : uid = " + uid + ", coord = " + object.opt("coord"));
        // The reply is handled by groupsHandler below.
        AsyncHttpUtilClient.post(getActivity(), "/user/groups", entity, "application/json", groupsHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Parsing and database writes run on a new thread, and the result is handed back to the UI
     * through mHandler.
     */
    JsonHttpResponseHandler groupsHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // A reply without errno reads as -100, so it takes the error branch and toasts the
            // server's error text.
            final int errno = response.optInt("errno", -100);
            final String error = response.optString("error");
            LogUtil.i(TAG, "获取用户群组 返回数据 : " + response.toString());
            if (errno == 0) {

                JSONArray data = null;
                try {
                    data = response.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONArray finalData = data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing data array sends no message, so the list keeps showing what
                        // it had; an empty one shows the emptied list.
                        if (finalData != null) {
                            // Each element is parsed by Gson, upserted into the database and then
                            // appended to the list.
                            for (int i = 0; i < finalData.length(); i++) {
                                Gson gson = new Gson();
                                AddressGroup userGroup = null;
                                try {
                                    userGroup = gson.fromJson(finalData.getJSONObject(i).toString(), AddressGroup.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AddressGroupDao.getInstance(getActivity()).addOrUpData(userGroup);
                                // This appends rather than replaces. Every caller starts from an
                                // empty list (the local read found none, or the event reset it),
                                // so rows are not doubled.
                                mGroupList.add(userGroup);
                            }
                            // Sorting happens before the message, so the main thread only has to
                            // rebind.
                            Collections.sort(mGroupList, new PinyinComparator());
                            mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
                        }
                    }
                }).start();
            } else {
                // The list is left exactly as it was.
                showToastLong(getActivity(), error);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Failures are only logged; the list keeps whatever it already showed.
            LogUtil.i(TAG, "错误码 : " + statusCode + "\nthrowable : " + throwable);
        }
    };

    /**
     * Built without a Looper, so it runs its callback on the thread that creates the fragment; the
     * worker threads use it to hand results back.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_LOAD_NET_DATA:
                    notifyDataChanged();
                    break;
                case MODE_LOAD_LOC_DATA:
                    notifyDataChanged();
                    // The server is asked only when the local cache came back empty. A stored list
                    // is refreshed only through JoinOrQuitGroupEvent.
                    if (mGroupList.size() == 0) {
                        loadNetData();
                    }
                    break;
            }
            return false;
        }
    });


    private void notifyDataChanged() {
        if (mGroupList != null) {
            if (mAdapter == null) {
                // The group list goes into the adapter's second list slot, with the other two
                // null, under TYPE_ARRAY_GROUP.
                mAdapter = new AddressBookListViewAdapter(getActivity(), null, mGroupList, null, AddressBookListViewAdapter.TYPE_ARRAY_GROUP);
                mLvGroup.setAdapter(mAdapter);
            } else {
                // This passes the current list object, which matters after onEventMainThread has
                // swapped in a new one.
                mAdapter.setDataChanged(null, mGroupList, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_view:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startAct(getActivity(), intent);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread after a group is joined or left. The fresh empty list
     * makes the server reply rebuild the rows from scratch instead of adding to the old ones.
     */
    public void onEventMainThread(JoinOrQuitGroupEvent event) {
        mGroupList = new ArrayList<>();
        loadNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Orders groups only by the upper-cased first character of
     * PinYinUtils.converterToFirstSpell(name). Names that are null or one character long get an
     * empty key, and "".compareTo("A") is negative, so those sort first. Collections.sort is
     * stable, so groups sharing a letter keep their load order.
     */
    static class PinyinComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            AddressGroup g0 = (AddressGroup) arg0;
            AddressGroup g1 = (AddressGroup) arg1;
            String catalog0 = "";
            String catalog1 = "";
            if (g0 != null && g0.getName() != null && g0.getName().length() > 1) {
                catalog0 = PinYinUtils.converterToFirstSpell(g0.getName()).substring(0, 1).toUpperCase();
            }
            if (g1 != null && g1.getName() != null && g1.getName().length() > 1) {
                catalog1 = PinYinUtils.converterToFirstSpell(g1.getName()).substring(0, 1).toUpperCase();
            }
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            int flag = catalog0.compareTo(catalog1);
            return flag;
        }
    }
}
