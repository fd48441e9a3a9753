/*
 * Runs the last registration step. The user writes a self description and adds tags, each shown as
 * a removable DeleteTextView in a FlowLayout. Completing needs a non-empty description and at
 * least LABEL_COUNT tags. It then posts phone and device id (saved by step one), the intro and the
 * tags to /user/reg/step3. A success stores the parsed Self in SelfDao and preferences. Work then
 * moves through mHandler: RESULT_REGISTER_SUCCEED calls getRCToken, which posts to /im/token. Its
 * success sends GET_RCTOKEN_SUCCEED, which runs connectRc, waits one second, opens
 * RecommendInterestActivity and calls ActivityUtils.killAllAct. The fields self and rcToken carry
 * data from each callback to the next step, and one progress dialog spans the chain.
 */
package com.belmedor.jiaxin.view;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DeleteTextView;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册步骤3
 */
public class RegisterThreeActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Message codes sent to mHandler from the network callbacks to advance the registration chain.
     */
    public static final int RESULT_REGISTER_SUCCEED = 101;
    public static final int RESULT_GET_RCTOKEN = 102;
    public static final int GET_RCTOKEN_SUCCEED = 103;
    private static final String TAG = RegisterThreeActivity.class.getSimpleName();
    private EditText mEtSelfDes;
    private FlowLayout mFl_labels;
    private EditText mEt_label;
    private AppTitleBar mAtb;
    /**
     * Maps each label's key to its chip; the delete button carries the same key, so a click can
     * find and remove its chip.
     */
    private Map<Integer, DeleteTextView> mDtvMap;
    /**
     * Minimum number of labels required before register is called; there is no upper limit.
     */
    public static final int LABEL_COUNT = 3;
    private String rcToken;
    private Self self;
    /**
     * Next key to hand out; it only grows, so keys stay unique after deletions: adding three
     * labels uses 101, 102 and 103, and after deleting 102 the next label gets 104.
     */
    private int tag = 101;

    View.OnClickListener mRtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String describe = mEtSelfDes.getText().toString().trim();
            if (TextUtils.isEmpty(describe)) {
                showToastLong(RegisterThreeActivity.this, "请输入描述内容");
            } else {
                // With two labels the toast is shown and nothing is sent; three or more go on to
                // register.
                if (mDtvMap.size() < LABEL_COUNT) {
                    showToastShort(RegisterThreeActivity.this, "为更好的为您匹配生意，请最少输入三个标签");
                } else {
                    register(describe);
                }
            }

        }
    };

    /**
     * Looks up the chip by the clicked view's tag, which must be the Integer key given to
     * setDelBtnListener in addLabel; a tag of another type finds nothing in the map.
     */
    View.OnClickListener mDtvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDtvMap.size() != 0) {
                DeleteTextView deleteTextView = mDtvMap.get(v.getTag());
                mDtvMap.remove(v.getTag());
                mFl_labels.removeView(deleteTextView);
            }
        }
    };
    /**
     * Built on the UI thread, so each step of the chain runs there in the order its message is
     * sent; returning false also lets the Handler's own handleMessage run.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_REGISTER_SUCCEED:
                    getRCToken();
                    break;
                case GET_RCTOKEN_SUCCEED:
                    connectRc();
                    break;
            }
            return false;
        }
    });


    @Override
    protected void init(Bundle savedInstanceState) {
        ActivityUtils.addAct(this);
        initView();
        initData();
        initAction();
    }

    private void initData() {
        // Must exist before the first label is added or removed, since addLabel, the delete
        // listener and register all use it.
        mDtvMap = new HashMap<Integer, DeleteTextView>();
    }

    private void initAction() {
        mEt_label.setOnEditorActionListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_register_three);
        initTitleBar();
        mEtSelfDes = (EditText) findViewById(R.id.et_self_des);
        mFl_labels = (FlowLayout) findViewById(R.id.fl_labels);
        mEt_label = (EditText) findViewById(R.id.et_label);
    }

    @Override
    protected void initTitleBar() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mAtb.setTitle(getString(R.string.register_3))
                .setLeftBtn("")
                .setRightBtn(mRtnClickListener, getString(R.string.complete));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                String label = mEt_label.getText().toString().trim();
                if (!TextUtils.isEmpty(label)) {
                    addLabel(label);
                } else {
                    showToastShort(this, "标签内容不能为空");
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adds a chip with margins given in pixels (left 10, top and bottom 5), stores it under the
     * current key, and clears the input for the next label.
     */
    private void addLabel(String label) {
        DeleteTextView dtv = new DeleteTextView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 0, 5);
        dtv.setLabelText(label);
        mFl_labels.addView(dtv, params);
        mDtvMap.put(tag, dtv);
        // The post-increment passes the same key used in put, then moves tag on for the next
        // label.
        dtv.setDelBtnListener(mDtvClickListener, tag++);
        mEt_label.setText("");
    }

    /**
     * API 19 is where JSONArray gained the constructor that takes a Java array, which is used
     * below.
     */
    @TargetApi(19)
    private void register(String describe) {
        // Both values come from preferences written by step one after a successful response.
        String phone = PreferencesUtils.getString(this, "user_phone_num");
        String imei = PreferencesUtils.getString(this, "imei");
        JSONObject object = new JSONObject();
        StringEntity entity = null;
        try {
            object.put("phone", phone);
            object.put("device_id", imei);
            object.put("intro", describe);
            int i = 0;
            // Filled in HashMap key order, which need not match the order the labels were added or
            // shown.
            String[] tags = new String[mDtvMap.size()];
            for (Integer key : mDtvMap.keySet()) {
                DeleteTextView deleteTextView = mDtvMap.get(key);
                tags[i++] = deleteTextView.getText();
            }

            JSONArray tagArray = new JSONArray(tags);
            object.put("tags", tagArray);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        showProgressDialog();
        LogUtil.d(TAG, "注册3 传入参数 : " + object.toString());
        AsyncHttpUtilClient.post(this, "/user/reg/step3", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.d(TAG, "注册3 成功返回 : " + response.toString());
                // optInt without a default returns 0 when errno is missing, so such a response
                // takes the success path here.
                int errno = response.optInt("errno");
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    try {
                        // The message below is sent even if parsing throws; getRCToken then finds
                        // self unchanged and checks it for null before sending anything.
                        self = Self.parse(data);
                        SelfDao selfDao = SelfDao.getInstance(RegisterThreeActivity.this);
                        selfDao.add(self);
                        PreferencesUtils.putString(RegisterThreeActivity.this, "jx_token", self.getToken());
                        PreferencesUtils.putString(RegisterThreeActivity.this, "user_name", self.getUsername());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress dialog is left open on purpose, because the token request and
                    // connectRc continue the same wait.
                    mHandler.sendEmptyMessage(RESULT_REGISTER_SUCCEED);
                } else {
                    dismissProgressDialog();
                    showToastLong(RegisterThreeActivity.this, response.optString("error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                LogUtil.e(TAG, "状态码 : " + statusCode + " 返回字段 : " + responseString + " throwable : " + throwable.toString());
            }


        });
    }

    /**
     * Posts the registered user's uid, name, a fixed portrait address and the app token; on errno
     * 0 it saves the returned token under "rc_token" and sends GET_RCTOKEN_SUCCEED.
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

            // 日志中不输出token
            LogUtil.d(TAG, "获取融云token 传入参数 : userId = " + self.getUid() + " name = " + self.getUsername());
            AsyncHttpUtilClient.post(this, "/im/token", entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.d(TAG, "获取融云token 成功返回 : " + response.toString());
                    int errno = response.optInt("errno");
                    if (errno == 0) {
                        JSONObject data = response.optJSONObject("data");
                        rcToken = data.optString("token");
                        PreferencesUtils.putString(RegisterThreeActivity.this, "rc_token", rcToken);
                        mHandler.sendEmptyMessage(GET_RCTOKEN_SUCCEED);
                    } else {
                        showToastLong(RegisterThreeActivity.this, response.optString("error"));
                    }
                    // Dismissed after both the success and the error branch; connectRc dismisses
                    // it again before leaving the screen.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dismissProgressDialog();
                    LogUtil.e(TAG, "状态码 : " + statusCode + " 返回字段 : " + responseString + " throwable : " + throwable.toString());
                }
            });
        }

    }

    private void connectRc() {
        // Passes the token saved by getRCToken to RCCommon.connectRC; the one-second delay below
        // gives it time before the screen changes.
        RCCommon.connectRC(rcToken);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The next screen is started before killAllAct runs, so ActivityUtils can
                        // close the registration screens it has tracked without leaving the app
                        // with no screen.
                        startAct(RegisterThreeActivity.this, RecommendInterestActivity.class);
                        ActivityUtils.killAllAct();
                    }
                });
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still open from a pending request when the activity is destroyed, so
        // it does not outlive its window.
        this.dismissProgressDialog();
    }
}
