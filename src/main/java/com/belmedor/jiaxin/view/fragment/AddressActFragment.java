/*
 * Shows the activities the user has joined as a pinyin-sorted list with a letter sidebar and a
 * search header. On first creation it loads rows from AddressActDao, sorts them on a worker thread
 * and posts MODE_LOAD_LOC_DATA to mHandler. If nothing is stored locally it requests /activity/my;
 * that handler saves each returned item through the DAO, rebuilds and sorts the list off the main
 * thread and posts MODE_LOAD_NET_DATA. Both messages end in notifyDataChanged, which binds
 * mAddressActList to the adapter. A JoinOrQuitActEvent from EventBus triggers a fresh network
 * load.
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
import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.event.JoinOrQuitActEvent;
import com.belmedor.jiaxin.db.AddressActDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PinYinUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.ActDetailsActivity;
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
 * Fragment - 通讯录 - 活动列表
 */
public class AddressActFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = AddressActFragment.class.getSimpleName();
	
	/** 网络数据加载完成 */
	public static final int MODE_LOAD_NET_DATA = 3301;
	/** 本地数据加载完成 */
	public static final int MODE_LOAD_LOC_DATA = 3302;
	
    private ListView mLvAct;
    private TextView mTvDialog;
    private Sidebar mSidebar;
    private AddressBookListViewAdapter mAdapter;
    /**
     * Written by worker threads and read on the main thread. A network load replaces it with a new
     * list, and it outlives view recreation, which initData relies on.
     */
    private List<AddressAct> mAddressActList;
    private String token;
    private View mHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_address_alliance,
				container, false);
		
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard matters because onCreateView runs again each time the view is
            // recreated, while unregistering happens only in onDestroy.
            EventBus.getDefault().register(this);
        }

		initView(view);
		initData();
		initAction();

		return view;
	}

	@Override
	protected void initView(View view) {
		mLvAct = (ListView) view.findViewById(R.id.lv_alliance);
		mTvDialog = (TextView) view.findViewById(R.id.tv_dialog);
		mSidebar = (Sidebar) view.findViewById(R.id.sidebar);
		
		// The search header takes list position 0, so every item position is one ahead of its
		// index in mAddressActList.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_search_header, null);
		mHeader = header.findViewById(R.id.search_view);
		mLvAct.addHeaderView(header);
		mSidebar.setListView(mLvAct);
		mSidebar.setTextView(mTvDialog);
	}

	private void initData() {
		token = PreferencesUtils.getString(getActivity(), "jx_token");
		
		// A new ListView needs a new adapter, so the old one is dropped before rebinding the kept
		// list.
		if (mAddressActList != null) {	// Fragment切换重新走onCreateView(),仍然是以前的mAddressActList数据
			mAdapter = null;
			notifyDataChanged();
		} else {
			loadLocData();
		}
	}
	
	private void initAction() {
		// advance search
		mHeader.setOnClickListener(this);
		mLvAct.setOnItemClickListener(this);
	}
	
	/**
	 * 请求本地活动列表数据
	 */
	private void loadLocData() {
		// The DAO query runs on the calling thread; only the sort moves to the worker.
		mAddressActList = AddressActDao.getInstance(getActivity()).findAll();
		//  异步加载集合按拼音排序
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (mAddressActList != null && mAddressActList.size() > 0) {
					Collections.sort(mAddressActList, new PinyinComparator());
				}
				
				mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
			}
		}).start();
	}

    /**
     * 加载数据
     */
    private void loadNetData() {
        JSONObject object = new JSONObject();
        StringEntity entity = null;
        try {
            JXApplication application = (JXApplication) getActivity().getApplication();
            AMapLocation aMapLocation = application.getLocation();
            if(aMapLocation != null){
                // Coordinates are sent as [longitude, latitude] and only when a location fix
                // exists; the token is sent either way.
                JSONArray coord = new JSONArray().put(aMapLocation.getLongitude()).put(aMapLocation.getLatitude());
                object.put("coord", coord);
            }
            object.put("token", token);

            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

				LogUtil.i(TAG, "通讯录活动 传入参数 coord : " + object.opt("coord"));

				AsyncHttpUtilClient.post(getActivity(),
						"/activity/my", entity,
						"application/json", loadActsHandler);
	}

	/**
	 * 处理异步加载的数据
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
				// Only an empty local cache triggers a network request; with cached rows the
				// database copy is shown until a JoinOrQuitActEvent arrives.
				if (mAddressActList == null || mAddressActList.size() == 0) {
				    loadNetData();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	// 加入的活动列表
	JsonHttpResponseHandler loadActsHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (getActivity() == null) {// 请求期间页面已销毁(如旋转屏幕), 不再更新
				return;
			}
			// A missing errno reads as -100 and is handled as an error.
			int errType = response.optInt("errno", -100);
			LogUtil.i(TAG, "通讯录活动 返回数据 : " + response.toString());

			if (errType == 0) {
				JSONObject jsonObject;
				try {
					jsonObject = response.optJSONObject("data");
					final JSONArray activities = jsonObject
							.getJSONArray("activities");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// A fresh list is built and assigned here; notifyDataChanged later
							// passes it to the adapter.
							mAddressActList = new ArrayList<AddressAct>();
							AddressActDao actDao = AddressActDao
									.getInstance(getActivity());
							if (activities != null && activities.length() > 0) {
								for (int i = 0; i < activities.length(); i++) {
									try {
										JSONObject json = activities
												.getJSONObject(i);
										Gson gson = new Gson();
										AddressAct addressAct = gson.fromJson(
												json.toString(),
												AddressAct.class);
										// Each item is also written to the local database, so the
										// next local load finds it.
										actDao.addOrUpData(addressAct);

										mAddressActList.add(addressAct);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
				LogUtil.i(TAG, "mAddressActList'size = "+mAddressActList.size());
								Collections.sort(mAddressActList, new PinyinComparator());
							}

							// 异步加载结束
							mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastLong(getActivity(), response.optString("error"));
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			LogUtil.e(TAG, "onFailure statusCode = " + statusCode +"\nthrowable : "+throwable);
		}
	};

	/**
	 * 刷新数据显示
	 */
	private void notifyDataChanged() {
		if (mAddressActList != null ) {
			// The adapter is created once per view and later loads only swap its data; only the
			// activity list is passed, with the other two slots null.
			if (mAdapter == null) {
				mAdapter = new AddressBookListViewAdapter(getActivity(), null, null,
						mAddressActList,
						AddressBookListViewAdapter.TYPE_ARRAY_ALLIANCE);
				mLvAct.setAdapter(mAdapter);
			} else {
				mAdapter.setDataChanged(null, null, mAddressActList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActDetailsActivity.class);
		// 跳到活动详情
	    intent.putExtra("aid", mAddressActList.get(position-1).getAid());
		startAct(getActivity(), intent);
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
	 * Orders activities only by the first letter of the PinYinUtils conversion of their titles.
	 * Activities sharing that letter compare equal, and because Collections.sort is stable they
	 * keep their earlier order.
	 */
	class PinyinComparator implements Comparator<Object> {

		@Override
		public int compare(Object arg0, Object arg1) {
			AddressAct a0 = (AddressAct) arg0;
			AddressAct a1 = (AddressAct) arg1;
			String catalog0 = "";
			String catalog1 = "";
			int flag = 0;
			// Null items, null titles and titles of one character or fewer get an empty key, which
			// sorts before any letter; for example, keys "" and "b" give a negative result.
			if(a0 != null && a0.getTitle() != null && a0.getTitle().length() > 1){
			    catalog0 = PinYinUtils.converterToFirstSpell(a0.getTitle()).substring(0, 1);
			}
			if(a1 != null && a1.getTitle() != null && a1.getTitle().length() > 1){
			    catalog1 = PinYinUtils.converterToFirstSpell(a1.getTitle()).substring(0, 1);
			}
			flag = catalog0.compareTo(catalog1);

			return flag;
		}

	}

    /**
     * Called by EventBus on the main thread when an activity is joined or left; it always reloads
     * from the server, ignoring the local cache.
     */
    public void onEventMainThread(JoinOrQuitActEvent event){
        loadNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
