/*
 * Resets a forgotten password and then signs the user straight in. The send-code button posts the
 * phone number and starts a 60-second countdown that keeps the button disabled. The confirm button
 * posts the phone, code and both passwords. A successful reset chains three asynchronous steps
 * through shared fields: the login through loginHandler stores the parsed user in self, mHandler
 * then requests the chat token into rcToken, and a second message connects and opens MainActivity.
 * The progress dialog shown on confirm stays up across the whole chain and is closed by any
 * failing step or by the final hop.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.HttpCommon;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {


    // 重设密码
    private EditText mEtPhone;
    /**
     * Each numbered triple is the icon, label and input of one row that the layout includes three
     * times: 1 is the verification code, 2 the new password and 3 the repeated password.
     */
    private ImageView mLmbLeftImg1;
    private TextView mLmbLeftText1;
    private EditText mLmbCenterEd1;
    private ImageView mLmbLeftImg2;
    private TextView mLmbLeftText2;
    private EditText mLmbCenterEd2;
    private ImageView mLmbLeftImg3;
    private TextView mLmbLeftText3;
    private EditText mLmbCenterEd3;
    private Button mGetTestCode;
    private Button mBtnSure;


    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    /**
     * These are kept in fields rather than locals because they are needed after the reset
     * succeeds: they are passed to the login call and then saved to preferences by loginHandler.
     */
    private String phone;
    private String pwd;


    @Override
    protected void init(Bundle savedInstanceState) {
        // Registers the screen with ActivityUtils, whose killAllAct is called in connectRc once
        // MainActivity has been started.
        ActivityUtils.addAct(this);
        initView();
        // Must run after initView, which assigns the buttons and field that get listeners here;
        // otherwise they would still be null.
        initAction();
    }

    private void initAction() {
        mGetTestCode.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mLmbCenterEd3.addTextChangedListener(mTextWatcher);
    }

    private void initView() {

        setContentView(R.layout.activity_forget_password);
        AppTitleBar mAtb = (AppTitleBar) findViewById(R.id.atb);
        mEtPhone = (EditText) findViewById(R.id.et_phonenum);
        mGetTestCode = (Button) findViewById(R.id.btn_getcode);
        mBtnSure = (Button) findViewById(R.id.btn_sure);

        // The three rows share the same child ids, so each child is looked up inside its own row
        // root; a lookup from the activity would return only the first row's views.
        View lmb1 = findViewById(R.id.lmb_code);
        View lmb2 = findViewById(R.id.lmb_pwd);
        View lmb3 = findViewById(R.id.lmb_pwd2);

        mLmbLeftImg1 = (ImageView) lmb1.findViewById(R.id.lmb_left_img);
        mLmbLeftText1 = (TextView) lmb1.findViewById(R.id.lmb_left_text);
        mLmbCenterEd1 = (EditText) lmb1.findViewById(R.id.lmb_center_ed);

        mLmbLeftImg2 = (ImageView) lmb2.findViewById(R.id.lmb_left_img);
        mLmbLeftText2 = (TextView) lmb2.findViewById(R.id.lmb_left_text);
        mLmbCenterEd2 = (EditText) lmb2.findViewById(R.id.lmb_center_ed);

        mLmbLeftImg3 = (ImageView) lmb3.findViewById(R.id.lmb_left_img);
        mLmbLeftText3 = (TextView) lmb3.findViewById(R.id.lmb_left_text);
        mLmbCenterEd3 = (EditText) lmb3.findViewById(R.id.lmb_center_ed);

        // Only the last row hides its lmb_btm_view. INVISIBLE keeps the space it takes in the
        // layout.
        View lastLmbBtmView = lmb3.findViewById(R.id.lmb_btm_view);
        lastLmbBtmView.setVisibility(View.INVISIBLE);

        mLmbLeftImg1.setImageResource(R.drawable.icon_code);
        mLmbLeftText1.setText("验证码");
        mLmbCenterEd1.setVisibility(View.VISIBLE);
        // Brings up a numeric keypad for the code.
        mLmbCenterEd1.setInputType(InputType.TYPE_CLASS_NUMBER);

        mLmbLeftImg2.setImageResource(R.drawable.icon_pwd);
        mLmbCenterEd2.setVisibility(View.VISIBLE);
        // The combined flags give a text field whose characters are masked.
        mLmbCenterEd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLmbCenterEd2.setHint("字母数字混合至少8位");
        mLmbLeftText2.setText("新密码");

        mLmbLeftImg3.setImageResource(R.drawable.icon_pwd);
        mLmbCenterEd3.setVisibility(View.VISIBLE);
        mLmbCenterEd3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLmbCenterEd3.setHint("字母数字混合至少8位");
        mLmbLeftText3.setText("重复密码");

        mAtb.setTitle("重置密码").setLeftBtn("登陆");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure://重置密码
                phone = mEtPhone.getText().toString().trim();
                String testCode = mLmbCenterEd1.getText().toString().trim();
                pwd = mLmbCenterEd2.getText().toString().trim();
                String repassword = mLmbCenterEd3.getText().toString().trim();

                // Only emptiness is checked on this side; both passwords are sent as entered, with
                // no match or length check here.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(testCode) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repassword)) {
                    showToastShort(ForgetPasswordActivity.this, "您还有未填写的信息哦");
                    return;
                }

                // Stays open through the reset, login and token requests; each failure path and
                // the final step in connectRc dismiss it.
                showProgressDialog();
                JSONObject object = new JSONObject();
                StringEntity entity = null;
                try {
                    object.put("phone", phone);
                    object.put("vcode", testCode);
                    object.put("password", pwd);
                    object.put("repassword", repassword);

                    // An explicit UTF-8 charset makes sure that non-ASCII text in the fields is
                    // encoded correctly in the body.
                    entity = new StringEntity(object.toString(), "UTF-8");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                LogUtil.d(TAG, "传入参数 phone = " + phone);
                AsyncHttpUtilClient.post(this, "/user/resetpwd", entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        LogUtil.d(TAG, "返回数据 = " + response.toString());
                        // -100 is the fallback when errno is absent, so a reply without it is
                        // treated as a failed reset.
                        int errno = response.optInt("errno", -100);
                        if (errno == 0) {//重置成功, 登陆
                            // Logs in with the same phone and the new password; the dialog stays
                            // up and loginHandler carries on the chain.
                            HttpCommon.login(ForgetPasswordActivity.this, loginHandler, phone, pwd);
                        } else {
                            dismissProgressDialog();
                        }
                        // The server's error text is toasted on both branches; optString gives an
                        // empty string when the key is absent.
                        String error = response.optString("error");
                        showToastLong(ForgetPasswordActivity.this, error);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        LogUtil.e(TAG, "错误码 : " + statusCode + " throwable : " + throwable);
                        dismissProgressDialog();
                    }

                    // The JSONObject and String failure variants both funnel into the JSONArray
                    // variant, so the dialog is dismissed in one place.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }
                });

                break;

            case R.id.btn_getcode:
                String phoneNum = mEtPhone.getText().toString().trim();
                LogUtil.d(TAG, "手机号 : " + phoneNum + " length = " + phoneNum.length());

                // Requires exactly 11 characters after trimming, so a 10- or 12-character entry is
                // rejected; whether the characters are digits is not checked.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
                    showToastLong(ForgetPasswordActivity.this, "请输入正确的手机号");
                    return;
                }

                try {
                    // The countdown and the disabled button are applied only if building the
                    // request did not throw. The request finishes later, and its handler undoes
                    // them on an error reply.
                    getTestCode(phoneNum);

                    mTimer.start();

                    mGetTestCode.setEnabled(false);
                    // Greys the button while it is disabled.
                    mGetTestCode.setBackgroundColor(getResources().getColor(R.color.base_color_grey));

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void getTestCode(String phoneNum) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phoneNum);
        StringEntity stringEntity = new StringEntity(jsonObject.toString());
        LogUtil.d(TAG, "传入参数 = " + jsonObject.toString());
        AsyncHttpUtilClient.post(ForgetPasswordActivity.this, "/user/vcode/send", stringEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                LogUtil.d(TAG, "错误码 : " + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.d(TAG, "成功 : " + response.toString());
                // On an error reply the countdown is cancelled and onFinish is called by hand,
                // because cancel alone does not run it; this restores the label and the enabled
                // state at once.
                if (response.optInt("errno", -100) != 0) {
                    showToastLong(ForgetPasswordActivity.this, response.optString("error"));
                    mTimer.cancel();
                    mTimer.onFinish();
                }
            }
        });
    }


    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Countdown length in milliseconds (60 000), ticking every 1 000.
     */
    public static final int mCount = 60 * 1000;

    CountDownTimer mTimer = new CountDownTimer(mCount, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 45 800 ms displays as 45.
            mGetTestCode.setText("重新发送 " + (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mGetTestCode.setText("获取验证码");
            mGetTestCode.setEnabled(true);
        }
    };


    private Self self;


    /**
     * what codes for mHandler, sent in order: the first by loginHandler, the second by the token
     * request.
     */
    public static final int RESULT_LOGIN_SUCCEED = 21;//登陆成功
    public static final int GET_RCTOKEN_SUCCEED = 22;//获取融云token成功

    /**
     * Created while the activity is constructed on the main thread, so getRCToken and connectRc
     * run there. Returning false lets the Handler's own handleMessage run after this callback.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_LOGIN_SUCCEED:
                    getRCToken();
                    break;
                case GET_RCTOKEN_SUCCEED://连接融云
                    connectRc();
                    break;
            }
            return false;
        }
    });

    /********************* 登陆 **********************>*/
    JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Same -100 fallback as the reset reply, so a missing errno counts as a failed login.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "登陆 返回数据 errno : " + errno);
            if (errno == 0) {//登陆成功
                JSONObject data = response.optJSONObject("data");
                try {
                    // self is read later by getRCToken. If parsing throws, the database write and
                    // token preferences are skipped, but the phone, password and success message
                    // below still go out.
                    self = Self.parse(data);
                    SelfDao dao = SelfDao.getInstance(ForgetPasswordActivity.this);
                    dao.add(self);
                    PreferencesUtils.putString(ForgetPasswordActivity.this, "jx_token", self.getToken());
                    PreferencesUtils.putString(ForgetPasswordActivity.this, "jx_uid", self.getUid());
                    PreferencesUtils.putLong(ForgetPasswordActivity.this, "jx_jid", self.getJid());
                    PreferencesUtils.putString(ForgetPasswordActivity.this, "user_name", self.getUsername());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saves the credentials just used, so the phone and new password entered on this
                // screen are what persist.
                PreferencesUtils.putString(ForgetPasswordActivity.this, "user_phone_num", phone);
                PreferencesUtils.putString(ForgetPasswordActivity.this, "user_password", pwd);
                mHandler.sendEmptyMessage(RESULT_LOGIN_SUCCEED);

            } else {
                dismissProgressDialog();
                String error = response.optString("error");
                showToastLong(ForgetPasswordActivity.this, error);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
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
    /********************* 登陆 **********************<*/


    /**
     * 获取服务器Rong token
     */
    public void getRCToken() {
        // Nothing is sent when no user was parsed from the login reply.
        if (self == null)
            return;
        JSONObject object = new JSONObject();
        StringEntity entry = null;
        try {
            object.put("userId", self.getUid());
            object.put("name", self.getUsername());
            object.put("portraitUri", "http://image.tianjimedia.com/uploadImages/upload/20140912/upload/201409/u4rgfkdwsg0jpg.jpg");
            object.put("token", self.getToken());
            entry = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "获取融云token 传入参数 userId : " + self.getUid());

        AsyncHttpUtilClient.post(ForgetPasswordActivity.this, "/im/token", entry, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.d(TAG, "获取融云token 成功返回 errno : " + response.optInt("errno"));
                // optInt without a fallback yields 0 when errno is missing, so such a reply takes
                // the success branch, unlike the -100 fallback used by the reset and login
                // handlers.
                int errno = response.optInt("errno");
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // Held in the field for connectRc and also saved under rc_token in
                    // preferences.
                    rcToken = data.optString("token");
                    PreferencesUtils.putString(ForgetPasswordActivity.this, "rc_token", rcToken);
                    mHandler.sendEmptyMessage(GET_RCTOKEN_SUCCEED);

                } else {
                    dismissProgressDialog();
                    String error = response.optString("error");
                    showToastLong(ForgetPasswordActivity.this, error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                LogUtil.e(TAG, "状态码 : " + statusCode + " 返回字段 : " + responseString + " throwable : " + throwable.toString());
            }

            // Delegates to the String variant so the dialog is dismissed and logged in one place.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    private String rcToken;

    /**
     * Starts the connection with the token from getRCToken, then waits one second before closing
     * the dialog, opening MainActivity and calling killAllAct. The one-second delay is fixed and
     * is not tied to any connection result in this method.
     */
    private void connectRc() {
        // 连接融云
        RCCommon.connectRC(rcToken);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        startAct(ForgetPasswordActivity.this, MainActivity.class);
                        ActivityUtils.killAllAct();
                    }
                });
            }
        }, 1000);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left showing by a request still pending when the screen goes away.
        dismissProgressDialog();
    }
}
