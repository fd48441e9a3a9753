/*
 * Shows the current sort order and city for nearby activities, lets the user change each one
 * through SelectConditionActivity, and posts the chosen pair as an ActConditionEvent when the
 * title bar's confirm button is pressed. initData turns the incoming int order into a label. The
 * screen and the picker exchange that label, and the confirm listener turns it back into a number.
 * The two request codes tell the picker which list to show and send its result to the matching
 * field.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.event.ActConditionEvent;
import com.belmedor.jiaxin.widget.AppTitleBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 附近活动 修改排序、城市 页面
 * 
 */
public class AroundActSiftActivity extends BaseActivity {

    /**
     * Sent both as the request code and as the "request_code" extra, so the picker and
     * onActivityResult can tell a sort choice from a city choice.
     */
    public static final int REQUEST_CODE_TIME = 11011;
    public static final int REQUEST_CODE_ADDRESS = 11012;

    private AppTitleBar mAtb;
    private RelativeLayout mRlSort, mRlAddress;
    private TextView mTvSort, mTvAddress;

    private String mCity; //上次选择的城市

    /**
     * Label of the current sort order, not its number; it is turned back into 1, 2 or 3 only when
     * the user confirms.
     */
    private String mOrderStr;

    View.OnClickListener mRBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Maps the label back to the number initData took it from: "举办时间" gives 2, "距离" gives
            // 3, and any other label, including "发布时间", keeps 1.
            int order = 1;
            if(mOrderStr.equals("举办时间")){
                order = 2;
            }

            if(mOrderStr.equals("距离")){
                order = 3;
            }

            EventBus.getDefault().post(
                    new ActConditionEvent(mCity, order));
            finishWithAnim(AroundActSiftActivity.this);

        }
    };

    View.OnClickListener mRlTimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AroundActSiftActivity.this,
                    SelectConditionActivity.class);
            intent.putExtra("request_code", REQUEST_CODE_TIME);
            // The current label is sent so the picker can mark it as the selected item.
            intent.putExtra("sel_item", mOrderStr);
            startActForResult(intent, REQUEST_CODE_TIME);

        }
    };

    View.OnClickListener mRlAddressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AroundActSiftActivity.this,
                    SelectConditionActivity.class);
            intent.putExtra("request_code", REQUEST_CODE_ADDRESS);
            intent.putExtra("sel_item", mCity);
            startActForResult(intent, REQUEST_CODE_ADDRESS);

        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_around_act_sift);
        // initData must run first, because initView writes mOrderStr and mCity into the text
        // views.
        initData();
        initView();
        initAction();
    }



    /**
     * description 初始化View
     */
    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mRlSort = (RelativeLayout) findViewById(R.id.rl_time);
        mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);

        mTvSort = (TextView) findViewById(R.id.tv_sort);
        mTvAddress = (TextView) findViewById(R.id.tv_address);

        mAtb.setLeftBtn("附近活动").setTitle("活动筛选").setRightBtn(mRBtnClickListener, "确定");

        mTvSort.setText(mOrderStr);
        mTvAddress.setText(mCity);

    }

    private void initData() {
        mCity = getIntent().getStringExtra("city");
        // Order defaults to 1 when the extra is absent; a value outside 1 to 3 has no map entry,
        // so the label becomes null.
        int order = getIntent().getIntExtra("order",1);
        Map<Integer,String> orderMap = new HashMap<Integer, String>();
        orderMap.put(1,"发布时间");
        orderMap.put(2,"举办时间");
        orderMap.put(3,"距离");
        mOrderStr = orderMap.get(order);

    }

    /**
     * description 初始化事件
     */
    private void initAction() {
        mRlSort.setOnClickListener(mRlTimeClickListener);
        mRlAddress.setOnClickListener(mRlAddressClickListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消选择时没有回传数据
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("sel_item");
        // A result is applied only with RESULT_OK and one of the two request codes; it replaces
        // the label or city and is shown at once, but nothing is posted until confirm.
        if (Activity.RESULT_OK == resultCode
                && REQUEST_CODE_TIME == requestCode) {
            mOrderStr = result;
            mTvSort.setText(mOrderStr);
        } else if (Activity.RESULT_OK == resultCode
                && REQUEST_CODE_ADDRESS == requestCode) {
            mCity = result;
            mTvAddress.setText(mCity);
        }

    }

}
