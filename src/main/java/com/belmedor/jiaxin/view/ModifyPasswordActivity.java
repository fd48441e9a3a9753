/*
 * Lets the signed-in user change their password: three masked input rows collect the old, new and
 * repeated password, and the confirm button sends them with the saved token as a JSON body to the
 * password update endpoint. init builds the rows first, then reads the token, then wires the
 * button, so the click handler always finds its fields set. A progress dialog is shown on click
 * and closed on every outcome: a failed local check, a network failure, or any server reply. On
 * success the new password is also stored in preferences and the screen closes.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity{
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    private Button mBtnSure;            //确定按钮
    private ImageView mLmbLeftImg1;           //旧密码相关
    private TextView mLmbLeftText1;
    private EditText mLmbCenterEd1;
    private ImageView mLmbLeftImg2;           //新密码相关
    private TextView mLmbLeftText2;
    private EditText mLmbCenterEd2;
    private ImageView mLmbLeftImg3;           //重复密码相关
    private TextView mLmbLeftText3;
    private EditText mLmbCenterEd3;

    /**
     * Read once from the "jx_token" preference in initData and sent as the "token" field of the
     * update request.
     */
    private String mToken;          //令牌

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
        initData();
        initAction();
    }

    private void initData() {
        mToken = PreferencesUtils.getString(this, "jx_token");
    }

    private void initView() {
        setContentView(R.layout.activity_modify_password);

        //视图初始化
        AppTitleBar mAtb = (AppTitleBar)findViewById(R.id.atb);
        mBtnSure = (Button)findViewById(R.id.btn_sure);
        View oldPwdView = findViewById(R.id.lmb_oldpwd);
        View newPwdView = findViewById(R.id.lmb_newpwd);
        View rePwdView = findViewById(R.id.lmb_repwd);
        // The three rows share the same child ids, so each child is looked up inside its own row
        // container rather than in the whole layout.
        mLmbLeftImg1 = (ImageView) oldPwdView.findViewById(R.id.lmb_left_img);
        mLmbLeftText1 = (TextView)oldPwdView.findViewById(R.id.lmb_left_text);
        mLmbCenterEd1 = (EditText)oldPwdView.findViewById(R.id.lmb_center_ed);
        mLmbLeftImg2 = (ImageView)newPwdView.findViewById(R.id.lmb_left_img);
        mLmbLeftText2 = (TextView)newPwdView.findViewById(R.id.lmb_left_text);
        mLmbCenterEd2 = (EditText)newPwdView.findViewById(R.id.lmb_center_ed);
        mLmbLeftImg3 = (ImageView)rePwdView.findViewById(R.id.lmb_left_img);
        mLmbLeftText3 = (TextView)rePwdView.findViewById(R.id.lmb_left_text);
        mLmbCenterEd3 = (EditText)rePwdView.findViewById(R.id.lmb_center_ed);

        // Only the last row's bottom view is hidden; INVISIBLE keeps its space in the layout.
        rePwdView.findViewById(R.id.lmb_btm_view).setVisibility(View.INVISIBLE);

        //旧密码item
        mLmbLeftImg1.setImageResource(R.drawable.icon_old_pwd);
        mLmbLeftText1.setText("旧密码");
        mLmbCenterEd1.setVisibility(View.VISIBLE);
        // The text class combined with the password variation masks the typed characters.
        mLmbCenterEd1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        //新密码item
        mLmbLeftImg2.setImageResource(R.drawable.icon_pwd);
        mLmbCenterEd2.setVisibility(View.VISIBLE);
        mLmbCenterEd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mLmbCenterEd2.setHint("字母数字混合至少8位");
        mLmbLeftText2.setText("新密码");

        //重复密码item
        mLmbLeftImg3.setImageResource(R.drawable.icon_pwd);
        mLmbCenterEd3.setVisibility(View.VISIBLE);
        mLmbCenterEd3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mLmbCenterEd3.setHint("字母数字混合至少8位");
        mLmbLeftText3.setText("重复密码");

        //标题栏设置
        mAtb.setTitle("加信密码").setLeftBtn("设置");
    }

    private void initAction() {
        //确定按钮
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before any check runs, so each early return in resetPassword
                // must dismiss it.
                showProgressDialog();
                resetPassword();
            }
        });

    }

    /**
     *  修改密码
     */
    private void resetPassword() {
        // All three values are trimmed: an entry of only spaces counts as empty, and edge spaces
        // are never sent.
        String oldPwd = mLmbCenterEd1.getText().toString().trim();
        String newPwd = mLmbCenterEd2.getText().toString().trim();
        String rePwd = mLmbCenterEd3.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(rePwd)){
            dismissProgressDialog();
            showToastShort(this, "请完善当前页面信息!");
            return;
        } else {
            // Only emptiness and equality are checked before sending; for example "abc12345 " and
            // "abc12345" match because both were trimmed.
            if (!newPwd.equals(rePwd)){
                dismissProgressDialog();
                showToastShort(this, "两次输入密码不一致, 请检查后重新输入");
                return;
            }
            StringEntity entity = null;
            // Sends old_password, new_password, new_password_repeat and token as one JSON object,
            // UTF-8 encoded.
            JSONObject object = new JSONObject();
            try {
                object.put("old_password", oldPwd).put("new_password", newPwd)
                        .put("new_password_repeat", rePwd).put("token", mToken);
                entity = new StringEntity(object.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AsyncHttpUtilClient.post(this, "/user/password/update", entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            LogUtil.d(TAG, "错误码 : " + statusCode);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // A missing errno defaults to -100, so a reply without it is treated
                            // as a failure and its "error" text is shown.
                            int errno = response.optInt("errno", -100);
                            String error = response.optString("error");
                            LogUtil.i(TAG, "修改密码 返回数据 : " + response.toString());
                            if (errno == 0) {
                                response.optJSONObject("data");
                                // The stored password is updated only after the server reports
                                // errno 0, so a rejected change leaves the saved value as it was.
                                PreferencesUtils.putString(ModifyPasswordActivity.this, "user_password", newPwd);
                                showToastShort(ModifyPasswordActivity.this, "修改密码成功!");
                                finishWithAnim(ModifyPasswordActivity.this);
                            } else {
                                showToastLong(ModifyPasswordActivity.this, error);
                            }
                            // Reached on both branches, so the dialog closes whether or not the
                            // change was accepted.
                            dismissProgressDialog();
                        }
                    }
            );
        }
    }
}
