/*
 * Shows the detail page of one posted item and lets the user digg it or comment on it. The item
 * arrives as one of three parcelable extras (PartnerCirEntry, historyInfo or BusinessCirEntry).
 * init builds the views, reads the extras and posts the item id to /info/detail.
 * infoDetailsHandler parses the reply into historyInfoDetail on a worker thread and sends
 * MODE_LOAD_NET_DATA to mHandler, which runs resetView on the main thread to fill the header,
 * tags, text, images, comments and digg avatars. The popup opened from btn_operate starts diggInfo
 * or focuses the comment box; diggHandler and sendCommentHandler then change mDigg_users or
 * mComments in place and redraw only that part, so both rely on historyInfoDetail being loaded
 * first.
 */
package com.belmedor.jiaxin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.CommentListViewAdapter;
import com.belmedor.jiaxin.bean.BusinessCirEntry;
import com.belmedor.jiaxin.bean.HistoryInfo;
import com.belmedor.jiaxin.bean.HistoryInfoContent;
import com.belmedor.jiaxin.bean.HistoryInfoDetail;
import com.belmedor.jiaxin.bean.MatchTag;
import com.belmedor.jiaxin.bean.PartnerCirEntry;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.RandomUtils;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.FixedHeightListView;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description    : 伴聊圈详情页
 */
