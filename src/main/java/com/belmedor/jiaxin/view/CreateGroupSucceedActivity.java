/*
 * Shows the details of a newly created group, read from the Parcelable extra "CreateGroupInfo",
 * and lets the user close the screen. init binds the views and their click listeners first, then
 * reads the extra and fills the text fields from it.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.interim.CreateGroupInfo;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class CreateGroupSucceedActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvGroupno;
    private TextView mTvGroupType;
    private TextView mTvGroupName;
    private TextView mTvGroupAddress;
    private TextView mTvGroupDes;

    private AppTitleBar mAtb;
    private RelativeLayout mRvInvitePartner;
    private Button mBtnSure;
    private CreateGroupInfo createGroupInfo;

    @Override
    protected void init(Bundle savedInstanceState) {
        // initView must run before initData, because resetView writes into the TextViews that
        // initView looks up; in the other order those fields would still be null.
        initView();

        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_create_group_succeed);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mTvGroupno = (TextView) findViewById(R.id.tv_groupno);
        mTvGroupType = (TextView) findViewById(R.id.tv_group_type);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
        mTvGroupAddress = (TextView) findViewById(R.id.tv_group_address);
        mTvGroupDes = (TextView) findViewById(R.id.tv_group_des);
        mRvInvitePartner = (RelativeLayout) findViewById(R.id.rv_invite_partner);
        mBtnSure = (Button) findViewById(R.id.btn_sure);

        mRvInvitePartner.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);

        mAtb.setTitle("建群成功");
    }

    private void initData() {
        createGroupInfo = getIntent().getParcelableExtra("CreateGroupInfo");
        resetView();
    }

    private void resetView() {
        // With no "CreateGroupInfo" extra, the fields keep whatever text the layout gives them and
        // no error is shown.
        if (createGroupInfo != null) {
            // Appending "" makes the argument a String, so setText(CharSequence) is used; if the
            // id is numeric, passing it bare would pick TextView's setText(int) overload, which
            // treats the number as a string resource id.
            mTvGroupno.setText(createGroupInfo.getGid() + "");
            mTvGroupType.setText(createGroupInfo.getIndustry());
            mTvGroupName.setText(createGroupInfo.getName());
            mTvGroupAddress.setText(createGroupInfo.getLocation());
            mTvGroupDes.setText(createGroupInfo.getDesc());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_invite_partner:
                showToastShort(this, "功能暂未实现");
                break;
            case R.id.btn_sure:
                finishWithAnim(this);
                break;

        }
    }
}
