/*
 * Signs a user in through two chained network requests and then opens the main screen. The fields
 * are prefilled from preferences, and the login button passes them to HttpCommon.login. On
 * success, loginHandler parses the profile, clears the local tables when the phone differs from
 * the stored one, and saves the token and ids to preferences. It then posts RESULT_LOGIN_SUCCEED
 * to mHandler, which requests a chat token from "/im/token". On success that token is saved as
 * "rc_token", LoadDataService is started and GET_RCTOKEN_SUCCEED is posted. That message connects
 * with the token and, after one second, opens MainActivity and closes this screen.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.HttpCommon;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.db.AddressActDao;
import com.belmedor.jiaxin.db.AddressGroupDao;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.db.AroundActDao;
import com.belmedor.jiaxin.db.BusinessCirEntryDao;
import com.belmedor.jiaxin.db.GroupDao;
import com.belmedor.jiaxin.db.GroupInfoDao;
import com.belmedor.jiaxin.db.HistoryInfoDao;
import com.belmedor.jiaxin.db.PartnerCirEntryDao;
import com.belmedor.jiaxin.db.PartnerDao;
import com.belmedor.jiaxin.db.PartnerInfoDao;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.service.LoadDataService;
import com.belmedor.jiaxin.utils.ActivityUtils;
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

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = LoginActivity.class.getSimpleName();
	private ImageView mIv_head;
	private EditText mEtPhone;
	private EditText mEtPwd;
	private Button mBtn_login;
	private Button mBtn_register;
	private Button mBtn_problem;
	private LinearLayout mLl_content;
	/**
	 * Hold the last submitted credentials; loginHandler reads phone to compare with the stored
	 * number and writes both back to preferences.
	 */
	private String phone;
	private String pwd;
	/**
	 * Filled by the token response and read by connectRc, so it is only meaningful after
	 * GET_RCTOKEN_SUCCEED.
	 */
	private String rcToken;
	/**
	 * Assigned only when Self.parse succeeds; getRCToken does nothing while this is null.
	 */
	private Self self;
	
	/**
	 * Message codes for mHandler, handled in the order 21 (request chat token) and then 22
	 * (connect and leave).
	 */
	public static final int GET_RCTOKEN_SUCCEED = 22;
	public static final int RESULT_LOGIN_SUCCEED = 21;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		ActivityUtils.addAct(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		setContentView(R.layout.activity_login);
		mIv_head = (ImageView) findViewById(R.id.iv_head);
		mEtPhone = (EditText) findViewById(R.id.et_username);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mBtn_login = (Button) findViewById(R.id.btn_login);
		mBtn_register = (Button) findViewById(R.id.btn_register);
		mBtn_problem = (Button) findViewById(R.id.btn_problem);
		mLl_content = (LinearLayout) findViewById(R.id.ll_content);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		// Keeps the content at the animation's end state instead of snapping back when it
		// finishes.
		anim.setFillAfter(true);
		mLl_content.startAnimation(anim);
	}
	
	private void initData() {
		phone = PreferencesUtils.getString(this, "user_phone_num");
		pwd = PreferencesUtils.getString(this, "user_password");
		mEtPhone.setText(phone);
		mEtPwd.setText(pwd);
	}

	private void initAction() {
		mBtn_login.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
		mBtn_problem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			phone = mEtPhone.getText().toString().trim();
			pwd = mEtPwd.getText().toString().trim();
			// Both trimmed fields must be non-empty, so a password of only spaces counts as empty
			// and shows the toast instead.
			if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)){
				boolean isConnected = NetUtils.isConnected(this);
				// Offline only triggers a warning; the request below is still sent.
				if(!isConnected){
					showToastShort(this, "当前处于无网络状态,请检查网络设置");
				}
				login(phone,pwd);
			}else {
				showToastLong(this, "账号密码不可为空");
			}
			break;
		case R.id.btn_register:
			startAct(this, RegisterOneActivity.class);
			break;
		case R.id.btn_problem:
			startAct(this, ForgetPasswordActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登陆
	 * @param username
	 * @param pwd
	 */
	private void login(String username,String pwd) {
		if (username != null && pwd != null) {
			// Shown here and dismissed at the end of loginHandler's success or failure path.
			showProgressDialog();
			HttpCommon.login(LoginActivity.this,loginHandler,username, pwd);
		}
	}
	
	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// A response without "errno" falls back to -100, so it is treated as a failed login
			// and its "error" text is shown.
			final int errno = response.optInt("errno", -100);
			LogUtil.i(TAG, "登陆 返回数据 errno : "+errno);
			if(0 == errno){
				final JSONObject data = response.optJSONObject("data");
				try {
						self = Self.parse(data);
						SelfDao selfDao = SelfDao.getInstance(LoginActivity.this);
						// Must run before the new phone is stored below, otherwise the comparison
						// would always match and stale data from another account would survive.
						if(!phone.equals(PreferencesUtils.getString(LoginActivity.this, "user_phone_num"))){
							// Runs before selfDao.add because clearDBCache also clears SelfDao; in
							// the other order the new profile would be wiped.
							clearDBCache();
						}
						//保存用户信息到数据库
						selfDao.add(self);
						//保存token uid jid username
						PreferencesUtils.putString(LoginActivity.this, "jx_token", self.getToken());
						PreferencesUtils.putString(LoginActivity.this, "jx_uid", self.getUid());
						PreferencesUtils.putLong(LoginActivity.this, "jx_jid", self.getJid());
						PreferencesUtils.putString(LoginActivity.this, "user_name", self.getUsername());
						
				} catch (JSONException e) {
					// If parsing fails, self keeps its earlier value (null on a first login), but
					// credentials are still saved and the token step still posted; getRCToken then
					// skips when self is null.
					e.printStackTrace();
				}
				//保存用户账号密码
				PreferencesUtils.putString(LoginActivity.this, "user_phone_num", phone);
				PreferencesUtils.putString(LoginActivity.this, "user_password", pwd);
				// Posted through mHandler so the token request starts after this callback has
				// returned.
				mHandler.sendEmptyMessage(RESULT_LOGIN_SUCCEED);//走获取融云token流程
			}else {
				showToastLong(LoginActivity.this,response.optString("error"));
			}
			// Reached for both success and error codes; connectRc dismisses again before leaving.
			dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			dismissProgressDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Other failure overloads delegate to the JSONArray one so every failure path
			// dismisses the dialog.
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Same delegation for plain-text failure bodies.
			onFailure(statusCode, headers, throwable, (JSONArray) null);
		}
	};
	/**
	 * Created with the thread that constructs the activity, so both steps and the later
	 * postDelayed run on that thread's looper.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_LOGIN_SUCCEED://走获取融云token流程
				getRCToken();
				break;
			case GET_RCTOKEN_SUCCEED: // 走融云登陆流程
				connectRc();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 如果登陆账号不同,则清除数据库
	 */
	private void clearDBCache() {
		// Empties each local table listed, including the stored profile, so nothing from the
		// previous account remains.
		AddressActDao.getInstance(this).clear();
		AddressGroupDao.getInstance(this).clear();
		AddressPartnerDao.getInstance(this).clear();
		AroundActDao.getInstance(this).clear();
		BusinessCirEntryDao.getInstance(this).clear();
		GroupDao.getInstance(this).clear();
		GroupInfoDao.getInstance(this).clear();
		HistoryInfoDao.getInstance(this).clear();
		PartnerCirEntryDao.getInstance(this).clear();
		PartnerDao.getInstance(this).clear();
		PartnerInfoDao.getInstance(this).clear();
		SelfDao.getInstance(this).clear();
	}
	/**
	 * 获取融云token
	 */
	public void getRCToken() {
		if(self != null){
			//传入 根据自己信息
			JSONObject jsonObject = new JSONObject();
			StringEntity entity = null;
			try {
				jsonObject.put("userId", self.getUid());
				jsonObject.put("name", self.getUsername());
				jsonObject.put("portraitUri", "http://image.tianjimedia.com/uploadImages/upload/20140912/upload/201409/u4rgfkdwsg0jpg.jpg");
				jsonObject.put("token", self.getToken());
				entity = new StringEntity(jsonObject.toString(),"UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.d(TAG, "获取融云token 传入参数 userId : "+self.getUid());
			//http post 请求
			AsyncHttpUtilClient.post(this, "/im/token", entity , "application/json", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LogUtil.d(TAG, "获取融云token 成功返回 errno : "+response.optInt("errno"));
					//失败返回错误信息
					//成功返回融云token
					if(response.optInt("errno") == 0){
						JSONObject data = response.optJSONObject("data");
						rcToken = data.optString("token");
						//保持 融云token到偏好
						PreferencesUtils.putString(LoginActivity.this,"rc_token", rcToken);
						// The data-loading service starts right after the connect step is queued;
						// both happen only on errno 0.
						mHandler.sendEmptyMessage(GET_RCTOKEN_SUCCEED);//走融云登陆流程
						// 登录成功,开始加载数据
						Intent intent = new Intent(LoginActivity.this,LoadDataService.class);
						startService(intent);
					}else {
						// On an error code the user stays on this screen; the progress dialog was
						// already dismissed by loginHandler.
						showToastLong(LoginActivity.this, response.optString("error"));
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					dismissProgressDialog();
					// Only the plain-text failure overload is overridden here; its body and
					// throwable are logged.
					LogUtil.e(TAG, "状态码 : "+ statusCode +" 返回字段 : " + responseString +" throwable : "+ throwable.toString());
				}
			});
		}
	}
	
	/**
	 * 融云登陆
	 */
	private void connectRc() {
		RCCommon.connectRC(rcToken);
		// 跳转到主类
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						startAct(LoginActivity.this,MainActivity.class);
						// Finishing removes the login screen so Back from the main screen does not
						// return here.
						finish();
					}
				});
			}
		}, 1*1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it is not left attached to a destroyed window.
		dismissProgressDialog();
	}
	
}
