/*
 * Shared base for group detail screens: it binds the common group detail views and prepares an
 * image loader with loading and failure placeholders. Neither method is called in this class, so a
 * subclass must set its layout first and then call initView, which ends by calling the
 * initTitleBar hook.
 */
package com.belmedor.jiaxin.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DrawableCenterButton;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseGroupDetailsActivity extends BaseActivity {
	/**
	 * Set in initData together with options; both stay null until that method runs.
	 */
	ImageLoader mImageLoader;
	DisplayImageOptions options;
	AppTitleBar mAtb;
	
	ImageView mIv_deafult_img;
	TextView mTv_groupno; //小组码
	TextView mGroup_member; //小组成员
	FlowLayout mFLUsers;  //流式布局
	ImageView mIv_level; //等级图标
	TextView mTv_level;  //等级 文本
	TextView mTvLoc; //地理位置
	TextView mTv_group_leaveword; //小组推荐语
	RoundImageView mRiv_owner; //组长头像
	TextView mTv_owner; //组长昵称
	TextView mTv_gounp_introduce; //小组介绍
	TextView mTv_create_date; //小组创建时间
	DrawableCenterButton mDcb_addgroup; //群申请
	
	

	/**
	 * findViewById searches the current content view, so the layout holding these ids must already
	 * be set.
	 */
	protected void initView() {
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mIv_deafult_img = (ImageView) findViewById(R.id.iv_deafult_img);
		mTv_groupno = (TextView) findViewById(R.id.tv_groupno);
		mGroup_member = (TextView) findViewById(R.id.group_member);
		mFLUsers = (FlowLayout) findViewById(R.id.fl_users);
		mIv_level = (ImageView) findViewById(R.id.iv_level);
		mTv_level = (TextView) findViewById(R.id.tv_level);
		mTvLoc = (TextView) findViewById(R.id.tv_gounp_loc);
		mTv_group_leaveword = (TextView) findViewById(R.id.tv_group_leaveword);
		mRiv_owner = (RoundImageView) findViewById(R.id.riv_owner);
		mTv_owner = (TextView) findViewById(R.id.tv_owner);
		mTv_gounp_introduce = (TextView) findViewById(R.id.tv_gounp_introduce);
		mTv_create_date = (TextView) findViewById(R.id.tv_create_date);
		mDcb_addgroup = (DrawableCenterButton) findViewById(R.id.dcb_addgroup);
		// Called last so that an overriding initTitleBar can use mAtb.
		initTitleBar();
	}

	protected void initData() {
		mImageLoader = ImageLoader.getInstance();
        // Images show icon_loading while loading and icon_load_failed for an empty URI or a failed
        // load, and they are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading)
        .showImageForEmptyUri(R.drawable.icon_load_failed)
        .showImageOnFail(R.drawable.icon_load_failed)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
	}
}
