/*
 * Edits the user's self-description and a set of tag labels for the Self object passed in the
 * intent. Existing tags are parsed from the stored JSON string and shown as removable
 * DeleteTextView chips in a FlowLayout, each one keyed in mDtvMap by a running integer. New tags
 * are added by pressing Done on the label field. The confirm button sends the intro, the tags and
 * the token to the server; on errno 0 it saves Self through SelfDao, posts an UpdateInfoEvent on
 * EventBus and closes the screen.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.event.UpdateInfoEvent;
import com.belmedor.jiaxin.common.JsonCommon;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DeleteTextView;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人描述
 */
public class PersonDescribeActivity extends BaseActivity implements TextView.OnEditorActionListener{
    private static final String TAG = PersonDescribeActivity.class.getSimpleName();
    private AppTitleBar mAtb;
    private EditText mTvDescribe;
    private FlowLayout mFlLabels;
    private EditText mEtLabel;
    private Button mBtnSure;
    /**
     * Maps each chip's integer key to its view; it is the only record of which labels still exist,
     * and both the upload and the emptiness check read it.
     */
    private Map<Integer, DeleteTextView> mDtvMap;
    /**
     * The next chip key. It starts at 101 and goes up by one per label, never reused, so deleting
     * a chip and adding another can't collide with an existing key.
     */
    private int tag = 101;
    /**
     * Null when the intent carries no "self" extra; then token stays unset, nothing is filled in,
     * and uploading does nothing.
     */
    private Self self;
    private String token;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAction();
    }

    private void initView() {
        setContentView(R.layout.activity_person_describe);
        mAtb = (AppTitleBar)findViewById(R.id.atb);
        mTvDescribe = (EditText)findViewById(R.id.tv_describe);
        mFlLabels = (FlowLayout)findViewById(R.id.fl_labels);
        mEtLabel = (EditText)findViewById(R.id.et_label);
        mBtnSure = (Button)findViewById(R.id.btn_sure);
        mAtb.setLeftBtn("个人资料").setTitle("个人描述");

    }

    private void initData() {
        mDtvMap = new HashMap<Integer, DeleteTextView>();
        //取出Self对象
        self = getIntent().getParcelableExtra("self");
        if (self != null){
           token = PreferencesUtils.getString(this, "jx_token");
            resetView();
        }
    }

    /**
     * 重置界面
     */
    private void resetView() {
        mTvDescribe.setText(self.getIntro());
        // Tags are stored as a JSON string; JsonCommon.parseTag turns it into a list, and each
        // entry becomes a chip through addLabel.
        if (!TextUtils.isEmpty(self.getTags())){
            //填上标签
            try {
                List<String> tags = JsonCommon.parseTag(self.getTags());
                if (tags != null){
                    for (int i=0; i<tags.size(); i++){
                        addLabel(tags.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAction() {
        mEtLabel.setOnEditorActionListener(this);
        mBtnSure.setOnClickListener(mSureListener);
    }

    /**
     * 添加标签
     * @param label
     */
    private void addLabel(String label){
        //标签构建
        DeleteTextView dtv = new DeleteTextView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these spacings are not scaled to screen density.
        params.setMargins(10, 5, 0, 5);
        dtv.setLabelText(label);
        mFlLabels.addView(dtv, params);
        mDtvMap.put(tag, dtv);
        // Post-increment: the listener gets the same key the map was given, and the counter moves
        // on. Example: the first chip is stored under 101 and the counter becomes 102.
        dtv.setDelBtnListener(mDtvClickListener, tag ++);

        //清除关键字输入框内容
        mEtLabel.setText("");
    }

    /**
     * 回车监听
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action adds a label; an empty or spaces-only entry shows a toast instead.
        switch (actionId){
            case EditorInfo.IME_ACTION_DONE:

                String label = mEtLabel.getText().toString().trim();
                if (TextUtils.isEmpty(label)){
                    showToastShort(this, "标签内容不能为空");
                    break;
                }
                addLabel(label);

                break;
        }
        // Returns true for every action id, so all editor actions on this field are reported as
        // handled.
        return true;
    }

    /**
     * 标签删除按钮监听
     */
    View.OnClickListener mDtvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDtvMap.size() ==0) return;
            // The chip is found through the clicked view's tag, which must equal the integer key
            // that setDelBtnListener was given.
            DeleteTextView dtv = mDtvMap.get(view.getTag());
            mDtvMap.remove(view.getTag());
            mFlLabels.removeView(dtv);
        }
    };

    /**
     * 确定按钮监听
     */
    View.OnClickListener mSureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //上传个人描述信息到服务器
            uploadDesInfo();
        }
    };

    /**
     * 上传个人描述信息到服务器
     */
    private void uploadDesInfo() {
        // 没有个人资料时无本地记录可更新, 不上传
        if (self == null) return;
        // The description is not trimmed, so text made only of spaces passes the emptiness check
        // below.
        String des = mTvDescribe.getText().toString();
        // At least one chip must remain; deleting every label blocks the upload.
        if (TextUtils.isEmpty(des) || mDtvMap.size() ==0){
            showToastShort(this, "请填写完整信息");
            return;
        }
        showProgressDialog();
        StringEntity entity = null;
        JSONObject object = new JSONObject();   //上传的个人描述信息
        JSONArray labelArray = new JSONArray(); //标签
        // Labels are read from the chips left in mDtvMap, so deleted chips are not sent.
        for(Map.Entry<Integer, DeleteTextView> entry : mDtvMap.entrySet()){
            String label = entry.getValue().getText().toString();
            labelArray.put(label);
        }
        try {
            object.put("intro", des);
            object.put("tags", labelArray);
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //更新到对象
        self.setIntro(des);
        self.setTags(labelArray.toString());

        LogUtil.i(TAG, "个人描述 上传参数 : "+ object.toString());
        AsyncHttpUtilClient.post(this, "/user/intro/update", entity, "application/json",
                new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissProgressDialog();
                LogUtil.d(TAG, "个人描述 成功返回 : "+ response.toString());
                // A missing errno defaults to -100 and counts as failure; then the screen stays
                // open with the edited values.
                if (response.optInt("errno", -100)  == 0){
                    //更新到数据库
                    SelfDao.getInstance(PersonDescribeActivity.this).add(self);
                    EventBus.getDefault().post(new UpdateInfoEvent(UpdateInfoEvent.TypeInfo.DESINFO));
                    finishWithAnim(PersonDescribeActivity.this);
                }
                // Runs on both branches and shows the server's "error" text.
                showToastLong(PersonDescribeActivity.this, response.optString("error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if it is still showing when the activity is destroyed, for example
        // while a request is still pending.
        dismissProgressDialog();
    }
}
