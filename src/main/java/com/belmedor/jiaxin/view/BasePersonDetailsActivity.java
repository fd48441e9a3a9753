/*
 * Holds the widgets and image settings shared by person-detail screens. initView binds every view
 * of the current layout into fields, then groups the repeated slots into arrays: four tag labels,
 * four friend avatars with their names, and two group avatars with their names. initData prepares
 * the shared image loader and the display options used to fill the avatars. Neither method sets a
 * layout, so a content view that contains all these ids must already be in place before initView
 * runs.
 */
package com.belmedor.jiaxin.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DrawableCenterButton;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BasePersonDetailsActivity extends BaseActivity {

    /**
     * Display settings built once in initData; null until then, so no image should be displayed
     * with it before initData has run.
     */
    DisplayImageOptions options;
    ImageLoader mImageLoader;

    AppTitleBar mAtb;

    RoundImageView mRiv_head;
    TextView mTvName;
    LinearLayout mLlBgSexAge;
    ImageView mIvSex;
    TextView mTvAge;
    TextView mTvTime;
    TextView mTvDistance;
    TextView mTv_label01;
    TextView mTv_label02;
    TextView mTv_label03;
    TextView mTv_label04;
    /**
     * Holds the same four labels as mTv_label01 to mTv_label04 in that order, so index i is label
     * i+1.
     */
    TextView[] mTvTags;

    // 积分
    ImageView mIv_medal;
    TextView mTvCredit;

    // 赞踩
    DrawableCenterButton mDcb_zan;
    DrawableCenterButton mDcb_cai;

    // 会员等级
    ImageView mIv_level;
    TextView mTv_level;

    // 会员好友
    TextView mTv_hyfriend;
    RoundImageView mRiv_friend1;
    TextView mTv_friend1;
    /**
     * Parallel with mTvHyFriends: index i of both arrays belongs to friend slot i+1, for slots 1
     * to 4.
     */
    RoundImageView[] mIvHyFriends;
    TextView[] mTvHyFriends;
    RoundImageView mRiv_friend2;
    TextView mTv_friend2;
    RoundImageView mRiv_friend3;
    TextView mTv_friend3;
    RoundImageView mRiv_friend4;
    TextView mTv_friend4;

    // 已加入群组
    TextView mTv_addgroups;
    RoundImageView mRiv_group1;
    TextView mTv_group1;
    RoundImageView mRiv_group2;
    TextView mTv_group2;
    /**
     * Two-slot parallel arrays for joined groups: index 0 is group 1 and index 1 is group 2,
     * matching mTvJoinGroups.
     */
    RoundImageView[] mIvJoinGroups;
    TextView[] mTvJoinGroups;

    RelativeLayout mRl_joined_group;
    ImageView mIv_moregroup;

    // 发布的信息
    TextView mTv_issue_info_num;
    ImageView mIv_issue_info_img;
    TextView mTv_issue_info_distance;
    TextView mTv_issue_info_time;
    ImageView mIv_more_issue_info;
    TextView mTv_issue_info_txt;
    RelativeLayout mRl_issue_info;

    // 基本信息
    TextView mTv_baseinfo_info;
    TextView mTv_companyaddress;
    FlowLayout mFl_baseinfo_tags;
    TextView mTv_email;
    TextView mTv_phonenumber;

    DrawableCenterButton mDcbSendMsg;
    DrawableCenterButton mDcbFocus;
    DrawableCenterButton mDcbAddBlack;

    /**
     * View 会变化的部分放在这初始化
     */
    protected void initView() {
        // findViewById searches the current content view, so an id missing from it leaves that
        // field null without an error; a different widget type under the same id makes the cast
        // throw ClassCastException.
        mAtb = (AppTitleBar) findViewById(R.id.atb);

        mRiv_head = (RoundImageView) findViewById(R.id.riv_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mLlBgSexAge = (LinearLayout) findViewById(R.id.ll_set_age);
        mIvSex = (ImageView) findViewById(R.id.iv_sex);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);

        // 投资方向
        mTv_label01 = (TextView) findViewById(R.id.tv_label01);
        mTv_label02 = (TextView) findViewById(R.id.tv_label02);
        mTv_label03 = (TextView) findViewById(R.id.tv_label03);
        mTv_label04 = (TextView) findViewById(R.id.tv_label04);

        // The medal field is bound to the iv_credit id, so search by id rather than by field name
        // when editing the layout.
        mIv_medal = (ImageView) findViewById(R.id.iv_credit);
        mTvCredit = (TextView) findViewById(R.id.tv_credit);

        mDcb_zan = (DrawableCenterButton) findViewById(R.id.dcb_zan);
        mDcb_cai = (DrawableCenterButton) findViewById(R.id.dcb_cai);

        mIv_level = (ImageView) findViewById(R.id.iv_level);
        mTv_level = (TextView) findViewById(R.id.tv_level);

        // 会员好友
        mTv_hyfriend = (TextView) findViewById(R.id.tv_hyfriend);

        mRiv_friend1 = (RoundImageView) findViewById(R.id.riv_friend1);
        mTv_friend1 = (TextView) findViewById(R.id.tv_friend1);
        mRiv_friend2 = (RoundImageView) findViewById(R.id.riv_friend2);
        mTv_friend2 = (TextView) findViewById(R.id.tv_friend2);
        mRiv_friend3 = (RoundImageView) findViewById(R.id.riv_friend3);
        mTv_friend3 = (TextView) findViewById(R.id.tv_friend3);
        mRiv_friend4 = (RoundImageView) findViewById(R.id.riv_friend4);
        mTv_friend4 = (TextView) findViewById(R.id.tv_friend4);

        // 已加入群组
        mTv_addgroups = (TextView) findViewById(R.id.tv_addgroups);

        mRiv_group1 = (RoundImageView) findViewById(R.id.riv_group1);
        mTv_group1 = (TextView) findViewById(R.id.tv_group1);
        mRiv_group2 = (RoundImageView) findViewById(R.id.riv_group2);
        mTv_group2 = (TextView) findViewById(R.id.tv_group2);
        mIv_moregroup = (ImageView) findViewById(R.id.iv_moregroup);
        mRl_joined_group = (RelativeLayout) findViewById(R.id.rl_joined_group);

        // 发布的信息
        mTv_issue_info_num = (TextView) findViewById(R.id.tv_issue_info_num);
        mIv_issue_info_img = (ImageView) findViewById(R.id.iv_issue_info_img);
        mTv_issue_info_distance = (TextView) findViewById(R.id.tv_issue_info_distance);
        mTv_issue_info_time = (TextView) findViewById(R.id.tv_issue_info_time);
        mIv_more_issue_info = (ImageView) findViewById(R.id.iv_more_issue_info);
        mTv_issue_info_txt = (TextView) findViewById(R.id.tv_issue_info_txt);
        mRl_issue_info = (RelativeLayout) findViewById(R.id.rl_issue_info);

        // 基本信息
        mTv_baseinfo_info = (TextView) findViewById(R.id.tv_baseinfo_info);
        mTv_companyaddress = (TextView) findViewById(R.id.tv_companyaddress);
        mFl_baseinfo_tags = (FlowLayout) findViewById(R.id.fl_tags_content);
        mTv_email = (TextView) findViewById(R.id.tv_email);
        mTv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);

        mDcbSendMsg = (DrawableCenterButton) findViewById(R.id.dcb_sendmsg);
        // The focus button is bound to the dcb_addpartner id.
        mDcbFocus = (DrawableCenterButton) findViewById(R.id.dcb_addpartner);
        mDcbAddBlack = (DrawableCenterButton) findViewById(R.id.dcb_addblack);

        // 初始化数组
        mTvTags = new TextView[] { mTv_label01, mTv_label02, mTv_label03, mTv_label04 };
        mIvHyFriends = new RoundImageView[] { mRiv_friend1, mRiv_friend2, mRiv_friend3, mRiv_friend4 };
        mTvHyFriends = new TextView[] { mTv_friend1, mTv_friend2, mTv_friend3, mTv_friend4 };
        mIvJoinGroups = new RoundImageView[] { mRiv_group1, mRiv_group2 };
        mTvJoinGroups = new TextView[] { mTv_group1, mTv_group2 };
    }

    /**
     * 固定不变的数据或状态
     */
    protected void initData() {
        // Uses the library's single shared loader, which that library needs to have been
        // initialised with a configuration before any image is displayed.
        mImageLoader = ImageLoader.getInstance();
        // While loading, the loading icon is shown; an empty URI and a failed load both show the
        // failed icon; results are cached in memory and on disk so an image already fetched is not
        // downloaded again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed).cacheInMemory(true).cacheOnDisk(true).build();

    }
}
