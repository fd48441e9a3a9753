/*
 * Shows one group's card, and lets the user join it, leave it or open its group chat. On start the
 * group's id and token come from the launching intent and preferences. A background thread reads
 * the cached GroupInfo, then a main-thread Handler draws it and asks the server for fresh data,
 * which is cached and drawn again. Joining goes to the RongIM client first and then to the server.
 * Quitting goes to the server first and then to RongIM. Both refresh the card, update the cache
 * and post a JoinOrQuitGroupEvent on EventBus.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.ActiveFriend;
import com.belmedor.jiaxin.bean.GroupInfo;
import com.belmedor.jiaxin.bean.event.JoinOrQuitGroupEvent;
import com.belmedor.jiaxin.db.GroupInfoDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailsActivity extends BaseGroupDetailsActivity implements View.OnClickListener {
    /**
     * These are Message.what codes for mHandler. NET means the server refresh finished; LOC means
     * the cache read finished.
     */
    public final static int MODE_LOAD_NET_DATA = 1201;
    public final static int MODE_LOAD_LOC_DATA = 1202;
    private final static String TAG = GroupDetailsActivity.class.getSimpleName();
    /**
     * This decides what the bottom button does. It starts as ENTER_GROUP, but joinGroup does
     * nothing until mGroupInfo has loaded.
     */
    private Type_into mCurType = Type_into.ENTER_GROUP;
    private GroupInfo mGroupInfo; // 群组信息
    /**
     * Zero means the intent carried no "gid"; then nothing is loaded at all.
     */
    private int gid; // 跳转该页面传递的gid
    /**
     * This is sent with gid in every request body, for the info, join and quit calls.
     */
    private String token;  // 用户登录token

    private enum Type_into {
        ENTER_GROUP, // 加入群组
        SEND_MSG // 发送消息
    }

    @Override
    protected void init(Bundle inst) {
        setContentView(R.layout.activity_group_details);
        initView();
        initData();
        initAction();
    }

    private void initAction() {
        mDcb_addgroup.setOnClickListener(this);
        // Tapping the avatar strip opens the member list for the same gid.
        mFLUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailsActivity.this,ActOrGroupMembersActivity.class);
                intent.putExtra("gid", gid);
                startAct(intent);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        gid = getIntent().getIntExtra("gid", 0);
        String groupname = getIntent().getStringExtra("groupname");
        mAtb.setLeftBtn("").setTitle(groupname);
        token = PreferencesUtils.getString(this,"jx_token");
        // Both the cache read and the network call need a real gid and a login token. Without them
        // the screen keeps only the title from the intent.
        if (gid!=0 && !TextUtils.isEmpty(token)){
            loadLocData();
        }
    }

    /**
     * 加载本地群组数据
     */
    private void loadLocData() {
        // The DAO lookup runs off the main thread. Its result crosses back through mHandler, so
        // the views are only touched on the thread that created the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This may be null when the group was never cached; resetView then leaves the
                // views untouched.
                mGroupInfo = GroupInfoDao.getInstance(GroupDetailsActivity.this).findByGid(gid);
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }

    /**
     * 加载网络群组数据
     */
    private void loadNetData() {
        // The request body is the JSON {"gid":…, "token":…} in UTF-8. The join and quit requests
        // build the same body.
        JSONObject object = new JSONObject();
        StringEntity stringEntity = null;
        try {
            object.put("gid",gid);
            object.put("token",token);
            stringEntity = new StringEntity(object.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG,"群组名片 传入参数 : gid = "+gid);
        // The response arrives in jsonHttpResponseHandler. If the request fails, only the default
        // handling runs, so the screen keeps what the cache showed.
        AsyncHttpUtilClient.post(this,"/group/info",stringEntity,"application/json",jsonHttpResponseHandler);
    }

    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A missing "errno" reads as -100, so it counts as an error. In that case the server's
            // "error" text is shown instead.
            int errno = response.optInt("errno",-100);
            LogUtil.i(TAG ,"群组名片 返回数据 : " + response.toString());
            if(errno == 0){
                JSONObject jsonData = response.optJSONObject("data");
                if(jsonData != null){
                    try {
                        // This replaces the cached object with the server's copy. If "data" is
                        // absent, the previous mGroupInfo is the one written back and redrawn.
                        mGroupInfo = GroupInfo.parse(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Writing to the DAO keeps the next cache read, and other screens using
                // GroupInfoDao, in step with the server.
                GroupInfoDao.getInstance(GroupDetailsActivity.this).createOrUpdate(mGroupInfo);
                mHandler.sendEmptyMessage(MODE_LOAD_NET_DATA);
            }else{
                showToastLong(GroupDetailsActivity.this,response.optString("error"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }
    };

    /**
     * Each message ends in resetView. The cache pass runs first and also starts the network
     * request. The network pass clears the old avatars first. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MODE_LOAD_NET_DATA:
                    // resetView appends one avatar per member. Without clearing, the second pass
                    // would show every member twice.
                    mFLUsers.removeAllViews();
                    break;
                case MODE_LOAD_LOC_DATA:
                    // The network request only starts after the cached copy has been applied. The
                    // view therefore shows local data first, then server data.
                    loadNetData();
                    break;
            }
            resetView();
            return false;
        }
    });


    private void resetView() {
        // Nothing happens until some GroupInfo exists, either from the cache or from the server.
        if(mGroupInfo != null){
            // 1:是，0:否，是否已加入该群
            int is_joined = mGroupInfo.getIs_joined();
            // Only 0 and 1 are handled. Any other value leaves mCurType, the button text and the
            // title-bar button as they were.
            if(is_joined == 0){
                mCurType = Type_into.ENTER_GROUP;
                mDcb_addgroup.setText("加入群组");
                mAtb.setRightImgBtnInVis(View.GONE);
            } else if(is_joined == 1){
                mCurType = Type_into.SEND_MSG;
                mDcb_addgroup.setText("发送群组消息");
                mAtb.setRightImgBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreOperation();
                    }
                },R.drawable.icon_more);
            }
            // 群号
            mTv_groupno.setText("" + mGroupInfo.getGid());
            // 群成员数
            mGroup_member.setText("" + mGroupInfo.getUser_num());
            // 群组等级
            switch (mGroupInfo.getLevel()){
                // Levels 1, 2 and 3 map to capacity labels; any other level leaves the old text.
                case 1:
                    mTv_level.setText("200人群组");
                    break;
                case 2:
                    mTv_level.setText("500人群组");
                    break;
                case 3:
                    mTv_level.setText("1000人群组");
                    break;
            }
            // 获取群成员的头像add到mFLUsers中
            try {
                // getUsers holds a JSON array string of members. Each element becomes one avatar
                // through addRIV. A parse error stops adding at the failing element.
                JSONArray jsonArray = new JSONArray(mGroupInfo.getUsers());
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ActiveFriend activeFriend = ActiveFriend.parse(jsonArray.getJSONObject(i));
                        addRIV(activeFriend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 群公告
            mTv_group_leaveword.setText(mGroupInfo.getAnnouncement());
            // 地址 + | + 距离
            mTvLoc.setText(mGroupInfo.getLocation().trim() + " | " + mGroupInfo.getDistance());
            // 创建人
            try {
                // getAdmin holds a JSON object string for the creator; their portrait and username
                // fill the owner row.
                JSONObject jsonObject = new JSONObject(mGroupInfo.getAdmin());
                ActiveFriend activeFriend = ActiveFriend.parse(jsonObject);
                mImageLoader.displayImage(activeFriend.getPortrait(),mRiv_owner,options);
                mTv_owner.setText(activeFriend.getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 群简介
            mTv_gounp_introduce.setText(mGroupInfo.getDesc());
            // 创建日期
            mTv_create_date.setText(mGroupInfo.getCreate_time());
        }
    }

    /**
     * This is reached only from the title-bar "more" button, which resetView installs just for
     * members (is_joined == 1).
     */
    private void showMoreOperation() {
        // 退出群组
        new ActionSheetDialog(this).builder()
                .addSheetItem("退出群组", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Quits on the server; once it confirms, the IM group is left too.
                                exitGroup();
                            }
                        }).show();
    }

    /**
     * 退出群组
     */
    private void exitGroup() {
        JSONObject object = new JSONObject();
        StringEntity stringEntity = null;
        try {
            object.put("gid",gid);
            object.put("token",token);
            stringEntity = new StringEntity(object.toString(),"UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This quits on the server. The IM group is left only after a success reply (errno 0).
        AsyncHttpUtilClient.post(this, "/group/quit", stringEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int errno = response.optInt("errno",-100);
                dismissProgressDialog();
                LogUtil.i(TAG,"退出群组 返回数据 : "+response.toString());
                if(errno == 0){
                    // 与加入时一样, 也退出 IM 群组, 不再收到群消息
                    RongIM.getInstance().getRongIMClient().quitGroup(mGroupInfo.getGid() + "",
                            new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    LogUtil.e(TAG, "退出群组 RC错误码 " + errorCode);
                                }
                            });
                    //更新本地群信息
                    loadNetData();
                    // The cached copy is marked as left right away, while the refresh started just
                    // above is still running. When that refresh returns, it replaces mGroupInfo
                    // and redraws the button.
                    mGroupInfo.setIs_joined(0);
                    GroupInfoDao.getInstance(GroupDetailsActivity.this).createOrUpdate(mGroupInfo);
                    EventBus.getDefault().post(new JoinOrQuitGroupEvent(JoinOrQuitGroupEvent.ACTION.QUIT));
                }
                // This runs for any errno. On success the toast shows whatever "error" text the
                // server sends, or an empty string.
                showToastLong(GroupDetailsActivity.this,response.optString("error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e(TAG,"onFailure statusCode = "+statusCode+"\nthrowable : "+throwable);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                LogUtil.e(TAG,"onFailure statusCode = "+statusCode+"\nthrowable : "+throwable+"\nresponseString," +
                        responseString);
            }
        });
    }

    /**
     * 加载圆角用户头像
     * @param activeFriend
     */
    private void addRIV(ActiveFriend activeFriend) {
        RoundImageView imageView = new RoundImageView(this);
        // MarginLayoutParams takes raw pixels, so each avatar is a fixed 100×100 px. There are 10
        // px before each one and 5 px above and below.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(100, 100);
        layoutParams.setMargins(10, 5, 0, 5);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(5, 3, 5, 3);
        imageView.setBorderRadius(10);
        imageView.setType(1);
        mImageLoader.displayImage(activeFriend.getPortrait(), imageView, options);
        mFLUsers.addView(imageView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Only the join or message button is routed here; the avatar strip has its own listener.
        switch (v.getId()) {
            case R.id.dcb_addgroup:
                if (mCurType == Type_into.ENTER_GROUP) {
                    joinGroup();
                } else if (mCurType == Type_into.SEND_MSG) {
                    sendMsg();
                }
                break;
        }
    }

    /**
     * 发送群消息
     */
    private void sendMsg() {
        if (mGroupInfo != null) {
            // The numeric gid is turned into a string to serve as the RongIM target id. The group
            // name becomes the chat title.
            RongIM.getInstance().startGroupChat(this, "" + mGroupInfo.getGid(), mGroupInfo.getName());
        }
    }

    /**
     * 加入该群组
     */
    private void joinGroup() {
        if (mGroupInfo != null) {
            showProgressDialog();
            // The IM join comes first. The server is told only from its onSuccess, and an IM error
            // ends the flow after hiding the progress dialog.
            RongIM.getInstance().getRongIMClient().joinGroup(mGroupInfo.getGid() + "", mGroupInfo.getName(),
                    new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // 通知服务端，客户端加入群组以后，服务端更新群组信息
                            joinGroupOfServer();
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
     * 加入群组
     */
    private void joinGroupOfServer() {
        StringEntity stringEntity = null;
        JSONObject object = new JSONObject();
        try {
            object.put("gid", gid);
            object.put("token", token);
            stringEntity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG,"加入群组 上传参数 gid = "+gid);
        AsyncHttpUtilClient.post(this, "/group/join", stringEntity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int errno = response.optInt("errno",-100);
                dismissProgressDialog();
                LogUtil.i(TAG,"加入群组 返回数据 : "+response.toString());
                if(errno == 0){
                    //更新本地群信息
                    loadNetData();
                    // As with quitting, the cache is marked as joined at once. The refresh started
                    // just above brings the full server state later, including the new member
                    // list.
                    mGroupInfo.setIs_joined(1);
                    GroupInfoDao.getInstance(GroupDetailsActivity.this).createOrUpdate(mGroupInfo);
                    EventBus.getDefault().post(new JoinOrQuitGroupEvent(JoinOrQuitGroupEvent.ACTION.JOIN));
                }
                showToastLong(GroupDetailsActivity.this,response.optString("error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.e(TAG,"onFailure statusCode = "+statusCode+"\nthrowable : "+throwable);
                dismissProgressDialog();
            }

            // A failure whose body parses as a JSON object is passed to the JSONArray overload
            // with null. That way it is logged and the dialog is dismissed in the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissProgressDialog();
                LogUtil.e(TAG,"onFailure statusCode = "+statusCode+"\nthrowable : "+throwable+"\nresponseString," +
                        responseString);
            }
        });
    }
}
