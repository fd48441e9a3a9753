/*
 * Shows one partner's profile card for the uid passed in the intent and lets the user like or
 * dislike, follow, unfollow or message that partner. On start, a worker thread reads any cached
 * ParnterInfo from PartnerInfoDao and posts MODE_LOAD_LOC_DATA to mHandler. The handler draws that
 * cache if there is one and then always sends /user/info. That response is parsed on another
 * thread, saved back to the DAO and drawn through MODE_LOAD_NET_DATA. All drawing reads
 * mParnterInfo plus the lists that handlePartData derives from it, so handlePartData must run
 * before each resetView.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.ActiveFriend;
import com.belmedor.jiaxin.bean.HistoryInfoContent;
import com.belmedor.jiaxin.bean.JoinedGroup;
import com.belmedor.jiaxin.bean.ParnterInfo;
import com.belmedor.jiaxin.bean.event.FocusOrCancelPartnerEvent;
import com.belmedor.jiaxin.common.JsonCommon;
import com.belmedor.jiaxin.db.PartnerInfoDao;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.RandomUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the fixed card views and dispatches by view id in onClick. Avatar
 * clicks for active friends get their own listeners inside resetView.
 */
public class PartnerInfoActivity extends BasePersonDetailsActivity implements View.OnClickListener {

    private final static String TAG = PartnerInfoActivity.class.getSimpleName();

    /**
     * Color resources for the company and position labels. addLabel picks one at random for each
     * label, so a label's color can change each time the card is drawn.
     */
    int[] mLabelColors = {
            R.color.label_company, R.color.label_post, R.color.label_label1, R.color.label_label2,
            R.color.label_label3, R.color.label_label4, R.color.label_label5
    };


    /**
     * The token comes from the preference key "jx_token", and uid and username come from intent
     * extras. Every request body built here sends uid and token.
     */
    private String jxToken;
    private String uid;
    private String username;

    /**
     * The card being shown. It stays null until the cache or the network supplies one, is written
     * on worker threads and is read on the handler's thread.
     */
    private ParnterInfo mParnterInfo;

    /**
     * Filled by handlePartData from JSON string fields of mParnterInfo. mTags is left as it was
     * when the tags string is empty or fails to parse.
     */
    private List<String> mTags;
    private List<ActiveFriend> mActiveFriends;
    private List<JoinedGroup> mJoinedGroups;


