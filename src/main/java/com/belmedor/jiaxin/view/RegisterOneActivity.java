/*
 * Runs the first registration step, which collects a phone number, a verification code and a
 * password. Tapping the code button posts the phone number to /user/vcode/send. It also disables
 * the button and starts a 60-second countdown, and the countdown is cut short if the server
 * reports an error. The title bar's right button checks the fields and the agreement checkbox,
 * then posts phone, device id, password and code to /user/reg/step1. On errno 0 it saves those
 * values to preferences, which RegisterThreeActivity later reads, and opens RegisterTwo2Activity.
 * Views must be bound in initView before initAction attaches listeners to them.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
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

/**
 * 注册步骤1
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterOneActivity.class.getSimpleName();
    private ImageView mUserLmb_left_img;
    private TextView mUserLmb_left_text;
    private EditText mUserLmb_center_ed;
    private ImageView mCodeLmb_left_img;
    private TextView mCodeLmb_left_text;
    private EditText mCodeLmb_center_ed;
    private ImageView mPwdLmb_left_img;
    private TextView mPwdLmb_left_text;
    private EditText mPwdLmb_center_ed;
    private View mPwdLmb_btm_view;
    private EditText mEtPhone;
    private Button mBtnPhone;
    private TextView mTvProtocal;
    private CheckBox mCbProtocal;


    /**
     * Attached to the title bar's right button in initTitleBar; it shows a toast for only the
     * first failed check and sends a request only when all four checks pass.
     */
    View.OnClickListener mRbtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = mEtPhone.getText().toString().trim();
            String testCode = mCodeLmb_center_ed.getText().toString().trim();
            String password = mPwdLmb_center_ed.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNum)) {
                showToastLong(RegisterOneActivity.this, "手机号不能为空");
            } else if (TextUtils.isEmpty(testCode)) {
                showToastLong(RegisterOneActivity.this, "验证码不能为空");
            } else if (TextUtils.isEmpty(password)) {
                showToastLong(RegisterOneActivity.this, "密码不能为空");
            } else if (!mCbProtocal.isChecked()) {
                showToastLong(RegisterOneActivity.this, "请先阅读并同意《加信用户协议》");
            } else {
                //获取手机唯一标示
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Kept final so the response callback can store the same value under "imei" after
                // the request succeeds.
                final String szImei = TelephonyMgr.getDeviceId();
                LogUtil.d(TAG, "手机唯一标示 : " + szImei);
                JSONObject object = new JSONObject();
                StringEntity entity = null;
                try {
                    object.put("phone", phoneNum);
                    object.put("device_id", szImei);
                    object.put("password", password);
                    object.put("vcode", testCode);
                    entity = new StringEntity(object.toString(), "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // 日志中不输出密码
                LogUtil.d(TAG, "传入参数 = phone : " + phoneNum + " device_id : " + szImei + " vcode : " + testCode);
                // The dialog stays up while the request is pending and is dismissed in both
                // onSuccess and onFailure.
                showProgressDialog();
                AsyncHttpUtilClient.post(RegisterOneActivity.this, "/user/reg/step1", entity, "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        dismissProgressDialog();
                        LogUtil.d(TAG, "成功 : " + response.toString());
                        // The default of -100 makes a response without an int errno count as a
                        // failure, so it shows the server's "error" text, for example an empty
                        // toast if that key is missing too.
                        int errno = response.optInt("errno", -100);
                        if (errno == 0) {
                            // RegisterThreeActivity reads "imei" and "user_phone_num" back from
                            // preferences to build its own request, so these keys must stay in
                            // step with it.
                            PreferencesUtils.putString(RegisterOneActivity.this, "imei", szImei);
                            PreferencesUtils.putString(RegisterOneActivity.this, "user_phone_num", phoneNum);
                            PreferencesUtils.putString(RegisterOneActivity.this, "user_password", password);
                            LogUtil.d(TAG, "注册基本信息成功");
                            startAct(RegisterOneActivity.this, RegisterTwo2Activity.class);
                        } else {
                            showToastLong(RegisterOneActivity.this, response.optString("error"));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        dismissProgressDialog();
                        LogUtil.d(TAG, "注册失败" + statusCode);
                    }
                });
            }
        }
    };

    /**
     * Countdown length in milliseconds: 60000 ms is 60 seconds, with one tick every 1000 ms.
     */
    public static final int mCount = 60000;
    CountDownTimer mTimer = new CountDownTimer(mCount, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division drops the fraction, so with 45,800 ms left the button reads "重新发送
            // 45".
            mBtnPhone.setText("重新发送 " + l/1000);
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button; getTestCode also calls this directly
            // when the server rejects the request.
            mBtnPhone.setText("获取验证码");
            mBtnPhone.setEnabled(true);
        }
    };


    @Override
    protected void init(Bundle savedInstanceState) {
        // Registers this screen with ActivityUtils, so the ActivityUtils.killAllAct call at the
        // end of registration in RegisterThreeActivity covers it.
        ActivityUtils.addAct(this);

        // Order matters: initAction sets listeners on mBtnPhone and mTvProtocal, which stay null
        // until initView binds them.
        initView();
        initAction();
    }

    private void initAction() {
        mBtnPhone.setOnClickListener(this);
        mTvProtocal.setOnClickListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_register_one);
        initTitleBar();
        // Both included rows use the same child ids, so each child is looked up inside its own
        // container rather than through the activity.
        View mViewCode = findViewById(R.id.lmb_code);
        View mViewPwd = findViewById(R.id.lmb_pwd);

        mCodeLmb_left_img = (ImageView) mViewCode.findViewById(R.id.lmb_left_img);
        mCodeLmb_left_text = (TextView) mViewCode.findViewById(R.id.lmb_left_text);
        mCodeLmb_center_ed = (EditText) mViewCode.findViewById(R.id.lmb_center_ed);

        mPwdLmb_left_img = (ImageView) mViewPwd.findViewById(R.id.lmb_left_img);
        mPwdLmb_left_text = (TextView) mViewPwd.findViewById(R.id.lmb_left_text);
        mPwdLmb_center_ed = (EditText) mViewPwd.findViewById(R.id.lmb_center_ed);
        mPwdLmb_btm_view = mViewPwd.findViewById(R.id.lmb_btm_view);

        mEtPhone= (EditText) findViewById(R.id.et_phonenum);
        mBtnPhone = (Button) findViewById(R.id.btn_getcode);
        mTvProtocal = (TextView) findViewById(R.id.tv_protocal);
        mCbProtocal = (CheckBox) findViewById(R.id.cb_protocol);

        mCodeLmb_left_img.setImageResource(R.drawable.icon_code);
        mCodeLmb_left_text.setText("验证码");
        // Brings up a numeric keypad for the verification code.
        mCodeLmb_center_ed.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeLmb_center_ed.setVisibility(View.VISIBLE);

        mPwdLmb_left_img.setImageResource(R.drawable.icon_pwd);
        mPwdLmb_left_text.setText("密码");
        // The password variation masks the typed characters.
        mPwdLmb_center_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdLmb_center_ed.setVisibility(View.VISIBLE);
        // INVISIBLE hides the password row's bottom view but keeps the space it takes up in the
        // layout.
        mPwdLmb_btm_view.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initTitleBar() {
        final AppTitleBar mAbt = (AppTitleBar) findViewById(R.id.atb);
        // The right button runs mRbtnClickListener, so all of step one's submission starts from
        // the title bar.
        mAbt.setLeftBtn("")
                .setTitle(getString(R.string.register_1))
                .setRightBtn(mRbtnClickListener, getString(R.string.next_step));
    }

    @Override
    public void onClick(View v) {
        // Only btn_getcode and tv_protocal are given this listener in initAction.
        switch (v.getId()){
            case R.id.btn_getcode:
                String phoneNum = mEtPhone.getText().toString().trim();
                LogUtil.d(TAG, "手机号 : "+phoneNum + " length = " + phoneNum.length());
                // The length check runs after trimming only the ends, so "1380013800 " passes as
                // 10 characters plus a space stripped to 10 and is rejected, while any 11
                // characters pass, digits or not.
                if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                    try {
                        // getTestCode only queues the request and returns, so the countdown starts
                        // at once; it is skipped only if building the request throws.
                        getTestCode(phoneNum);
                        mTimer.start();
                        mBtnPhone.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastLong(this, "请输入正确的手机号");
                }
                break;
            case R.id.tv_protocal:
                startAct(this, JiaXinAgreementActivity.class);
                break;
        }
    }

    /**
     * Posts the phone number as a JSON body; the response handler can stop the countdown that
     * onClick started.
     */
    private void getTestCode(String phoneNum) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phoneNum);
        StringEntity stringEntity = new StringEntity(jsonObject.toString());
        LogUtil.d(TAG, "传入参数 = " + jsonObject.toString());
        AsyncHttpUtilClient.post(RegisterOneActivity.this, "/user/vcode/send", stringEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only logs on a failure, so the countdown keeps running and the button stays
                // disabled until onFinish.
                super.onFailure(statusCode, headers, responseString, throwable);
                LogUtil.d(TAG,"错误码 : "+statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.d(TAG, "成功 : " + response.toString());
                // Any errno other than 0, including -100 for a missing field, counts as rejected;
                // cancel does not call onFinish, so onFinish is called by hand to re-enable the
                // button immediately.
                if (response.optInt("errno", -100) != 0) {
                    showToastLong(RegisterOneActivity.this, response.optString("error"));
                    mTimer.cancel();
                    mTimer.onFinish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray ja) {
                try {
                    JSONObject jsonObject = ja.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "正确 : " + ja.toString());
            }
        });
    }
}
