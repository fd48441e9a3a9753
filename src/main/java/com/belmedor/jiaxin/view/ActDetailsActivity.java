/*
 * Shows one activity's details and its signed-up members, and lets the user join it, chat in it or
 * quit it. Loading is a chain: getNetData posts the activity id and stored token, and its handler
 * fills mActDetail and then, whatever the errno, asks for members, whose handler draws up to six
 * avatars. Joining first joins the Rong IM group whose id is the activity id and then posts the
 * join to the server. Quitting posts the quit first, then leaves that group and removes its
 * conversation. Both broadcast a JoinOrQuitActEvent over EventBus and reload details, so resetView
 * can switch the button between join and chat.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.ActDetail;
import com.belmedor.jiaxin.bean.ActMembersResult;
import com.belmedor.jiaxin.bean.event.JoinOrQuitActEvent;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailsActivity extends BaseActivity {

    private static final String TAG = ActDetailsActivity.class.getSimpleName();
    private AppTitleBar mAtb;
    private TextView mTvName;
    private TextView mTvNo;
    private TextView mTvTime;
    private TextView mTvLoc;
    private TextView mTvOrganize;
    private LinearLayout mLlImgs;
    private TextView mTvDescribe;
    private Button mBtnJoinact;
    /**
     * Activity id from the launching intent's "aid" extra, 0 when absent; it is sent with the
     * detail, member and join requests and forwarded to the member list screen.
     */
    private int aid;
    /**
     * Login token read once from preferences under "jx_token" and included in every request body
     * built here.
     */
    private String token;

    /**
     * Latest parsed member list; each members response replaces it.
     */
    private ActMembersResult mActMembersResult;
    /**
     * Stays null until a detail response with errno 0 arrives; chat, join and the member drawing
     * all check it before use.
     */
    private ActDetail mActDetail;
    private ImageLoader imageLoader;
    /**
     * Shared settings with loading, empty and failed placeholders plus memory and disk caching;
     * used for the header icon and every member avatar.
     */
    private DisplayImageOptions options;
    private ImageView mIvDeafultImg;
    private LinearLayout mLlMembers;
    private TextView mTvPersonsHint;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAction();
    }

    private void initView() {
        setContentView(R.layout.activity_act_details);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mIvDeafultImg = (ImageView) findViewById(R.id.iv_deafult_img);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNo = (TextView) findViewById(R.id.tv_no);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvLoc = (TextView) findViewById(R.id.tv_loc);
        mTvOrganize = (TextView) findViewById(R.id.tv_organize);
        mTvPersonsHint = (TextView) findViewById(R.id.tv_persons_hint);
        mLlImgs = (LinearLayout) findViewById(R.id.ll_imgs);
        mTvDescribe = (TextView) findViewById(R.id.tv_describe);
        mBtnJoinact = (Button) findViewById(R.id.btn_joinact);
        mLlMembers = (LinearLayout) findViewById(R.id.ll_members);
        mAtb.setLeftBtn("活动");
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        aid = getIntent().getIntExtra("aid", 0);
        token = PreferencesUtils.getString(ActDetailsActivity.this, "jx_token");
        // Starts the detail-then-members request chain, so aid and token must already be assigned
        // by the lines above.
        getNetData();
    }

    // 头像 item点击监听
    private void initAction() {
        // Tapping the avatar row opens the full member list with only aid passed, so that screen's
        // gid falls back to 0 and it loads activity members.
        mLlImgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActDetailsActivity.this, ActOrGroupMembersActivity.class);
                intent.putExtra("aid", aid);
                startAct(intent);
            }
        });
    }

    /**
     * Copies the parsed details into the views and picks the button's role from is_joined; it runs
     * on every successful detail reload, so the same button moves between join and chat after a
     * join or quit.
     */
    private void resetView() {
        mAtb.setTitle(mActDetail.getTitle());
        // With the shared options, a missing or failing icon URL shows the failed placeholder.
        imageLoader.displayImage(mActDetail.getIcon(), mIvDeafultImg, options);
        mTvName.setText(mActDetail.getTitle());
        mTvNo.setText("编号 " + mActDetail.getAid());
        mTvTime.setText(mActDetail.getDuration());
        mTvLoc.setText(mActDetail.getPlace());
        mTvOrganize.setText(mActDetail.getCreator());
        mTvDescribe.setText(mActDetail.getDesc());

        // Only 0 and 1 are handled; any other value leaves the button text, its listener and the
        // right-hand button as they were.
        if (mActDetail.getIs_joined() == 0) {//当前活动未加入
            mBtnJoinact.setText("加入活动");
            mBtnJoinact.setOnClickListener(joinActListener);
            // The more menu holds only the quit entry, so it is hidden while the user has not
            // joined.
            mAtb.setRightImgBtnInVis(View.GONE);
        } else if (mActDetail.getIs_joined() == 1) {//当前活动已加入
            mBtnJoinact.setText("进入聊天");
            mBtnJoinact.setOnClickListener(chatListener);
            // The more button is set up only in this branch, after mActDetail is filled, which is
            // what exitAct relies on when it reads the id from mActDetail.
            mAtb.setRightImgBtn(moreListener, R.drawable.icon_more);
        }
    }

    /**
     * Posts {aid, token} as a JSON body to /activity/detail with the progress dialog showing, and
     * getActDetailResponseHandler receives the result; it is also called again after a join and
     * after a quit to refresh the screen.
     */
    public void getNetData() {
        StringEntity entry = null;
        JSONObject object = new JSONObject();
        try {
            object.put("aid", aid);
            object.put("token", token);
            entry = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        LogUtil.d(TAG, "活动详情 上传参数" + object.toString());
        AsyncHttpUtilClient.post(ActDetailsActivity.this, "/activity/detail", entry, "application/json",
                getActDetailResponseHandler);
    }

    /**
     * 获取活动详情 请求回调
     */
    JsonHttpResponseHandler getActDetailResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A body with no errno reads as -100 and is handled like any server error, so only an
            // explicit 0 counts as success.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "活动详情 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONObject data = response.optJSONObject("data");
                // Gson maps the data object onto ActDetail through the reflected type from the
                // TypeToken.
                Type type = new TypeToken<ActDetail>() {
                }.getType();
                Gson g = new Gson();
                mActDetail = g.fromJson(data.toString(), type);
                resetView();
            } else {
                showToastLong(ActDetailsActivity.this, response.optString("error"));
            }
            // This call also runs on error bodies, so members are still requested; their handler
            // then draws nothing while mActDetail is still null.
            getActMembers();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            // A failed detail request ends the chain here: the dialog closes and no member request
            // follows.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // The JSONObject and raw-string failure forms pass on to the JSONArray overload, so
            // all three end the same way.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * 获取活动成员
     */
    private void getActMembers() {
        StringEntity entry = null;
        JSONObject object = new JSONObject();
        try {
            object.put("aid", aid);
            object.put("token", token);
            entry = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog is shown again for this request and is closed by the members handler, which
        // ends the load chain.
        showProgressDialog();
        AsyncHttpUtilClient.post(ActDetailsActivity.this, "/activity/members", entry, "application/json",
                getActMembersResponseHandler);
    }

    /**
     * 获取活动成员 请求回调
     */
    JsonHttpResponseHandler getActMembersResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "获取群组成员 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONObject data = response.optJSONObject("data");
                Gson gson = new Gson();
                mActMembersResult = gson.fromJson(data.toString(), ActMembersResult.class);
                if (mActMembersResult != null && mActDetail != null) {// 活动详情未取到时不画成员
                    resetMembersView();
                }
            } else {
                showToastLong(ActDetailsActivity.this, response.optString("error"));
            }
            // Closes the chain's dialog whether or not the body carried an error.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * 根据返回数据重设头像列表
     */
    private void resetMembersView() {
        List<ActMembersResult.UsersEntity> users = mActMembersResult.getUsers();
        // The hint counts all returned users, for example 9, even though at most six avatars are
        // drawn below.
        mTvPersonsHint.setText(users.size() + "人已报名, 活动人数上限为" + mActDetail.getMax_user());
        // Clearing first stops a reload, such as the one after a join, from stacking a second set
        // of avatars.
        mLlImgs.removeAllViews();
        if (users.size() > 0) {
            // Caps the row at six: 9 users draw 6 avatars and 4 users draw 4.
            int count = users.size() > 6 ? 6 : users.size();
            for (int i = 0; i < count; i++) {
                RoundImageView riv = new RoundImageView(ActDetailsActivity.this);
                int marginT, marginB, marginL;
                marginT = 10;
                marginB = 10;
                marginL = 5;
                // Each avatar is a square one seventh of the screen width after subtracting 75 +
                // 25, so a width of 1080 gives (1080 - 100) / 7 = 140 with integer division.
                final int width = ((ScreenUtils.getScreenWidth(ActDetailsActivity.this) - 75 - 25) / 7);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // Adds 5 on the left to space the avatars, 10 above and below, and nothing on the
                // right.
                params.setMargins(marginL, marginT, 0, marginB);
                riv.setAdjustViewBounds(true);
                riv.setType(1);
                riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                riv.setMaxHeight(width);
                riv.setMaxWidth(width);
                riv.setPadding(2, 3, 2, 3);
                imageLoader.displayImage(users.get(i).getPortrait(), riv, options);
                mLlImgs.addView(riv, params);
            }
        }
    }

    /**
     * 聊天按钮点击
     */
    View.OnClickListener chatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chat();
        }
    };

    /**
     * 聊天
     */
    private void chat() {
        // The group id is the activity id as a string, the same id joinAct joins, so this opens
        // that activity's group conversation; nothing happens before details load.
        if (mActDetail != null) {
            RongIM.getInstance().startGroupChat(ActDetailsActivity.this, "" + mActDetail.getAid(), mActDetail.getTitle());
        }
    }

    /**
     * 加入活动按钮点击
     */
    View.OnClickListener joinActListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            joinAct();
        }
    };

    /**
     * 加入群组
     **/
    private void joinAct() {
        if (mActDetail != null) {
            // This dialog stays up across both steps and is closed by onError or at the end of
            // joinActResponseHandler.
            showProgressDialog();
            // The IM group is joined before the server hears of it; if the IM join fails, no join
            // request is sent and only the error code is logged.
            RongIM.getInstance().getRongIMClient().joinGroup("" + mActDetail.getAid(), mActDetail.getTitle(), new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    StringEntity entry = null;
                    JSONObject object = new JSONObject();
                    try {
                        // The join endpoint takes the id under activity_id, while the detail,
                        // member and quit requests use the aid key.
                        object.put("activity_id", aid);
                        object.put("token", token);
                        entry = new StringEntity(object.toString(), "UTF-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d(TAG, "加入活动 上传参数" + object.toString());
                    AsyncHttpUtilClient.post(ActDetailsActivity.this, "/activity/join", entry, "application/json",
                            joinActResponseHandler);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    dismissProgressDialog();
                    LogUtil.e(TAG, "加入群组 RC错误码 " + errorCode);
                }
            });
        }
    }

    /**
     * 加入 请求回调
     */
    JsonHttpResponseHandler joinActResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "加入活动 返回数据 : " + response.toString());
            if (errno == 0) {
                // Reloading details lets resetView switch the button to chat and show the more
                // menu once the server reports is_joined as 1.
                getNetData();
                // Stores the activity's title and icon in Rong IM's group info cache under the
                // same group id that was joined.
                RongIM.getInstance().refreshGroupInfoCache(new Group("" + mActDetail.getAid(), mActDetail.getTitle(), Uri.parse(mActDetail.getIcon())));
                // Tells subscribers on EventBus that an activity was joined.
                EventBus.getDefault().post(new JoinOrQuitActEvent(JoinOrQuitActEvent.ACTION.JOIN));

            } else {
                showToastLong(ActDetailsActivity.this, response.optString("error"));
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
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };


    /**
     * 右上角更多按钮点击
     */
    View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens an action sheet whose only entry starts the quit flow, with no further
            // confirmation.
            new ActionSheetDialog(ActDetailsActivity.this).builder()
                    .addSheetItem("退出活动", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    exitAct();
                                }
                            })
                    .show();
        }
    };

    /**
     * 退出活动
     */
    private void exitAct() {
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            // Reads the id from mActDetail rather than the intent's aid; this method is reached
            // only through the more button.
            object.put("aid", mActDetail.getAid());
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Leaving the IM group happens only after the server accepts this quit.
        AsyncHttpUtilClient.post(ActDetailsActivity.this, "/activity/quit", entity, "application/json",
                exitActResponseHandler);
    }

    /**
     * 退出活动 请求回调
     */
    JsonHttpResponseHandler exitActResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "退出活动 返回数据 : " + response.toString());
            if (errno == 0) {
                // Reloads details at once; a second reload follows if removing the conversation
                // succeeds.
                getNetData();
                // 加入时也加入了聊天群组, 退出时一并退出
                RongIMClient.getInstance().quitGroup("" + mActDetail.getAid(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtil.e(TAG, "退出群组 RC错误码 " + errorCode);
                    }
                });
                // Drops the local group conversation; only its success shows the toast, posts the
                // QUIT event and reloads again, while quitGroup errors are only logged and removal
                // errors are ignored.
                RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, "" + mActDetail.getAid(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        showToastShort(ActDetailsActivity.this, "已退出当前群组");
                        EventBus.getDefault().post(new JoinOrQuitActEvent(JoinOrQuitActEvent.ACTION.QUIT));
                        getNetData();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            } else {
                showToastLong(ActDetailsActivity.this, response.optString("error"));
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing if the screen goes away while a request is in
        // flight.
        dismissProgressDialog();
    }
}