    /**
     * Handles /user/info. A missing errno defaults to -100 and so counts as an error. On errno 0,
     * the "data" object is parsed off the main thread and the progress dialog is dismissed at
     * once, before parsing ends.
     */
    JsonHttpResponseHandler baseInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            int errno = response.optInt("errno", -100);
            String error = response.optString("error");
            LogUtil.i(TAG, "伙伴名片 返回数据 : " + response.toString());
            if (errno == 0) {
                final JSONObject data = response.optJSONObject("data");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ParnterInfo parnterInfo = ParnterInfo.parse(data);
                        if (parnterInfo != null) {
                            mParnterInfo = parnterInfo;
                            PartnerInfoDao.getInstance(PartnerInfoActivity.this).createOrUpdate(parnterInfo);
                            // The lists are derived here, before the message is sent, so the
                            // MODE_LOAD_NET_DATA branch only has to redraw.
                            handlePartData();
                            mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
                        }
                    }
                }).start();

            } else {
                // On a nonzero errno the server's error text is shown and whatever card is already
                // on screen stays.
                showToastLong(PartnerInfoActivity.this, error);
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The JSONObject and String failure variants both forward to the JSONArray variant
            // with null, so the dialog is dismissed in one place.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * Message codes for mHandler. Their values only need to differ from each other.
     */
    public static final int MODE_LOAD_NET_DATA = 1101;
    public static final int MODE_LOAD_LOC_DATA = 1102;
    /**
     * Built with the looper of the thread that constructs the activity. Worker threads send
     * messages here so that views are touched only on that thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Lists were already derived on the worker thread, so this branch only redraws.
                case MODE_LOAD_NET_DATA:
                    if (mParnterInfo != null) {
                        resetView();
                    }
                    break;
                // The cache may be null on a first visit. loadNetData still runs in that case, so
                // the card is filled from the network either way.
                case MODE_LOAD_LOC_DATA: // 先显示本地缓存，再请求网络数据
                    if (mParnterInfo != null) {
                        handlePartData();
                        resetView();
                        LogUtil.i(TAG, "mParnterInfo 不为空");
                    }
                    loadNetData();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the views, and initAction attaches
        // listeners to those views afterwards.
        setContentView(R.layout.activity_partner_info);
        initView();
        initData();
        initAction();
    }

    private void initAction() {
        // Every listener here routes to onClick below. A view whose id has no case there does
        // nothing when tapped.
        mRiv_head.setOnClickListener(this);
        mDcb_zan.setOnClickListener(this);
        mDcb_cai.setOnClickListener(this);
        mRiv_friend1.setOnClickListener(this);
        mRiv_friend2.setOnClickListener(this);
        mRiv_friend3.setOnClickListener(this);
        mRiv_friend4.setOnClickListener(this);
        mTv_group1.setOnClickListener(this);
        mTv_group2.setOnClickListener(this);
        mRl_issue_info.setOnClickListener(this);
        mRl_joined_group.setOnClickListener(this);
        mDcbSendMsg.setOnClickListener(this);
        mDcbAddBlack.setOnClickListener(this);
        mDcbFocus.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // If the token or uid is empty, no load starts and the card stays as the layout defines
        // it.
        jxToken = PreferencesUtils.getString(this, "jx_token");
        uid = getIntent().getStringExtra("uid");
        username = getIntent().getStringExtra("username");
        // Sets a blank left button, a title of the partner's name and a "more" icon that opens the
        // action sheet. resetView later hides or re-adds this icon depending on friendship.
        mAtb.setLeftBtn("").setTitle(username).setRightImgBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOption();
            }
        }, R.drawable.icon_more);

        if (!TextUtils.isEmpty(jxToken) && !TextUtils.isEmpty(uid)) {  // token和uid不为空，加载本地
            loadLocData();
        }
    }

    private void loadLocData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread and gives null when nothing is cached. The message is
                // sent regardless, so the network request still happens.
                mParnterInfo = PartnerInfoDao.getInstance(PartnerInfoActivity.this).findByUid(uid);
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }

    /**
     * Callers check that mParnterInfo is not null. Each section of the card is drawn from it and
     * from the derived lists.
     */
    private void resetView() {
        if (!TextUtils.isEmpty(mParnterInfo.getPortrait())) {
            mImageLoader.displayImage(mParnterInfo.getPortrait(), mRiv_head, options);
        }

        mTvName.setText(StringUtils.nullStrToEmpty(mParnterInfo.getUsername()));

        /** 设置性别和年龄的背景色*/
        mLlBgSexAge.setBackgroundColor(StringUtils.nullStrToEmpty(mParnterInfo.getGender()).equals("男") ?
                getResources().getColor(R.color.blue) : getResources().getColor(R.color.pink));


        mIvSex.setImageResource(StringUtils.nullStrToEmpty(mParnterInfo.getGender()).equals("男") ? R.drawable.icon_male_white : R.drawable.icon_female_white);
        mTvAge.setText(mParnterInfo.getAge() + "");
        mTvTime.setText(StringUtils.nullStrToEmpty(mParnterInfo.getLast_active_time()));
        mTvDistance.setText(StringUtils.nullStrToEmpty(mParnterInfo.getDistance()));

        // Fills up to mTvTags.length slots. Spare slots go INVISIBLE and keep their space, while
        // no tags at all makes every slot GONE. For example, 2 tags and 4 slots fill slots 0 and 1
        // and hide slots 2 and 3.
        if (mTags != null && mTags.size() > 0) {
            for (int i = 0; i < mTvTags.length; i++) {
                if (i < mTags.size()) {
                    mTvTags[i].setText(mTags.get(i));
                } else {
                    mTvTags[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < mTvTags.length; i++) {
                mTvTags[i].setVisibility(View.GONE);
            }
        }

        mTvCredit.setText(mParnterInfo.getCredits() + "");
        // Only levels 1 to 3 are mapped. Any other level leaves the icon and text as they were.
        switch (mParnterInfo.getLevel()) {
            case 1:
                mIv_level.setImageResource(R.drawable.icon_level_blue_1);
                mTv_level.setText("基础用户");
                break;
            case 2:
                mIv_level.setImageResource(R.drawable.icon_level_green_2);
                mTv_level.setText("可信用户");
                break;
            case 3:
                mIv_level.setImageResource(R.drawable.icon_level_orange_3);
                mTv_level.setText("高信用户");
                break;
        }

        resetZanOrCaiView();

        // Each avatar opens another PartnerInfoActivity for that friend. finalI is a final copy of
        // the loop index because the anonymous listener can only capture final locals.
        if (mActiveFriends != null && mActiveFriends.size() > 0) {
            for (int i = 0; i < mIvHyFriends.length; i++) {
                if (i < mActiveFriends.size()) {
                    mImageLoader.displayImage(mActiveFriends.get(i).getPortrait(), mIvHyFriends[i], options);
                    mTvHyFriends[i].setText(mActiveFriends.get(i).getUsername());
                    final int finalI = i;
                    mIvHyFriends[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PartnerInfoActivity.this, PartnerInfoActivity.class);
                            intent.putExtra("uid", mActiveFriends.get(finalI).getUid());
                            intent.putExtra("username", mActiveFriends.get(finalI).getUsername());
                            startAct(intent);
                        }
                    });
                } else {
                    mIvHyFriends[i].setVisibility(View.INVISIBLE);
                    mTvHyFriends[i].setVisibility(View.INVISIBLE);
                }

            }
        }

        // The count shows the full number of groups, even though at most two group rows are drawn
        // below.
        mTv_addgroups.setText((mJoinedGroups != null ? mJoinedGroups.size() : 0) + "");
        if (mJoinedGroups != null && mJoinedGroups.size() > 0) {
            int length = mJoinedGroups.size();
            // With one group the second row is hidden and its icon gone.
            if (length == 1) {  // 只有一个群
                mTvJoinGroups[0].setText(mJoinedGroups.get(0).getName());
                mTvJoinGroups[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start2GroupDetails(mJoinedGroups.get(0).getGid(), mJoinedGroups.get(0).getName());
                    }
                });
                mTvJoinGroups[1].setVisibility(View.GONE);
                mIvJoinGroups[1].setVisibility(View.GONE);
                mIvJoinGroups[0].setImageResource(R.drawable.ic_head_1);
            } else { // 2个以上的群
                for (int i = 0; i < 2; i++) {
                    mTvJoinGroups[i].setText(mJoinedGroups.get(i).getName());
                    final int finalI = i;
                    mTvJoinGroups[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start2GroupDetails(mJoinedGroups.get(finalI).getGid(), mJoinedGroups.get(finalI).getName());
                        }
                    });
                    mIvJoinGroups[i].setImageResource(R.drawable.ic_head_1);
                }
            }

        } else {
            mTvJoinGroups[0].setVisibility(View.GONE);
            mIvJoinGroups[0].setVisibility(View.GONE);
            mTvJoinGroups[1].setVisibility(View.GONE);
            mIvJoinGroups[1].setVisibility(View.GONE);
        }

        resetLastInfoView();

        // Labels are cleared before being added because the card is usually drawn twice, from
        // cache and then from the network, and would otherwise show duplicates.
        mFl_baseinfo_tags.removeAllViews();
        addLabel(mFl_baseinfo_tags, mParnterInfo.getCompany());
        addLabel(mFl_baseinfo_tags, mParnterInfo.getJob_position());

        mTv_baseinfo_info.setText(StringUtils.nullStrToEmpty(mParnterInfo.getIntro()));
        mTv_companyaddress.setText(StringUtils.nullStrToEmpty(mParnterInfo.getCompany_address()));
        mTv_email.setText(StringUtils.nullStrToEmpty(mParnterInfo.getEmail()));
        mTv_phonenumber.setText(StringUtils.nullStrToEmpty(mParnterInfo.getPhone()));

        // is_friend 0 shows the blacklist and follow buttons and hides the "more" menu. Any other
        // value hides those two buttons and restores the menu, whose first item unfollows.
        if (mParnterInfo.getIs_friend() == 0) { // 不是好友
            mDcbSendMsg.setVisibility(View.VISIBLE);
            mDcbAddBlack.setVisibility(View.VISIBLE);
            mDcbFocus.setVisibility(View.VISIBLE);
            mAtb.setRightImgBtnInVis(View.GONE);
        } else { // 是好友
            mDcbSendMsg.setVisibility(View.VISIBLE);
            mDcbAddBlack.setVisibility(View.GONE);
            mDcbFocus.setVisibility(View.GONE);
            mAtb.setRightImgBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreOption();
                }
            }, R.drawable.icon_more);
        }


    }

    /**
     * Opens group details with the group's gid and name as extras.
     */
    private void start2GroupDetails(int gid, String groupname) {
        Intent  intent = new Intent(this, GroupDetailsActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("groupname", groupname);
        startAct(intent);
    }

    /**
     * Only the value 1 marks a button as selected. The vote counts are shown as the button text.
     */
    private void resetZanOrCaiView() {
        mDcb_zan.setSelected(mParnterInfo.getIs_digged_up() == 1 ? true : false);
        mDcb_cai.setSelected(mParnterInfo.getIs_digged_down() == 1 ? true : false);

        mDcb_zan.setText(mParnterInfo.getNum_up() + "");
        mDcb_cai.setText(mParnterInfo.getNum_down() + "");
    }

    /**
     * Turns the tags, active_friends and joined_groups JSON strings into lists. Friends and groups
     * share one try block, so if parsing the friends throws, mJoinedGroups keeps its old value.
     */
    private void handlePartData() {
        if (mParnterInfo != null) {
            String tags = mParnterInfo.getTags();
            if (!TextUtils.isEmpty(tags)) {
                try {
                    mTags = JsonCommon.parseTag(tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String active_friends = mParnterInfo.getActive_friends();
            String joined_groups = mParnterInfo.getJoined_groups();

            try {
                mActiveFriends = JsonCommon.parseActiveFriend(active_friends);
                mJoinedGroups = JsonCommon.parseJoinedGroups(joined_groups);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends uid and token as a UTF-8 JSON body to /user/info, and baseInfoHandler draws the
     * result. The progress dialog shown here is closed by that handler.
     */
    private void loadNetData() {
        showProgressDialog();
        JSONObject js = new JSONObject();
        StringEntity entity = null;
        try {
            js.put("uid", uid);
            js.put("token", jxToken);
            entity = new StringEntity(js.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "伙伴名片 参入参数 : uid = " + uid);
        AsyncHttpUtilClient.post(this, "/user/info", entity, "application/json", baseInfoHandler);
    }

    /**
     * last_info holds a JSON object. An empty string or "[]" means no post, and then this section
     * is left untouched.
     */
    private void resetLastInfoView() {
        String last_info = mParnterInfo.getLast_info();
        Gson gson = new Gson();
        Type type = new TypeToken<HistoryInfoContent>() {
        }.getType();
        if (!TextUtils.isEmpty(last_info) && !last_info.equals("[]")) {
            HistoryInfoContent content = gson.fromJson(last_info, type);
            mTv_issue_info_txt.setText(StringUtils.nullStrToEmpty(content.getTxt()));
            List<HistoryInfoContent.ImgEntity> imgEntityList = content.getImg();
            // Only the first image's origin URL is shown. With no images, the image view is hidden
            // and the text alone remains.
            if (imgEntityList != null && imgEntityList.size() > 0) {
                HistoryInfoContent.ImgEntity imgEntity = imgEntityList.get(0);
                mImageLoader.displayImage(imgEntity.getOrigin(), mIv_issue_info_img, options);
            } else {
                mIv_issue_info_img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one colored TextView label to the flow layout and skips empty or null text. The margins
     * and padding are raw pixel values, not dp.
     */
    private void addLabel(FlowLayout fl, String mt) {
        if (!TextUtils.isEmpty(mt)) {
            TextView tag = new TextView(this);
            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mp.setMargins(10, 5, 0, 5);
            tag.setText(mt);
            tag.setPadding(5, 2, 5, 2);
            tag.setTextColor(getResources().getColor(R.color.base_color_white));
            tag.setBackgroundColor(getResources().getColor(RandomUtils.getRandom(mLabelColors)));
            fl.addView(tag, mp);
        }

    }

    /**
     * Opens an action sheet with two items, unfollow and blacklist, that closes when the user
     * touches outside it.
     */
    private void showMoreOption() {
        new ActionSheetDialog(this).builder().addSheetItem("取消关注",
                ActionSheetDialog.SheetItemColor.Blue, cancelFocusListener).addSheetItem("加入黑名单",
                ActionSheetDialog.SheetItemColor.Blue, add2BlackListener).setCanceledOnTouchOutside(true).show();
    }

    ActionSheetDialog.OnSheetItemClickListener cancelFocusListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            cancelFocus();
        }
    };

    ActionSheetDialog.OnSheetItemClickListener add2BlackListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            showToastShort(PartnerInfoActivity.this, "加入黑名单");
        }
    };


    /**
     * Posts uid and token to /user/cancel. On errno 0 the whole card is reloaded and a DELETE
     * FocusOrCancelPartnerEvent for this uid is posted on EventBus for any subscribers.
     */
    private void cancelFocus() {
        StringEntity entity = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("token", jxToken);
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpUtilClient.post(this, "/user/cancel", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int errno = response.optInt("errno", -100);
                LogUtil.i(TAG, "取消关注 返回数据 : " + response.toString());
                if (errno == 0) {
                    loadNetData();
                    EventBus.getDefault().post(new FocusOrCancelPartnerEvent(uid, FocusOrCancelPartnerEvent.TypeOperate.DELETE));
                } else {
                    showToastLong(PartnerInfoActivity.this, response.optString("error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            }
        });

    }



    @Override
    public void onClick(View v) {
        // The dislike, like and message cases need the loaded card and do nothing while it is
        // null. Follow and the group list only need uid.
        switch (v.getId()) {
            case R.id.dcb_cai:
                if (mParnterInfo != null) {
                    downPartner();
                }
                break;

            case R.id.dcb_zan:
                if (mParnterInfo != null) {
                    upPartner();
                }
                break;
            case R.id.dcb_sendmsg:
                if (mParnterInfo != null) {
                    sendMsgToPartner();
                }
                break;
            case R.id.dcb_addpartner:
                addPartner();
                break;
            case R.id.rl_joined_group:
                Intent i = new Intent(this, ParnterGourpsActivity.class);
                i.putExtra("uid", uid);
                i.putExtra("username", username);
                startAct(i);
                ActivityUtils.addAct(this);
                break;
            case R.id.rl_issue_info:
                // The card has not loaded yet.
                if (mParnterInfo == null) { // 名片还未载入
                    break;
                }
                Intent ii = new Intent(this, HistoryInfoActivity.class);
                ii.putExtra("uid", mParnterInfo.getUid());
                ii.putExtra("username", mParnterInfo.getUsername());
                ii.putExtra("portrait", mParnterInfo.getPortrait());
                startAct(ii);
                break;
        }

    }

    // 顶，踩
    private void downPartner() {
        // A dislike toggles: if one already exists it is removed with act -1. Otherwise it is
        // added, and an existing like is removed in a second request. For example, with
        // is_digged_up 1 and is_digged_down 0, a tap sends ("down", 1) and then ("up", -1).
        if (mParnterInfo.getIs_digged_down() == 1) { // 已经踩过
            upOrDown("down", -1);
        } else { //还没有踩过
            upOrDown("down", 1);
            if (mParnterInfo.getIs_digged_up() == 1) { // 已经顶过
                upOrDown("up", -1);
            }
        }
    }

    // 顶，踩
    private void upPartner() {
        // Mirrors downPartner with the roles swapped, so at most one of like or dislike stays
        // active.
        if (mParnterInfo.getIs_digged_up() == 1) { // 已经顶过
            upOrDown("up", -1);
        } else { //还没有顶过
            upOrDown("up", 1);
            if (mParnterInfo.getIs_digged_down() == 1) { // 已经踩过
                upOrDown("down", -1);
            }
        }
    }


    /**
     * type is "up" or "down", and act is 1 to add or -1 to remove. When two requests are sent,
     * each response overwrites all four vote fields, so the screen shows whichever response
     * arrives last.
     */
    private void upOrDown(final String type, int act) {
        StringEntity entity = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
            jsonObject.put("act", act);
            jsonObject.put("token", jxToken);
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "顶踩用户 传入参数 : uid = " + uid + ", type = " + type + ", act = " + act);
        AsyncHttpUtilClient.post(this, "/user/digg", entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int errno = response.optInt("errno", -100);
                LogUtil.i(TAG, "顶踩用户 返回数据 : " + response.toString());
                if (errno == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // Missing fields default to 0. The new values update only the in-memory card
                    // and the vote buttons, not the DAO cache.
                    int is_digged_down = data.optInt("is_digged_down", 0);
                    int is_digged_up = data.optInt("is_digged_up", 0);
                    int num_down = data.optInt("num_down", 0);
                    int num_up = data.optInt("num_up", 0);
                    mParnterInfo.setIs_digged_down(is_digged_down);
                    mParnterInfo.setIs_digged_up(is_digged_up);
                    mParnterInfo.setNum_down(num_down);
                    mParnterInfo.setNum_up(num_up);
                    resetZanOrCaiView();
                } else {
                    showToastLong(PartnerInfoActivity.this, response.optString("error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            }
        });
    }


    /**
     * Posts uid and token to /user/focus. On errno 0 the card is reloaded and an ADD
     * FocusOrCancelPartnerEvent is posted on EventBus.
     */
    private void addPartner() {
        showProgressDialog();
        JSONObject js = new JSONObject();
        StringEntity entity = null;
        try {
            js.put("uid", uid);
            js.put("token", jxToken);
            entity = new StringEntity(js.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.s(TAG, "关注用户 传入参数 ： uid = " + uid);
        AsyncHttpUtilClient.post(this, "/user/focus", entity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // This dialog is closed first because loadNetData opens its own.
                dismissProgressDialog();
                super.onSuccess(statusCode, headers, response);
                final int errno = response.optInt("errno", -100);
                LogUtil.i(TAG, "关注用户 返回数据 : " + response.toString());
                if (errno == 0) {
                    loadNetData();
                    EventBus.getDefault().post(new FocusOrCancelPartnerEvent(uid, FocusOrCancelPartnerEvent.TypeOperate.ADD));
                }
                // The "error" text is shown whether or not errno is 0, so on success it shows
                // whatever message the server puts in that field.
                showToastLong(PartnerInfoActivity.this, response.optString("error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
                LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both of these failure variants forward to the JSONArray variant, so the dialog
                // is dismissed on every failure path.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
        });
    }

    private void add2Black() {

    }


    /**
     * Opens a RongIM private chat titled with the partner's name, then finishes this activity with
     * an animation. Nothing happens if the uid is empty.
     */
    private void sendMsgToPartner() {
        if (mParnterInfo != null && !TextUtils.isEmpty(mParnterInfo.getUid())) {
            RongIM.getInstance().startPrivateChat(this, mParnterInfo.getUid(), mParnterInfo.getUsername());
            finishWithAnim(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still open from a pending request when the activity is
        // destroyed.
        dismissProgressDialog();
    }
}
