/*
 * Shows the user's partners as a list sorted by the first pinyin letter of each username, with a
 * search row on top and a letter sidebar. On first creation it reads partners from the local
 * database and sorts them on a worker thread, then posts MODE_LOAD_LOC_DATA to mHandler. When that
 * yields nothing, it posts the token and location to the server. The users array inside the
 * reply's first data entry is saved to the database and, as a new list, replaces mPartnerList
 * before MODE_LOAD_NET_DATA triggers notifyDataChanged on the main thread. A
 * FocusOrCancelPartnerEvent drops a deleted partner from the database and fetches again.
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
import com.belmedor.jiaxin.adapter.AddressPartnerListViewAdapter;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.bean.event.FocusOrCancelPartnerEvent;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PinYinUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.PartnerInfoActivity;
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

public class AddressPartnerFragment extends BaseAddressFragment {
    private static final String TAG = AddressPartnerFragment.class.getSimpleName();
    private TextView mTvDialog;
    private Sidebar mSidebar;
    private View mHeader;
    private ListView mLvPartner;
    /**
     * It is non-null after initData. A server load swaps in a new list object rather than editing
     * this one.
     */
    private List<AddressPartner> mPartnerList;
    private AddressPartnerListViewAdapter mAdapter;
    private String token;

    /**
     * These are the message codes for mHandler, distinct from the group screen's 3201 and 3202.
     */
    public static final int MODE_LOAD_LOC_DATA = 3102;
    public static final int MODE_LOAD_NET_DATA = 3101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflateView = inflater.inflate(R.layout.fragment_address_partner, container, false);

        // Registration comes after inflating but before view setup. The guard keeps a rebuilt view
        // from registering the same instance twice, and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView(inflateView);
        initData();
        initAction();
        return inflateView;
    }

    @Override
    protected void initView(View view) {
        mLvPartner = (ListView) view.findViewById(R.id.lv_partner);
        mTvDialog = (TextView) view.findViewById(R.id.tv_dialog);
        mSidebar = (Sidebar) view.findViewById(R.id.sidebar);

        View inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_search_header, null);
        mHeader = inflateView.findViewById(R.id.search_view);
        // The header becomes list position 0, so partner rows start at position 1.
        mLvPartner.addHeaderView(inflateView);

        mSidebar.setListView(mLvPartner);
        mSidebar.setTextView(mTvDialog);
    }

    private void initAction() {
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Started for a result under request code 3001, unlike the item clicks, which go
                // through startAct.
                startActivityForResult(intent, 3001);
            }
        });

        // 头部设置了View 所以position需要-1
        mLvPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Worked example: the first partner row is list position 1, which maps to
                // mPartnerList index 0.
                int i = position - 1;
                Intent intent = new Intent(getActivity(), PartnerInfoActivity.class);
                intent.putExtra("uid", mPartnerList.get(i).getUid());
                intent.putExtra("username", mPartnerList.get(i).getUsername());
                startAct(getActivity(), intent);
            }
        });
    }

    private void initData() {
        // Only the token is read; unlike the group request, no uid is sent.
        token = PreferencesUtils.getString(getActivity(), "jx_token");

        // Any non-null list counts as cached here, even an empty one, so a rebuilt view reuses it
        // and starts no load. The adapter is dropped because it belongs to the old ListView.
        if (mPartnerList != null) {
            mAdapter = null;
            notifyDataChanged();
        } else {
            mPartnerList = new ArrayList<>();
            loadLocData();
        }
    }

    private void loadLocData() {
        // The database read runs on the calling thread; only the sort moves to the worker.
        final List<AddressPartner> addressPartners = AddressPartnerDao.getInstance(getActivity()).findAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the database is empty, the list stays the empty one from initData, and the
                // LOC handler then asks the server.
                if (addressPartners != null && addressPartners.size() > 0) {
                    mPartnerList = addressPartners;
                    Collections.sort(mPartnerList, new PinyinComparator());
                }
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }

    private void loadNetData() {
        StringEntity entity = null;
        // The body holds token and, when a location is known, coord as [longitude, latitude], e.g.
        // [116.4, 39.9].
        JSONObject object = new JSONObject();
        try {
            JXApplication app = (JXApplication) getActivity().getApplication();
            AMapLocation location = app.getLocation();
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

        LogUtil.i(TAG, "通讯录伙伴 传入参数 : coord = " + object.opt("coord"));
        AsyncHttpUtilClient.post(getActivity(), "/my/friends", entity, "application/json", loadPartnersHandler);
    }

    JsonHttpResponseHandler loadPartnersHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
                return;
            }
            // A reply without errno reads as -100 and goes to the error toast.
            final int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "通讯录伙伴 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    // A missing data key throws and lands in the outer catch. An empty data array
                    // starts no thread, so the shown list stays as it is.
                    JSONArray ja = response.getJSONArray("data");
                    if (ja != null && ja.length() != 0) {
                        // Only the first data entry is read; its users array holds the partners.
                        final JSONObject jsonObject = ja.getJSONObject(0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                JSONArray ja = jsonObject.optJSONArray("users");

                                List<AddressPartner> addressPartners = new ArrayList<>();

                                if (ja != null) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        try {
                                            Gson gson = new Gson();
                                            AddressPartner partner = gson.fromJson(ja.getJSONObject(i).toString(), AddressPartner.class);
                                            // Entries that parse to null are neither saved nor
                                            // shown.
                                            if (partner != null) {
                                                AddressPartnerDao.getInstance(getActivity()).addOrUpData(partner);
                                                addressPartners.add(partner);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The server's list replaces the shown one, an empty one too.
                                    mPartnerList = addressPartners;
                                    Collections.sort(mPartnerList, new PinyinComparator());
                                }
                                // Sent even when users is missing, which just redraws the
                                // unchanged list.
                                mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The list is left as it was.
                showToastLong(getActivity(), response.optString("error"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Failures are only logged.
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
        }
    };

    /**
     * Built without a Looper, so callbacks run on the thread that creates the fragment; worker
     * threads post their results here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.e(TAG, "mPartnerList.size() = " + mPartnerList.size());
            switch (msg.what) {
                case MODE_LOAD_NET_DATA:
                    notifyDataChanged();
                    break;
                case MODE_LOAD_LOC_DATA:
                    notifyDataChanged();
                    // The server is asked only when the cache came back empty. Later refreshes
                    // come from FocusOrCancelPartnerEvent.
                    if (mPartnerList.size() == 0) {
                        loadNetData();
                    }
                    break;
            }
            return false;
        }
    });

    private void notifyDataChanged() {
        if (mPartnerList != null) {
            if (mAdapter == null) {
                // The first bind creates the adapter over the current list; later calls hand it
                // whatever list object is current.
                mAdapter = new AddressPartnerListViewAdapter(getActivity(), mPartnerList);
                mLvPartner.setAdapter(mAdapter);
            } else {
                mAdapter.setDataChanged(mPartnerList);
            }
        }
    }

    /**
     * EventBus calls this on the main thread after a partner is followed or unfollowed. The server
     * path only adds or updates database rows, so a deleted partner must be removed by uid here;
     * otherwise it would return from the local cache on the next start.
     */
    public void onEventMainThread(FocusOrCancelPartnerEvent event) {
        if (event.getTypeOperate() == FocusOrCancelPartnerEvent.TypeOperate.DELETE) {
            AddressPartnerDao.getInstance(getActivity()).deleteByUid(event.getUid());
        }
        // 不管是关注还是取消关注都需要更新数据
        loadNetData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same ordering as the group screen, but keyed on username. Only the upper-cased first
     * character of PinYinUtils.converterToFirstSpell(username) counts, and null or one-character
     * usernames get an empty key and sort first. The stable Collections.sort keeps ties in load
     * order. As an inner class, each instance holds a reference to the fragment.
     */
    class PinyinComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            AddressPartner partner0 = (AddressPartner) arg0;
            AddressPartner partner1 = (AddressPartner) arg1;
            String catalog0 = "";
            String catalog1 = "";
            if (partner0 != null && partner0.getUsername() != null && partner0.getUsername().length() > 1) {
                catalog0 = PinYinUtils.converterToFirstSpell(partner0.getUsername()).substring(0, 1).toUpperCase();
            }
            if (partner1 != null && partner1.getUsername() != null && partner1.getUsername().length() > 1) {
                catalog1 = PinYinUtils.converterToFirstSpell(partner1.getUsername()).substring(0, 1).toUpperCase();
            }
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            int flag = catalog0.compareTo(catalog1);
            return flag;
        }
    }
}
