/*
 * Lets the user edit business-circle search conditions that arrive in the launching intent as a
 * SerializableMap under "search_map". initData copies the values for keys "1001" to "1008" into
 * four picker rows and four text fields. Tapping a picker row opens a chooser with that row's
 * request code, and onActivityResult writes the returned choice back into the matching row. init
 * calls initView, initData and initAction in that order because the other two use the views that
 * initView binds after setting the layout.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.SerializableMap;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.widget.AppTitleBar;

import java.util.Map;

public class BusinessCirSearchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BusinessCirSearchActivity.class.getSimpleName();
    private AppTitleBar mAtb;

    private RelativeLayout mRvCreditLevel;
    private TextView mTvCreditLevel;
    private RelativeLayout mRvTime;
    private TextView mTvTime;
    private RelativeLayout mRvDistance;
    private TextView mTvDistance;
    private RelativeLayout mRvIndustry;
    private TextView mTvIndustry;
    private EditText mEtCompany;
    private EditText mEtPost;
    private EditText mEtName;
    private EditText mEtKeyword;

    /**
     * Conditions received from the caller; each key from "1001" to "1008" feeds exactly one field
     * in initData.
     */
    private Map<String, String> mSearchMap;

    /**
     * Attached to the title bar's right button in initView.
     */
    View.OnClickListener mRtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAction();
    }

    private void initAction() {
        mRvCreditLevel.setOnClickListener(this);
        mRvDistance.setOnClickListener(this);
        mRvIndustry.setOnClickListener(this);
        mRvTime.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Requires the launching intent to carry extras and a SerializableMap under "search_map";
        // if either is absent, this line or the next throws NullPointerException.
        SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("search_map");
        mSearchMap = serializableMap.map;

        // A missing key returns null, and a TextView given null text shows it as empty.
        mTvCreditLevel.setText(mSearchMap.get("1001"));
        mTvTime.setText(mSearchMap.get("1002"));
        mTvDistance.setText(mSearchMap.get("1003"));
        mTvIndustry.setText(mSearchMap.get("1004"));
        mEtCompany.setText(mSearchMap.get("1005"));
        mEtPost.setText(mSearchMap.get("1006"));
        mEtName.setText(mSearchMap.get("1007"));
        mEtKeyword.setText(mSearchMap.get("1008"));

    }

    private void initView() {
        setContentView(R.layout.activity_business_cir_search);

        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mRvCreditLevel = (RelativeLayout) findViewById(R.id.rv_credit_level);
        mRvTime = (RelativeLayout) findViewById(R.id.rv_time);
        mRvDistance = (RelativeLayout) findViewById(R.id.rv_distance);
        mRvIndustry = (RelativeLayout) findViewById(R.id.rv_industry);

        mTvCreditLevel = (TextView) findViewById(R.id.tv_credit_level);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvIndustry = (TextView) findViewById(R.id.tv_industry);

        mEtCompany = (EditText) findViewById(R.id.et_company);
        mEtPost = (EditText) findViewById(R.id.et_post);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtKeyword = (EditText) findViewById(R.id.et_keyword);

        mAtb.setLeftBtn("生意圈").setTitle("搜索").setRightBtn(mRtnClickListener, getString(R.string.sure));

    }

    @Override
    public void onClick(View v) {
        // Shared by the three condition rows; the industry row starts its own intent for a
        // different screen instead.
        Intent intent = new Intent(this, SelectConditionActivity.class);

        switch (v.getId()) {
        case R.id.rv_credit_level:
            // Passes the row's current value as "sel_item" and the request code as "request_code";
            // the same code goes to startActForResult so onActivityResult can route the reply back
            // to this row.
            intent.putExtra("sel_item", mTvCreditLevel.getText().toString().trim());

            intent.putExtra("request_code", REQUEST_CODE_CREDIT_LEVEL);

            startActForResult(intent, REQUEST_CODE_CREDIT_LEVEL);
            break;
        case R.id.rv_time:
            intent.putExtra("sel_item", mTvTime.getText().toString().trim());

            intent.putExtra("request_code", REQUEST_CODE_TIME);

            startActForResult(intent, REQUEST_CODE_TIME);
            break;
        case R.id.rv_distance:
            intent.putExtra("sel_item", mTvDistance.getText().toString().trim());

            intent.putExtra("request_code", REQUEST_CODE_DISTANCE);

            startActForResult(intent, REQUEST_CODE_DISTANCE);
            break;
        case R.id.rv_industry:
            Intent in = new Intent(this, IndustryOfRegisterActivity.class);

            // The industry screen receives its code under a different extra key,
            // "REQUEST_CODE_IND".
            in.putExtra("REQUEST_CODE_IND", REQUEST_CODE_IND);

            startActForResult(in, REQUEST_CODE_IND);
            break;

        default:
            break;
        }

    }

    /**
     * Codes 2001 to 2004 pick the target row in onActivityResult, so they must stay distinct from
     * each other.
     */
    public static final int REQUEST_CODE_CREDIT_LEVEL = 2001;
    public static final int REQUEST_CODE_TIME = 2002;
    public static final int REQUEST_CODE_DISTANCE = 2003;
    public static final int REQUEST_CODE_IND = 2004;
    /**
     * Extra keys read from the industry screen's result intent.
     */
    public static final String SELECT_IND = "select_ind";
    public static final String SELECT_IND_PARENT = "select_ind_parent";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result leaves every row unchanged; on RESULT_OK, data is dereferenced
        // without a null check.
        if (resultCode == RESULT_OK) {
            // Read for every request code but applied only by the three condition rows; the
            // industry case reads its own two extras.
            String sel_item = data.getStringExtra("sel_item");
            switch (requestCode) {
            case REQUEST_CODE_CREDIT_LEVEL:
                mTvCreditLevel.setText(sel_item);
                break;
            case REQUEST_CODE_TIME:
                mTvTime.setText(sel_item);
                break;
            case REQUEST_CODE_DISTANCE:
                mTvDistance.setText(sel_item);
                break;
            case REQUEST_CODE_IND:
                // The parent industry is only logged, and the row shows just the child choice from
                // SELECT_IND.
                String ind_parent = data.getStringExtra(SELECT_IND_PARENT);

                String ind = data.getStringExtra(SELECT_IND);
                LogUtil.d(TAG, "行业" + ind_parent);

                mTvIndustry.setText(ind);
                break;
            default:
                break;

            }

        }
    }

}
