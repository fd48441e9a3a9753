/*
 * Launch screen that decides where the app starts and, when saved credentials exist, logs in and
 * connects to the messaging service before opening the main screen. init reads the cached
 * messaging token and, after a 100 ms background sleep, sends REQUEST_LOGIN to MHandler, which
 * routes to the guide, login or main screen. A successful login stores the user and sends
 * RESULT_LOGIN_SUCCEED. The handler then either fetches a new messaging token through getRCToken,
 * which ends in GET_RCTOKEN_SUCCEED, or goes straight to connectRc, which opens MainActivity. The
 * fields rcToken and self carry state between these asynchronous steps.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.HttpCommon;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.service.LoadDataService;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.NetUtils;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Created with the activity on the main thread, so every message it handles and every runnable
	 * it posts runs on the UI thread.
	 */
	private MHandler mHandler = new MHandler();
	private String phone;
	private String pwd;
	private String rcToken;
	
	/**
	 * Filled only by a successful login; getRCToken sends nothing while it is null.
	 */
	private Self self;

	/** 登录请求码 */
	public static final int REQUEST_LOGIN = 10;
	/** 登录成功 */
	public static final int RESULT_LOGIN_SUCCEED = 11;
	/** 获取融云token */
	public static final int GET_RCTOKEN_SUCCEED = 12;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);

		// 1.获取融云token
		initData();
		
		// Only warns; the flow continues, and a user offline with saved credentials ends on
		// MainActivity without a login request.
		if (!NetUtils.isConnected(this)) {
			showToastShort(this, "当前处于无网络状态,请检查网络设置");
		}
		// Sending REQUEST_LOGIN from a worker after a 100 ms sleep lets init return before the
		// handler switches screens.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(REQUEST_LOGIN);
			}
		}).start();
	}

	private void initData() {
		rcToken = PreferencesUtils.getString(this, "rc_token");
	}
	
	/**
	 * Starts LoadDataService and asks RCCommon to connect with the current rcToken. After a fixed
	 * 1000 ms on the handler it closes the progress dialog and replaces this screen with
	 * MainActivity, without waiting for a connection result.
	 */
	private void connectRc() {
        Intent intent = new Intent(this, LoadDataService.class);
        startService(intent);
        RCCommon.connectRC(rcToken);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        startAct(WelcomeActivity.this, MainActivity.class);
                        finish();
                    }
                });
            }
        }, 1000);
    }

	// 登录
	JsonHttpResponseHandler loginhandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			LogUtil.d(TAG, "登陆 返回 errno : " + response.optInt("errno", -100));

			// A response without errno reads as -100, so only an explicit 0 counts as a successful
			// login.
			int errno = response.optInt("errno", -100);
			if (errno == 0) {
				JSONObject data = response.optJSONObject("data");
				try {
					self = Self.parse(data);
					// add self info to database.
					SelfDao selfDao = SelfDao.getInstance(WelcomeActivity.this);
					selfDao.add(self);
					// The server token saved under jx_token is what the fragments read for their
					// own requests.
					PreferencesUtils.putString(WelcomeActivity.this, "jx_token", self.getToken());
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed data object takes the same path as a network failure: the dialog
					// closes and LoginActivity opens.
					onFailure(statusCode, headers, e, (JSONObject) null);
					return;
				}

				mHandler.sendEmptyMessage(RESULT_LOGIN_SUCCEED);
			} else {
				// Rejected credentials lead to LoginActivity; the progress dialog is left for
				// onDestroy to close.
				showToastLong(WelcomeActivity.this, response.optString("error"));
				startAct(WelcomeActivity.this, LoginActivity.class);
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
			LogUtil.e(TAG, "错误码 : " + statusCode);
			startAct(WelcomeActivity.this, LoginActivity.class);
			finish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			// The array and string failure variants both funnel into the JSONObject overload, so
			// each of them ends on LoginActivity.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	};
	
	/**
	 * 获取融云token
	 */
	public void getRCToken() {
		if (self != null) {
		    JSONObject object = new JSONObject();
		    StringEntity entity = null;

	        try {
	            object.put("userId", self.getUid());
	            object.put("name", self.getUsername());
	            object.put("portraitUri", "http://image.tianjimedia.com/uploadImages/upload/20140912/upload/201409/u4rgfkdwsg0jpg.jpg");
	            object.put("token", self.getToken());

	            entity = new StringEntity(object.toString(), "UTF-8");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        
			LogUtil.d(TAG, "获取融云token 传入参数 userId : " + self.getUid());

			AsyncHttpUtilClient.post(this, "/im/token", entity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LogUtil.d(TAG, "获取融云token 返回 errno : " + response.optInt("errno"));
					
					// optInt without a default reads a missing errno as 0, so such a response is
					// taken as success.
					if (response.optInt("errno") == 0) {
						JSONObject data = response.optJSONObject("data");
						rcToken = data.optString("token");
						// Once the token is saved, later launches skip this request and connect
						// directly.
						PreferencesUtils.putString(WelcomeActivity.this, "rc_token", rcToken);
						mHandler.sendEmptyMessage(GET_RCTOKEN_SUCCEED);
					} else {
						showToastLong(WelcomeActivity.this, response.optString("error"));
						startAct(WelcomeActivity.this, LoginActivity.class);
						finish();
					}
					dismissProgressDialog();
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					dismissProgressDialog();
					LogUtil.e(TAG, "状态码 : "+statusCode+" 返回字段 : "+responseString+" throwable : "+throwable.toString());
					startAct(WelcomeActivity.this, LoginActivity.class);
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// JSON error bodies are routed to the string overload, which closes the dialog
					// and opens LoginActivity.
					onFailure(statusCode, headers, (String) null, throwable);
				}
			});
		}
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if a branch finished the activity while it was still showing,
		// such as a non-zero login errno.
		dismissProgressDialog();
	}

	class MHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_LOGIN:
				// The guide flag defaults to true, so a first launch shows SplashActivity once and
				// clears the flag; later launches take the credential path.
				boolean show_splash = PreferencesUtils.getBoolean(WelcomeActivity.this, "show_splash", true);
				if (show_splash) {
					LogUtil.d(TAG, "进入引导页面");
					startAct(WelcomeActivity.this, SplashActivity.class);
					PreferencesUtils.putBoolean(WelcomeActivity.this, "show_splash", false);
					finish();
				} else {
					LogUtil.d(TAG, "不进入引导页面");
					phone = PreferencesUtils.getString(WelcomeActivity.this, "user_phone_num");
					pwd = PreferencesUtils.getString(WelcomeActivity.this, "user_password");
					// An automatic login needs both the saved phone and the saved password; if
					// either is empty the user goes to LoginActivity.
					if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
						if (NetUtils.isConnected(WelcomeActivity.this)) {
							showProgressDialog();
							HttpCommon.login(WelcomeActivity.this, loginhandler, phone, pwd);
						} else {
							startAct(WelcomeActivity.this, MainActivity.class);
							finish();
						}
					} else {
						startAct(WelcomeActivity.this, LoginActivity.class);
						finish();
					}
				}
				break;

			case RESULT_LOGIN_SUCCEED:
				// An empty or absent cached token triggers getRCToken; otherwise the cached one is
				// reused.
				if (TextUtils.isEmpty(rcToken)) {
					getRCToken();
				} else {
					connectRc();
				}
				
				break;

			case GET_RCTOKEN_SUCCEED:
				connectRc();
				break;

			default:
				break;
			}
		}

	}
}
