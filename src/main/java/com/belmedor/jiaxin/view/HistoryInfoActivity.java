/*
 * Shows a pull-to-refresh list of history info items fetched page by page from the "/info/lst"
 * endpoint, and opens a details screen for a tapped item. When started with request code 5002, it
 * first shows rows read from the local database on a worker thread, then fetches page 1 and saves
 * every fetched item through the DAO. Before each request, onRefresh sets the paging state in
 * mCurPage, mCurTimestamp and mode_refresh. The response handler reads that state, merges the
 * results into mHistoryInfosList, and posts to mHandler so that resetView runs on the main thread.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.HistoryInfoListViewAdapter;
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.db.HistoryInfoDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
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

/** 历史信息列表 */
public class HistoryInfoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
	private static final String TAG = HistoryInfoActivity.class.getSimpleName();
	private AppTitleBar mAtb;
	private PullToRefreshListView mPullListView;

	/**
	 * Snapshot time sent with every page request. Page 1 takes a fresh value and later pages reuse
	 * it, so pages 2 and 3 are requested relative to the same moment as page 1.
	 */
	private long mCurTimestamp = TimeUtils.getCurrentTimeInLong(); //当前时间戳

	/**
	 * 1-based page number sent to the server. onRefresh raises it before a pull-up, and the
	 * response handler lowers it again when that page brings nothing back.
	 */
	private int mCurPage = 1;
	private int page_size = 20;
	/**
	 * Tells the response handler whether to replace the list (REFRESH) or append to it (LOADMORE).
	 * It starts as REFRESH, so the very first load replaces.
	 */
	private ModeRefresh mode_refresh = ModeRefresh.REFRESH;

	enum ModeRefresh {
		REFRESH, LOADMORE
	}

	private String uid;
	private String token;
	private String username;
	private String portrait;
	private List<HistoryInfo> mHistoryInfosList;
	private HistoryInfoListViewAdapter mAdapter;

	/**
	 * Read from the launching intent. 5002 selects local-database mode, both when choosing the
	 * first load and when deciding whether to save fetched items.
	 */
	private int request_code;

	private HistoryInfoDao historyInfoDao;

	/**
	 * Views are bound before initData runs, because initData can start a request whose callbacks
	 * use mPullListView. Listeners are attached last.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		initAction();
	}

	private void initAction() {
		mPullListView.setOnItemClickListener(this);
	}

	private void initView() {
		setContentView(R.layout.activity_history_info);

		mAtb = (AppTitleBar) findViewById(R.id.atb);

		mPullListView = (PullToRefreshListView) findViewById(R.id.ptrl_content);
		//设置支持上拉和下拉
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置监听回调，回调方法在onRefresh()中
		mPullListView.setOnRefreshListener(this);
		//下拉布局显示的文字
		ILoadingLayout startLabels = mPullListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("加信正在为您刷新信息...");
		startLabels.setReleaseLabel("放开刷新");
		//上拉布局
		ILoadingLayout endLabels = mPullListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setRefreshingLabel("加信正在为您载入更多信息...");
		endLabels.setReleaseLabel("放开加载");

		mAtb.setLeftBtn("个人").setTitle("历史信息");
	}

	private void initData() {
		historyInfoDao = HistoryInfoDao.getInstance(this);
		// Any value other than 5002, including the default 0 when the extra is absent, goes
		// straight to the network.
		request_code = getIntent().getIntExtra("request_code", 0);
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		portrait = getIntent().getStringExtra("portrait");
		token = PreferencesUtils.getString(this, "jx_token");

		if (5002 == request_code) { //加载本地数据
			handleLocData();
		} else {//加载网络数据
			handleNetData();
		}
	}

	/**
	 * 处理本地数据
	 */
	private void handleLocData() {
		// The DAO query runs off the main thread. Its result comes back through mHandler, which
		// was created with the activity on the main thread, so views are only touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHistoryInfosList = HistoryInfoDao.getInstance(HistoryInfoActivity.this).findAll();
				mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
			}
		}).start();
	}

	/**
	 * 处理网络数据
	 */
	private void handleNetData() {
		// A timestamp of 0 also forces a fresh value. For page 1 a new time is taken, while for
		// page 2 the page-1 time is kept.
		if (mCurPage == 1 || mCurTimestamp == 0) { //首页刷新
			mCurTimestamp = TimeUtils.getCurrentTimeInLong();
		}

		//封装参数
		JSONObject jso = new JSONObject();
		StringEntity entity = null;
		try {
			jso.put("uid", uid);
			jso.put("timestamp", mCurTimestamp);
			jso.put("page", mCurPage);
			jso.put("page_size", page_size);
			jso.put("token", token);
			// The body is the JSON object as a UTF-8 string, holding uid, timestamp, page,
			// page_size (20) and token.
			entity = new StringEntity(jso.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The reply is delivered to historyInfoListHandler, which reads the paging fields as they
		// stand when it runs.
		AsyncHttpUtilClient.post(this, "/info/lst", entity, "application/json", historyInfoListHandler);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A pull-down only resets to page 1 when online, and stops the spinner at once when
		// offline. A pull-up always advances the page. If the server returns no items, an error or
		// the request fails, the handler rolls the page back.
		if (refreshView.isShownHeader()) { //顶部下拉刷新
			if (NetUtils.isConnected(this)) {
				mode_refresh = ModeRefresh.REFRESH;
				mCurPage = 1;
				mCurTimestamp = TimeUtils.getCurrentTimeInLong();//重置时间戳

				handleNetData();
			} else {
				showToastShort(this, "当前无网络, 无法获取数据,请检查设置");
				mPullListView.onRefreshComplete();
			}
		} else if(refreshView.isShownFooter()) { //底部上拉加载
			mode_refresh = ModeRefresh.LOADMORE;
			mCurPage++;

			handleNetData();
		}
	}

	/**
	 * 更新UI
	 */
	private void resetView() {
		// The adapter is created only once a non-empty list exists, so until then the list view
		// has no adapter. Every later call hands the current list to setDataChanged.
		if (null == mAdapter) { //第一次刷新没有数据，则填充一次数据
			if (null != mHistoryInfosList && mHistoryInfosList.size() != 0) { //只有获取到数据后,才做操作
				mAdapter = new HistoryInfoListViewAdapter(this, mHistoryInfosList, username, portrait);
				mPullListView.setAdapter(mAdapter);
			}
		} else {
			mAdapter.setDataChanged(mHistoryInfosList);//有数据，则刷新数据
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PartnerCirDetailsActivity.class);

		// Item positions count the header row the pull-to-refresh list adds, so the data index is
		// position - 1. For example, tapping the third item gives position 3 and index 2.
		HistoryInfo historyInfo = mHistoryInfosList.get(position - 1);

		intent.putExtra("historyInfo", historyInfo);
		intent.putExtra("username", username);
		intent.putExtra("uid", uid);
		intent.putExtra("portrait", portrait);

		startAct(intent);
	}

	/**
	 * Runs on the main thread. Network results are drawn and end the refresh spinner. Local
	 * results are drawn and then followed by a page-1 network request.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MODE_LOAD_NET_DATA: //处理网络该数据
					resetView();
					mPullListView.onRefreshComplete();
					break;
				case MODE_LOAD_LOC_DATA: //处理本地数据
					resetView();
					handleNetData();
					break;
			}
			return false;
		}
	});

	public static final int MODE_LOAD_NET_DATA = 50021;
	public static final int MODE_LOAD_LOC_DATA = 50022;

	JsonHttpResponseHandler historyInfoListHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			// A reply without errno falls back to -100 and so takes the error branch, which shows
			// the reply's "error" text.
			int errno = response.optInt("errno", -100);

			LogUtil.i(TAG, "历史信息 返回数据 : " + response.toString());

			if (0 == errno) { //success
				JSONObject data = response.optJSONObject("data");
				List<HistoryInfo> infoList = new ArrayList<HistoryInfo>();

				if (null != data && data.length() > 0) {
					try {
						JSONArray infos = data.getJSONArray("infos");

						if (null != infos && infos.length() > 0) { //若有数据,则转换成List集合,本地模式下同时存入数据库
							for (int i = 0; i < infos.length(); i++) {
								// Items are parsed in order. In 5002 mode, each one is also passed
								// to addOrUpData before being kept.
								HistoryInfo historyInfo = HistoryInfo.parse(infos.getJSONObject(i));

								if (5002 == request_code) { //本地模式下,存入数据库
									historyInfoDao.addOrUpData(historyInfo);
								}

								infoList.add(historyInfo);
							}

							// REFRESH replaces the list, and so does LOADMORE when no earlier load
							// set mHistoryInfosList. Otherwise LOADMORE appends to it.
							if (ModeRefresh.REFRESH == mode_refresh || null == mHistoryInfosList) { //刷新数据
								mHistoryInfosList = infoList;
							} else if (ModeRefresh.LOADMORE == mode_refresh) {
								for (HistoryInfo info: infoList) {
									mHistoryInfosList.add(info);
								}
							}

							mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
						} else { //若无更多数据，则Toast提示
							// An empty page on pull-up shows a toast and steps the page back. For
							// example, if page 4 comes back empty, mCurPage returns to 3 and the
							// next pull-up asks for 4 again. An empty REFRESH leaves the current
							// list untouched.
							if (ModeRefresh.LOADMORE == mode_refresh) {
								showToastShort(HistoryInfoActivity.this, "无更多数据");
								mCurPage--;
							}

							mPullListView.onRefreshComplete();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
				}
			} else {
				showToastLong(HistoryInfoActivity.this, response.optString("error"));
				// A server error on pull-up rolls the page back just as an empty result does, so a
				// retry asks for the same page.
				if (ModeRefresh.LOADMORE == mode_refresh) {
					mCurPage--;
				}
				mPullListView.onRefreshComplete();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

			LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
			// Undoes the increment from onRefresh, so the next pull-up asks for the same page.
			if (ModeRefresh.LOADMORE == mode_refresh) {
				mCurPage--;
			}
			mPullListView.onRefreshComplete();
		}
		// The JSONObject and String failure variants both forward to the JSONArray overload, so
		// the page rollback and stopping the spinner are handled in one place.
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}
	};
}
