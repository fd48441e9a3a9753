/*
 * Shows recommended users from the server and lets the user pick several of them to follow in one
 * request. The saved token is read once, used to fetch the list, and kept for the follow request.
 * Tapping a list item toggles that user's uid in mCheckedArray, which the adapter and the button
 * label both reflect. Both a successful follow and the title bar's skip button open
 * ExpandBusinessCirActivity and finish this screen.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.RecommendInterestListViewAdapter;
import com.belmedor.jiaxin.bean.RecommendPartner;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐关注用户界面
 */
public class RecommendInterestActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = RecommendInterestActivity.class
			.getSimpleName();
	private AppTitleBar mAtb; // 标题
	private ListView mListView;
	private Button mBtnInterest;
	/**
	 * Holds the uids of the selected users. It is shared with the adapter, which receives it on
	 * creation and again on every toggle.
	 */
	private ArrayList<String> mCheckedArray;
	private ArrayList<RecommendPartner> mPartnerArray;
	private RecommendInterestListViewAdapter mAdapter;
	/**
	 * Kept from handleNetData so that focusPartners can send the same token without reading
	 * preferences again.
	 */
	private String token;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		initAction();
	}

	private void initView() {
		setContentView(R.layout.activity_recommend_interest);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mListView = (ListView) findViewById(R.id.lv_partner);
		mBtnInterest = (Button) findViewById(R.id.btn_interest);

		mAtb.setTitle("推荐关注用户")
			.setRightBtn(mRtnClickListener, "跳过");
	}

	private void initData() {
		mCheckedArray = new ArrayList<String>();
		mPartnerArray = new ArrayList<RecommendPartner>();
		
		handleNetData();
	}

	/**
	 * 跳过
	 */
	View.OnClickListener mRtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Skipping goes to the same next screen as a successful follow, and finish() removes
			// this screen from the back stack.
			startAct(RecommendInterestActivity.this, ExpandBusinessCirActivity.class);
			RecommendInterestActivity.this.finish();
		}
	};

	/**
	 * 获取推荐数据
	 */
	private void handleNetData() {
		// The token is read from the "jx_token" preference and sent as the only field of the
		// request body.
		token = PreferencesUtils.getString(this, "jx_token");
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			try {
				entity = new StringEntity(json.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AsyncHttpUtilClient.post(this, "/user/reg/recommend", entity,
				"application/json", getPartnerHandler);
	}

	JsonHttpResponseHandler getPartnerHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// A response without "errno" counts as -100 and takes the error-toast branch.
			int errno = response.optInt("errno", -100);
			String error = response.optString("error");

			LogUtil.i(TAG, "获取推荐伙伴 返回数据 : " + response.toString());

			if (errno == 0) {
				JSONObject ojData = response.optJSONObject("data");
				JSONArray users = ojData.optJSONArray("users");

				// The adapter is created only when at least one user comes back. With an empty
				// list there are no items to tap, so onItemClick never reaches mAdapter while it
				// is null.
				if (users != null && users.length() > 0) {
					try {
						for (int i = 0; i < users.length(); i++) {
							Gson gson = new Gson();
							// Each array element is turned back into a string and mapped onto
							// RecommendPartner by Gson.
							RecommendPartner recommendPartner = gson.fromJson(
									users.getJSONObject(i).toString(),
									RecommendPartner.class);
							mPartnerArray.add(recommendPartner);
						}

						mAdapter = new RecommendInterestListViewAdapter(
								RecommendInterestActivity.this, mPartnerArray,
								mCheckedArray);
						mListView.setAdapter(mAdapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				showToastLong(RecommendInterestActivity.this, error);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			LogUtil.i(TAG, "错误码 : " + statusCode + "\nthrowable : " + throwable);
		}
	};

	private void initAction() {
		// The button is the only view using this listener, so onClick does not check which view
		// was clicked.
		mBtnInterest.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Following is blocked until at least one item has been tapped into the selection.
		if (mCheckedArray.size() == 0) {
			showToastShort(this, "请选择关注的伙伴");
			return;
		} else {
			focusPartners();
		}
	}

	/**
	 * 点击一键关注
	 */
	private void focusPartners() {
		showProgressDialog();
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		// The selected uid strings are wrapped directly into a JSON array, for example
		// ["u1","u2"].
		JSONArray uids = new JSONArray(mCheckedArray);
		try {
			json.put("uids", uids);
			json.put("token", token);
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AsyncHttpUtilClient.post(this, "/user/reg/focus", entity,
				"application/json", focusPartnersHandler);
	}

	JsonHttpResponseHandler focusPartnersHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			int errno = response.optInt("errno", -100);
			String error = response.optString("error");

			LogUtil.i(TAG, "关注伙伴 返回数据 : " + response.toString());

			if (errno == 0) {
				startAct(RecommendInterestActivity.this,
						ExpandBusinessCirActivity.class);
				RecommendInterestActivity.this.finish();
			} else {
				showToastLong(RecommendInterestActivity.this, error);
			}
			// The dialog is dismissed after the success or error handling, in both branches.
			dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			LogUtil.i(TAG, "错误码 : " + statusCode + "\nthrowable : " + throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// The other failure variants pass a typed null so that the JSONArray overload is
			// chosen. That way every kind of failure dismisses the progress dialog.
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping toggles the item's uid: it is added if absent and removed if present, with
		// matching done by equals. The button text is set only after the first tap. For example,
		// with 2 of 5 users selected it reads "一键关注(2/5)".
		boolean isChecked = mCheckedArray.contains(mPartnerArray
				.get(position).getUid());

		if (!isChecked) {
			mCheckedArray.add(mPartnerArray.get(position).getUid());

		} else {
			mCheckedArray.remove(mPartnerArray.get(position).getUid());
		}

		mBtnInterest.setText("一键关注(" + mCheckedArray.size() + "/"
				+ mPartnerArray.size() + ")");
		// The adapter is given the updated selection so that each row can redraw its checked
		// state.
		mAdapter.setDataChanged(mPartnerArray, mCheckedArray);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}
}