public class PartnerCirDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PartnerCirDetailsActivity.class.getSimpleName();
    private AppTitleBar mAtb;//标题栏
    private RoundImageView mRivHead;
    private TextView mTvName;
    private TextView mTvCredit;
    private TextView mTvTime;
    private TextView mTvDistance;
    private TextView mTvIssueTime;
    private TextView mTvIssuePraisenum;
    private TextView mTvIssueCommentsNum;
    private TextView mTvMsgContent;
    private FlowLayout mFlLabel;
    private LinearLayout mLlImgContent1;
    private LinearLayout mLlImgContent2;
    private Button mBtnOperate;
    private LinearLayout mLlZan;
    private LinearLayout mLlZanContent1;
    private LinearLayout mLlZanContent2;
    private LinearLayout mLlComment;
    private TextView mTvSpreadNum;
    private FixedHeightListView mLvComment;
    /**
     * Popup content, inflated once in initView; its close, digg and comment rows are wired to this
     * activity in initAction.
     */
    private View popView;
    private PopupWindow mPop;
    private ImageView mIvPopClose;
    private LinearLayout mLlPopZan;
    private LinearLayout mLlPopComment;
    private EditText mEtComent;
    private Button mBtnSend;


    private ImageLoader mImageLoader;
    private DisplayImageOptions options;//图片加载配置
    //网络获取的数据实体
    private PartnerCirEntry partnerCirEntry;
    private BusinessCirEntry businessCirEntry;
    private HistoryInfo historyInfo;
    /**
     * Written on the worker thread started by infoDetailsHandler and null until then; resetView
     * and diggInfo do nothing while it is null.
     */
    private HistoryInfoDetail historyInfoDetail;

    /**
     * Read from preferences under "jx_token" and sent in every request body.
     */
    private String token; //token
    /**
     * Author uid, sent as reuid with each comment; for historyInfo it comes from the "uid" string
     * extra rather than from the entry.
     */
    private String uid; //人员id
    private String username; //人员名
    /**
     * JSON object string whose txt and img fields resetView parses into contentText and
     * contentImgList; tags holds a JSON array string.
     */
    private String content; //信息内容
    private String tags; //信息标签
    /**
     * Set only by resetView from content; if content fails to parse it keeps its previous value,
     * null at first, and is shown as empty text.
     */
    private String contentText; //信息内容 - txt
    private List<HistoryInfoContent.ImgEntity> contentImgList; //信息内容 - img
    private List<MatchTag> matchTagList; //信息标签
    /**
     * The same list object that historyInfoDetail holds; sendCommentHandler appends to it and
     * initComment rebuilds the adapter from it.
     */
    private List<HistoryInfoDetail.CommentsEntity> mComments; //评论列表
    private CommentListViewAdapter mCommentsAdapter;//评论适配器
    /**
     * The same list object as historyInfoDetail's digg users; diggHandler adds or removes the
     * current user's entry and initZan redraws from it.
     */
    private List<HistoryInfoDetail.DiggUsersEntity> mDigg_users; //点赞列表
    /**
     * Holds the text from sendComment until sendCommentHandler copies it into the new comment
     * entity and clears it.
     */
    private String comment; //评论内容

    /**
     * Shown as text in the fourteenth digg slot by initZan; it is a fixed number, not derived from
     * mDigg_users.
     */
    private int arrayCount = 6;//假定多出的点赞人数

    /**
     * Message what sent from the detail worker thread to mHandler so that resetView runs on the
     * main thread.
     */
    public static final int MODE_LOAD_NET_DATA = 30011;//数据改变模式

    /**
     * Order matters: views must exist before initData starts a request whose reply writes to them,
     * and initAction needs the popup views made in initView.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_partner_cir_details);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mRivHead = (RoundImageView) findViewById(R.id.riv_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvCredit = (TextView) findViewById(R.id.tv_credit);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvIssueTime = (TextView) findViewById(R.id.tv_issue_time);
        mTvIssuePraisenum = (TextView) findViewById(R.id.tv_issue_praisenum);
        mTvIssueCommentsNum = (TextView) findViewById(R.id.tv_issue_commentsNum);
        mTvMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mFlLabel = (FlowLayout) findViewById(R.id.fl_tags_content);
        mLlImgContent1 = (LinearLayout) findViewById(R.id.ll_img_content1);
        mLlImgContent2 = (LinearLayout) findViewById(R.id.ll_img_content2);
        mBtnOperate = (Button) findViewById(R.id.btn_operate);
        mLlZan = (LinearLayout) findViewById(R.id.ll_zan);
        mLlZanContent1 = (LinearLayout) findViewById(R.id.ll_zan_content1);
        mLlZanContent2 = (LinearLayout) findViewById(R.id.ll_zan_content2);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comments);
        mTvSpreadNum = (TextView) findViewById(R.id.tv_spread_num);
        mLvComment = (FixedHeightListView) findViewById(R.id.lv_comment);
        //初始化pop
        popView = LayoutInflater.from(this).inflate(R.layout.pop_item_list, null);
        mPop = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow closes on an outside touch or back press only
        // if it has a background drawable; a fully transparent one adds that without drawing
        // anything.
        mPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPop.setAnimationStyle(R.style.pop_show_style);
        mIvPopClose = (ImageView) popView.findViewById(R.id.iv_pop_close);
        mLlPopZan = (LinearLayout) popView.findViewById(R.id.ll_pop_zan);
        mLlPopComment = (LinearLayout) popView.findViewById(R.id.ll_pop_comment);
        //初始化评论布局
        mEtComent = (EditText) findViewById(R.id.et_conment);
        mBtnSend = (Button) findViewById(R.id.btn_send);

        mAtb.setLeftBtn("").setTitle("信息详情");
    }

    /**
     * The three extras are checked in a fixed order. Each one present starts a request and
     * overwrites uid, username, content and tags, so with several extras the business entry's
     * values win for these fields.
     */
    private void initData() {
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        token = PreferencesUtils.getString(this, "jx_token");

        partnerCirEntry = getIntent().getParcelableExtra("PartnerCirEntry");
        if (partnerCirEntry != null) {
            handleNetData(partnerCirEntry.getId());

            uid = partnerCirEntry.getUid();
            username = partnerCirEntry.getUsername();
            content = partnerCirEntry.getContent();
            tags = partnerCirEntry.getTags();
        }

        historyInfo = getIntent().getParcelableExtra("historyInfo");
        if (historyInfo != null) {
            handleNetData(historyInfo.getId());

            // For this source the author uid and name come from separate string extras, not from
            // the entry.
            uid = getIntent().getStringExtra("uid");
            username = getIntent().getStringExtra("username");
            content = historyInfo.getContent();
            tags = historyInfo.getTags();
        }

        businessCirEntry = getIntent().getParcelableExtra("BusinessCirEntry");
        if (businessCirEntry != null) {
            handleNetData(businessCirEntry.getId());

            uid = businessCirEntry.getUid();
            username = businessCirEntry.getUsername();
            content = businessCirEntry.getContent();
            tags = businessCirEntry.getTags();
        }
    }

    /**
     * Posts {"id": infoId, "token": token} as a UTF-8 JSON body, with the reply going to
     * infoDetailsHandler. If building the body throws, entity stays null and the post is still
     * made. The progress dialog shown here is dismissed in the handler's success or failure
     * callbacks.
     */
    private void handleNetData(int infoId) {
        showProgressDialog();
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            object.put("id", infoId);
            object.put("token", token);
            entity = new StringEntity(object.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "获取发布信息详情 传入参数 id=" + infoId);
        AsyncHttpUtilClient.post(this,
                "/info/detail", entity, "application/json", infoDetailsHandler);
    }

    /**
     * 更新界面
     */
    private void resetView() {
        // Runs only once the detail exists. The intent entry supplies the header values, and the
        // detail supplies the spread count, comments and digg users.
        if (historyInfoDetail != null) {

            if (partnerCirEntry != null) {
                mImageLoader.displayImage(partnerCirEntry.getPortrait(), mRivHead, options);
                mTvName.setText(StringUtils.nullStrToEmpty(partnerCirEntry.getUsername()));
                mTvCredit.setText("" + partnerCirEntry.getCredits());
                mTvDistance.setText(StringUtils.nullStrToEmpty(partnerCirEntry.getDistance()));
                mTvTime.setText(StringUtils.nullStrToEmpty(partnerCirEntry.getCreate_time()));
                mTvIssuePraisenum.setText(partnerCirEntry.getDigg_num() + "赞");
                mTvIssueCommentsNum.setText(partnerCirEntry.getComment_num() + "评论");
                mTvIssueTime.setText(partnerCirEntry.getCreate_time());
            }

            if (historyInfo != null) {
                // The author's portrait, name and credits come from the local SelfDao record found
                // by uid. With no record, the name and portrait passed in the intent are shown.
                Self self = SelfDao.getInstance(this).findByUid(uid);
                // With no local record the credit view is left as it was.
                if (self != null) {
                    mImageLoader.displayImage(self.getPortrait(), mRivHead, options);
                    mTvName.setText(StringUtils.nullStrToEmpty(self.getUsername()));
                    mTvCredit.setText("" + self.getCredits());
                } else {
                    mImageLoader.displayImage(getIntent().getStringExtra("portrait"), mRivHead, options);
                    mTvName.setText(StringUtils.nullStrToEmpty(username));
                }
                mTvDistance.setText(StringUtils.nullStrToEmpty(historyInfo.getDistance()));
                mTvTime.setText(StringUtils.nullStrToEmpty(historyInfo.getCreate_time()));
                mTvIssuePraisenum.setText(historyInfo.getDigg_num() + "赞");
                mTvIssueCommentsNum.setText(historyInfo.getComment_num() + "评论");
                mTvIssueTime.setText(historyInfo.getCreate_time());
            }

            if (businessCirEntry != null) {
                mImageLoader.displayImage(businessCirEntry.getPortrait(), mRivHead, options);
                mTvName.setText(StringUtils.nullStrToEmpty(businessCirEntry.getUsername()));
                mTvCredit.setText("" + businessCirEntry.getCredits());
                mTvDistance.setText(StringUtils.nullStrToEmpty(businessCirEntry.getDistance()));
                mTvTime.setText(StringUtils.nullStrToEmpty(businessCirEntry.getCreate_time()));
                mTvIssuePraisenum.setText(businessCirEntry.getDigg_num() + "赞");
                mTvIssueCommentsNum.setText(businessCirEntry.getComment_num() + "评论");
                mTvIssueTime.setText(businessCirEntry.getCreate_time());
            }

            mTvSpreadNum.setText("" + historyInfoDetail.getSpread_times());

            try {
                // Old labels are removed only when tags is non-empty, so a redraw replaces the
                // label set instead of appending to it.
                if (!TextUtils.isEmpty(tags)) {
                    mFlLabel.removeAllViews();
                    JSONArray tagJA = new JSONArray(tags);
                    List<MatchTag> matchTags = MatchTag.parse(tagJA);
                    if (matchTags != null && matchTags.size() > 0) {
                        for (int i = 0; i < matchTags.size(); i++) {
                            addLabel(mFlLabel, matchTags.get(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Gson maps the content object to HistoryInfoContent: txt becomes the message text
                // and img the picture list.
                JSONObject contentJO = new JSONObject(content);
                if (contentJO != null || contentJO.length() > 0) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<HistoryInfoContent>(){}.getType();
                    HistoryInfoContent content = gson.fromJson(contentJO.toString(), type);
                    if (content != null) {
                        contentText = StringUtils.nullStrToEmpty(content.getTxt());
                        contentImgList = content.getImg();
                    }
                }

                // If tags is not a JSON array this throws, and the catch ends the block;
                // contentText and contentImgList have already been set by then.
                JSONArray tagJA = new JSONArray(tags);
                matchTagList = MatchTag.parse(tagJA);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mTvMsgContent.setText(StringUtils.nullStrToEmpty(contentText));
            initImgs(contentImgList);

            // Both lists are taken by reference, so later in-place edits by the reply handlers
            // also change historyInfoDetail.
            mComments = historyInfoDetail.getComments();
            mDigg_users = historyInfoDetail.getDigg_users();

            initComment();
            initZan();
        }
    }

    /**
     * Clears both rows first so a redraw does not stack images. The first three images go in row
     * one and all the rest in row two; five images give three and two. imgsList collects every
     * origin URL so a tap can open the viewer on the full list.
     */
    private void initImgs(List<HistoryInfoContent.ImgEntity> imgEntityList) {
        mLlImgContent1.removeAllViews();
        mLlImgContent2.removeAllViews();

        if (imgEntityList == null || imgEntityList.size() == 0) {
            return;
        }

        final ArrayList<String> imgsList = new ArrayList<>();
        for (int i = 0; i < imgEntityList.size(); i++) {
            imgsList.add(imgEntityList.get(i).getOrigin());
        }

        for (int i = 0; i < imgEntityList.size(); i++) {
            if (i < 3) {
                addImg(mLlImgContent1, i, imgsList);
            } else {
                addImg(mLlImgContent2, i, imgsList);
            }
        }
    }

    /**
     * Adds one square cell whose click opens ImgDetailsActivity with the whole img_path list and
     * this image's index; position is final so the listener keeps it.
     */
    private void addImg(LinearLayout ll, final int position, final ArrayList<String> imgsList) {
        LinearLayout.LayoutParams lp;
        int marginL = 5;
        int marginT = 10;
        int marginR = 0;
        int marginB = 10;
        // Cell side in px is (screen width − 130) / 4 with integer division; a 1080 px wide screen
        // gives (1080 − 105 − 25) / 4 = 950 / 4 = 237.
        int width = (ScreenUtils.getScreenWidth(this) - 35 * 3 - 25) / 4;
        ImageView img;

            lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(marginL, marginT, marginR, marginB);
            img = getImg(width, position, imgsList);
            img.setTag(position);
            ll.addView(img, lp);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PartnerCirDetailsActivity.this, ImgDetailsActivity.class);
                    intent.putStringArrayListExtra("img_path", imgsList);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
    }



    /**
     * Creates a center-cropped ImageView capped at width on both sides and starts an async load of
     * the URL at postion, using the loading and failure placeholders and the memory and disk
     * caches set in options.
     */
    private ImageView getImg(int width, int postion, ArrayList<String> imgsList) {
        ImageView img;
        img = new ImageView(PartnerCirDetailsActivity.this);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setMaxHeight(width);
        img.setMaxWidth(width);

        ImageLoader.getInstance().displayImage(imgsList.get(postion), img, options);
        return img;
    }

    /**
     * An empty or null list returns before setting an adapter, so the list view keeps any adapter
     * set earlier; otherwise each call wraps mComments in a new adapter.
     */
    private void initComment() {
        if (mComments == null || mComments.size() == 0) {
            return;
        }
        mCommentsAdapter = new CommentListViewAdapter(this, mComments);
        mLvComment.setAdapter(mCommentsAdapter);
    }

    /**
     * Clears both rows and hides the digg section when there are no users. Avatars 0–6 fill row
     * one and 7–12 fill row two. At index 13 a text cell showing arrayCount is added instead of an
     * avatar, and users after that add nothing; 20 users give 7 + 6 avatars plus the text cell.
     */
    private void initZan() {
        mLlZanContent1.removeAllViews();
        mLlZanContent2.removeAllViews();

        LogUtil.e(TAG, "点赞人数 : " + (mDigg_users == null ? 0 : mDigg_users.size()));
        if (mDigg_users == null || mDigg_users.size() == 0) {
            mLlZan.setVisibility(View.GONE);
            return;
        }
        mLlZan.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp;
        int marginL = 5;
        int marginT = 10;
        int marginR = 5;
        int marginB = 10;
        // Cell side in px is (screen width − 175) / 7; a 1080 px wide screen gives 905 / 7 = 129.
        int width = (ScreenUtils.getScreenWidth(this) - 35 * 3 - 35 - 35) / 7;
        RoundImageView riv;
        for (int i = 0; i < mDigg_users.size(); i++) {

            lp = new LinearLayout.LayoutParams(width, width);
            lp.setMargins(marginL, marginT, marginR, marginB);

            riv = new RoundImageView(this);
            riv.setAdjustViewBounds(true);
            riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            riv.setMaxHeight(width);
            riv.setMaxWidth(width);
            riv.setPadding(5, 3, 5, 3);
            riv.setBorderRadius(10);
            riv.setType(RoundImageView.TYPE_ROUND);
            // The load starts for every index, including 13 and later, whose avatar views are
            // never added.
            mImageLoader.displayImage(mDigg_users.get(i).getPortrait(), riv, options);
            if ( i < 7 ) {
                mLlZanContent1.addView(riv, lp);
            } else if (i < 13) {
                mLlZanContent2.addView(riv, lp);
            }

            if (i == 13) {
                TextView textView = new TextView(this);
                textView.setText("" + arrayCount);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.dark_grey));
                textView.setTextSize(13);
                textView.setBackgroundResource(R.drawable.img_bg_userhead);
                mLlZanContent2.addView(textView, lp);
            }
        }
    }

    /**
     * Seven color resources; addLabel picks one through RandomUtils.getRandom for each label, so
     * label colors can change on every redraw.
     */
    int[] mLabelColors = {R.color.label_company, R.color.label_post,
            R.color.label_label1, R.color.label_label2,
            R.color.label_label3, R.color.label_label4,
            R.color.label_label5};

    /**
     * 增加tag
     *
     * @param fl   容器
     * @param mt   tag
     */
    private void addLabel(FlowLayout fl, MatchTag mt) {
        // Builds one label with white text on a background color taken from mLabelColors, with px
        // margins of 10 on the left and 5 above and below, and appends it to the flow layout.
        TextView tag = new TextView(this);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 0, 5);

        tag.setText(mt.getTag());
        tag.setPadding(5, 2, 5, 2);
        tag.setTextColor(getResources().getColor(R.color.base_color_white));
        tag.setBackgroundColor(getResources().getColor(RandomUtils.getRandom(mLabelColors)));

        fl.addView(tag, params);
    }

    /**
     * 初始化交互
     */
    private void initAction() {
        // The popup rows share this listener, so onClick switches on ids from both the activity
        // layout and the popup layout.
        mBtnOperate.setOnClickListener(this);
        mIvPopClose.setOnClickListener(this);
        mLlPopZan.setOnClickListener(this);
        mLlPopComment.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

    }

    //显示下拉栏
    public void showPop(View parent) {
        // location receives the anchor's left and top on screen; an anchor at (900, 300) that is
        // 120 px wide puts the popup at (780, 300).
        final int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0] - parent.getWidth();
        int y = location[1];
        Log.d(TAG, "x = " + x + " y " + y);

        // Gravity.NO_GRAVITY makes x and y raw screen coordinates. Here x puts the popup's
        // left edge one anchor-width to the left of the anchor, with its top level with the
        // anchor's top.
        mPop.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);

        // Focus and outside-touch are set after the popup is shown, and update() applies them to
        // the window that is already showing.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.update();
        if (mPop.isShowing()) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_operate:
                showPop(v);
                break;
            case R.id.btn_send://发送
                sendComment();
                break;
            case R.id.ll_pop_zan://点赞
                // The request is only sent here; the new digg state and avatars arrive later in
                // diggHandler.
                diggInfo();
                mPop.dismiss();
                break;
            case R.id.ll_pop_comment://评论
                //将键盘显示在输入框
                mEtComent.setFocusable(true);
                mEtComent.requestFocus();
                InputMethodManager imm = (InputMethodManager) mEtComent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED with toggleSoftInput shows the keyboard when it is hidden, and
                // because it toggles, it hides a keyboard that is already showing.
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                mPop.dismiss();
                break;
            case R.id.iv_pop_close://关闭pop
                mPop.dismiss();
                break;
        }
    }

    /**
     * 点赞/取消点赞
     */
    private void diggInfo() {
        // Until the detail is loaded it is not known whether to add or withdraw the digg.
        if (historyInfoDetail == null) {
            return;
        }
        // info_id comes from whichever entry is present; if several are present, each later put
        // overwrites the earlier one.
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            if (partnerCirEntry != null) {
                object.put("info_id", partnerCirEntry.getId());
            }
            if (historyInfo != null) {
                object.put("info_id", historyInfo.getId());
            }
            if (businessCirEntry != null) {
                object.put("info_id", businessCirEntry.getId());
            }
            // act is -1 to withdraw an existing digg and 1 to add one, read from the loaded
            // historyInfoDetail.
            object.put("act", (historyInfoDetail.getIs_digged() == 1) ? -1 : 1);
            object.put("token", token);
            entity = new StringEntity(object.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // opt returns null for missing keys, so this log line still works if building the body
        // failed.
        LogUtil.i(TAG, "点赞 传入参数 : info_id=" + object.opt("info_id") + " act=" + object.opt("act"));
        AsyncHttpUtilClient.post(this, "/info/digg", entity, "application/json", diggHandler);
    }

    /**
     * 评论
     */
    private void sendComment() {
        comment = mEtComent.getText().toString();
        // Empty input, or a detail not loaded yet (no comment list to add to), sends nothing and
        // leaves the keyboard as it is.
        if (TextUtils.isEmpty(comment) || mComments == null) {
            return;
        }
        // The box is cleared and the keyboard hidden before the request, so until the reply the
        // text lives only in comment.
        mEtComent.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtComent.getWindowToken(),0);

        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            if (partnerCirEntry != null) {
                object.put("info_id", partnerCirEntry.getId());
            }
            if (historyInfo != null) {
                object.put("info_id", historyInfo.getId());
            }
            if (businessCirEntry != null) {
                object.put("info_id", businessCirEntry.getId());
            }
            // reuid is the author's uid, so every comment sent from this page is addressed to the
            // post's author.
            object.put("reuid", uid);
            object.put("content", comment);
            object.put("token", token);
            entity = new StringEntity(object.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "评论信息 传入参数 : info_id=" + object.opt("info_id") + " reuid=" + uid);
        AsyncHttpUtilClient.post(this, "/info/comment/pub", entity, "application/json", sendCommentHandler);
    }

    /**
     * 获取发布信息详情 回调接口
     */
    JsonHttpResponseHandler infoDetailsHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
            // errno defaults to -100 when the key is absent, which counts as failure and shows
            // error as a long toast.
            int errno = response.optInt("errno", -100);
            String error = response.optString("error");
            LogUtil.i(TAG, "返回数据 : " + response.toString());

            if (errno == 0) {
                final JSONObject data = response.optJSONObject("data");
                // Gson parsing runs off the main thread, and views are touched only after mHandler
                // receives MODE_LOAD_NET_DATA on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HistoryInfoDetail>(){}.getType();
                        historyInfoDetail = gson.fromJson(data.toString(), type);

                        mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
                    }
                }).start();

            } else {
                showToastLong(PartnerCirDetailsActivity.this, error);
            }
            // Runs right after the worker starts, so the dialog closes before parsing ends; it
            // also runs on error replies.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            dismissProgressDialog();
            LogUtil.e(TAG, "statusCode : " + statusCode + "\nthrowable" + throwable);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Routes this failure shape to the JSONArray overload so the dialog is dismissed
            // whatever form the error body takes.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * 点赞 回调接口
     */
    JsonHttpResponseHandler diggHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "点赞 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    // The server's is_digged becomes the new state; a missing key gives 0 and
                    // takes the removal branch.
                    int is_digged = response.getJSONObject("data").optInt("is_digged", 0);
                    historyInfoDetail.setIs_digged(is_digged);

                    HistoryInfoDetail.DiggUsersEntity diggUser = new HistoryInfoDetail.DiggUsersEntity();
                    // The current user is found in SelfDao by the phone number stored under
                    // "user_phone_num"; that record's uid, portrait and name form the digg entry.
                    String phone = PreferencesUtils.getString(PartnerCirDetailsActivity.this, "user_phone_num");
                    Self self = SelfDao.getInstance(PartnerCirDetailsActivity.this).findByPhone(phone);
                    String uid = self.getUid();
                    diggUser.setUid(uid);
                    diggUser.setPortrait(self.getPortrait());
                    diggUser.setUsername(self.getUsername());
                    // A value of 1 appends the user's own entry; any other value removes entries
                    // with the user's uid before initZan redraws the avatars.
                    if (is_digged == 1) {
                        mDigg_users.add(diggUser);
                    } else {
                        for (int i = 0; i < mDigg_users.size(); i++) {
                            HistoryInfoDetail.DiggUsersEntity entity = mDigg_users.get(i);
                            if (entity.getUid().equals(uid)) {
                                mDigg_users.remove(entity);
                            }
                        }
                    }

                    initZan();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToastLong(PartnerCirDetailsActivity.this, response.optString("error"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
        }
    };

    /**
     * 评论 回调接口
     */
    JsonHttpResponseHandler sendCommentHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "评论信息 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // The new comment's id and time come from the reply, with 0 and an empty
                    // string when they are missing.
                    int id = data.optInt("id", 0);
                    String create_time = data.optString("create_time", "");

                    String phone = PreferencesUtils.getString(PartnerCirDetailsActivity.this, "user_phone_num");
                    Self self = SelfDao.getInstance(PartnerCirDetailsActivity.this).findByPhone(phone);
                    // The entry is built locally from the current user's record and the saved
                    // comment text, addressed to the author's uid and username, then appended to
                    // mComments and shown through initComment.
                    HistoryInfoDetail.CommentsEntity commentEntity = new HistoryInfoDetail.CommentsEntity();
                    commentEntity.setUsername(self.getUsername());
                    commentEntity.setPortrait(self.getPortrait());
                    commentEntity.setUid(self.getUid());
                    commentEntity.setContent(comment);
                    comment = "";
                    commentEntity.setLiteral_time(create_time);
                    commentEntity.setId(id);
                    commentEntity.setReuid(uid);
                    commentEntity.setReusername(username);
                    mComments.add(commentEntity);
                    initComment();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToastLong(PartnerCirDetailsActivity.this, response.optString("error"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the callback runs there;
     * returning false also passes the message on to Handler.handleMessage.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_LOAD_NET_DATA:
                    resetView();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog in case a request is still pending when the activity is
        // destroyed.
        dismissProgressDialog();
    }
}
