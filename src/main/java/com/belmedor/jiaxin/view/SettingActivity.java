/*
 * Settings screen that shows the signed-in user's id and two visibility choices, location and
 * contact, and lets the user change them, open the password and about screens, or log out. The
 * current choices come from the locally stored Self record for the jid in preferences and are
 * shown as entries of the visibility string array. Changing one launches SubSettingActivity for a
 * result; onActivityResult takes the returned text, and setSetting turns it back into a 1-based
 * index, saves it to the local database and posts it with the stored token. Logout posts the token
 * and, on errno 0, opens login and closes the other activities.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.SwitchView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SettingActivity.class.getSimpleName();
	private AppTitleBar mAtb;
	private RelativeLayout mRlLocSetting;
	private SwitchView mSvAccountProtect;
	private TextView mTvJid;
	private TextView mTvLocSetting;
	private RelativeLayout mRlContact;
	private RelativeLayout mRlPassword;
	private TextView mTvContact;
	private RelativeLayout mRlAbout;
	private Button mBtnExit;
	private String[] mStringArray;
	private String mCurContact;
	private String mCurLoc;
	private Self mSelf;
	/**
	 * These codes also decide which setting onActivityResult and setSetting update.
	 */
	public static final int REQUEST_CODE_LOC = 1001;
	public static final int REQUEST_CODE_CONTACT = 1002;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		initAction();
	}

	private void initView() {
		setContentView(R.layout.activity_setting);
		mSvAccountProtect = (SwitchView) findViewById(R.id.sv_account_protect);
		mTvJid = (TextView) findViewById(R.id.tv_jid);
		mRlLocSetting = (RelativeLayout) findViewById(R.id.rl_loc_setting);
		mTvLocSetting = (TextView) findViewById(R.id.tv_loc_setting);
		mRlContact = (RelativeLayout) findViewById(R.id.rl_contact);
		mRlPassword = (RelativeLayout) findViewById(R.id.rl_password);
		mTvContact = (TextView) findViewById(R.id.tv_contact);
		mRlAbout = (RelativeLayout) findViewById(R.id.rl_about);
		mBtnExit = (Button) findViewById(R.id.btn_exit);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mAtb.setLeftBtn(getString(R.string.person)).setTitle(
				getString(R.string.setting));

		long jid = PreferencesUtils.getLong(this, "jx_jid");
		mTvJid.setText(StringUtils.nullStrToEmpty(jid));

		mStringArray = getResources().getStringArray(R.array.visibility);
		mSelf = SelfDao.getInstance(this).findByJid(jid);

		// Stored values are 1-based: show_contact 1 shows the first visibility entry and 3 the
		// third; 0 or a value above the array length throws ArrayIndexOutOfBoundsException here.
		int show_contact = mSelf.getShow_contact();
		mCurContact = mStringArray[show_contact - 1];
		mTvContact.setText(mCurContact);

		int show_location = mSelf.getShow_location();
		mCurLoc = mStringArray[show_location - 1];
		mTvLocSetting.setText(mCurLoc);
	}

	private void initData() {

	}

	private void initAction() {
		mRlPassword.setOnClickListener(this);
		mRlLocSetting.setOnClickListener(this);
		mRlContact.setOnClickListener(this);
		mRlAbout.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_password:
			startAct(this, ModifyPasswordActivity.class);
			break;
		case R.id.rl_loc_setting:
			// The label shown now is passed as sel_item so the sub-screen opens with it marked.
			startAct("位置设置", mTvLocSetting.getText().toString(), REQUEST_CODE_LOC);
			break;
		case R.id.rl_contact:
			startAct("联系方式设置", mTvContact.getText().toString(), REQUEST_CODE_CONTACT);
			break;
		case R.id.rl_about:
			startAct(this, AboutJXActivity.class);
			break;
		case R.id.btn_exit:
			logout();
			break;
		}
	}

	private void logout() {
		JSONObject object = new JSONObject();
		String token = PreferencesUtils.getString(this, "jx_token", "");
		// If building the body fails, the exception is only printed and the post below still runs
		// with a null entity.
		StringEntity entity = null;
		try {
			object.put("token", token);
			entity = new StringEntity(object.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpUtilClient.post(this, "/user/logout", entity,
				"application/json", logoutResponseHandler);
	}

	public void startAct(String title, String selItem, int requestcode) {
		Intent intent = new Intent(SettingActivity.this, SubSettingActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("sel_item", selItem);
		startActForResult(intent, requestcode);

	}

	JsonHttpResponseHandler logoutResponseHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			// A missing errno reads as -100, so only an explicit 0 counts as success.
			int errno = response.optInt("errno", -100);
			LogUtil.i(TAG, "登出 返回数据 : " + response.toString());
			if (0 == errno) {
				// Login is started before the other activities are closed and this one finishes.
				startAct(SettingActivity.this, LoginActivity.class);
				ActivityUtils.killAllAct();
				finishWithAnim(SettingActivity.this);
			}
			// Runs for both outcomes, so the server's error text is toasted even after a
			// successful logout.
			showToastLong(SettingActivity.this, response.optString("error"));

		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			LogUtil.e(TAG, "onFailure statusCode = " + statusCode
					+ "\nthrowable : " + throwable);
			dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			dismissProgressDialog();
			LogUtil.e(TAG, "onFailure statusCode = " + statusCode
					+ "\nthrowable : " + throwable + "\nresponseString,"
					+ responseString);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键退出子页面时没有返回数据
		if (data == null) {
			return;
		}
		// The dialog is dismissed by the callbacks of the request setSetting sends.
		showProgressDialog();
		String sel_item = data.getStringExtra("sel_item");
		// Both branches need RESULT_OK; otherwise the fields keep their old text and setSetting
		// resends the current value.
		if (REQUEST_CODE_LOC == requestCode && RESULT_OK == resultCode) {
			mCurLoc = sel_item;
			mTvLocSetting.setText(sel_item);

		} else if (REQUEST_CODE_CONTACT == requestCode && RESULT_OK == resultCode) {
			mCurContact = sel_item;
			mTvContact.setText(sel_item);
		}
		setSetting(requestCode);

	}

	private void setSetting(int requestCode) {
		// Any request code other than REQUEST_CODE_LOC is treated as the contact setting.
		String setting = requestCode == REQUEST_CODE_LOC ? mCurLoc : mCurContact;
		String url = requestCode == REQUEST_CODE_LOC ? "/user/location/set"
				: "/user/contact/set";
		JSONObject object = new JSONObject();
		String token = PreferencesUtils.getString(SettingActivity.this, "jx_token", "");
		int act = 1;
		StringEntity entity = null;
		// Maps the label back to its 1-based position in the visibility array, e.g. the second
		// entry gives act 2; with no match act stays 1, and with duplicate labels the last match
		// wins.
		for (int i = 0; i < mStringArray.length; i++) {
			if (setting.equals(mStringArray[i])) {
				act = i + 1;
			}
		}
		if (requestCode == REQUEST_CODE_LOC) {
			mSelf.setShow_location(act);
		} else {
			mSelf.setShow_contact(act);
		}
		// The local record is written before the server answers, so it holds the new value even if
		// the request fails.
		SelfDao.getInstance(SettingActivity.this).add(mSelf);  //更新本地数据库里的设置
		try {
			object.put("act", act);
			object.put("token", token);
			entity = new StringEntity(object.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpUtilClient.post(SettingActivity.this, url, entity,
				"application/json", new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dismissProgressDialog();
						response.optInt("errno", -100);
						LogUtil.i(TAG, "设置 返回数据 : " + response.toString());
						// The server's error text is toasted whatever errno is.
						showToastLong(SettingActivity.this,
								response.optString("error"));
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						LogUtil.e(TAG, "onFailure statusCode = " + statusCode
								+ "\nthrowable : " + throwable);
						dismissProgressDialog();
					}

					// The JSONObject and String failure variants delegate to the JSONArray one, so
					// every failure is logged and closes the dialog the same way.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, throwable, (JSONArray) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONArray) null);
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still open when the screen goes away before a request returns.
		dismissProgressDialog();
	}
}
