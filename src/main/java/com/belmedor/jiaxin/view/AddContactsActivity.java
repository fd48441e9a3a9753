/*
 * Lets the user see which phone contacts can be followed or invited, and then follow or invite
 * them. On start, a background thread reads the device contacts, retrying while none come back. It
 * then posts a message whose handler runs on the main thread and uploads every name and phone with
 * the saved token. The server's reply splits contacts into in-app and outside users. These are
 * flattened into mJxContactList with a header row before each group and shown through the adapter.
 * Adapter rows call back through AddOrInviteInter to follow a uid or invite a phone, and followed
 * uids go into mAddedUidArray so the adapter can re-render those rows.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.AddContactsListViewAdapter;
import com.belmedor.jiaxin.bean.Contact;
import com.belmedor.jiaxin.bean.JXContact;
import com.belmedor.jiaxin.bean.JudgeContactResult;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.ContactUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactsActivity extends BaseActivity {

    /**
     * Message code the loader thread sends once contact reading ends; the handler matches on it to
     * start the upload.
     */
    public static final int RESULT_GET_CONTACTS = 0x3E9;

    private static final String TAG = AddContactsActivity.class.getSimpleName();
    private AppTitleBar mAtb;
    private ListView mLvContact;
    private String mToken;
    private AddContactsListViewAdapter mAdapter;
    /**
     * Uids followed successfully on this screen; handed to the adapter with the row list so it can
     * draw those rows as already added. Entries are only ever appended.
     */
    private ArrayList<String> mAddedUidArray = new ArrayList<>();
    /**
     * Flattened list rows: header rows (type 2), in-app users (type 0, with uid and portrait) and
     * invitable contacts (type 1, name and phone only).
     */
    private List<JXContact> mJxContactList;
    /**
     * Written by the loader thread and read on the main thread in loadNetData, after the handler
     * message arrives.
     */
    private List<Contact> allContacts;

    @Override
    protected void init(Bundle savedInstanceState) {

        // The layout must be set before initView looks up views, and initView must run before
        // initData, whose later callbacks use mLvContact.
        setContentView(R.layout.activity_add_contacts);
        initView();
        initData();
    }

    private void initView() {

        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mLvContact = (ListView) findViewById(R.id.lv_contacts);

        mAtb.setRightBtn(mRtnClickListener, "完成")
                .setTitle("添加手机联系人");

    }

    private void initData() {

        // Session token sent in every request body below.
        mToken = PreferencesUtils.getString(this, "jx_token");

        mJxContactList = new ArrayList<>();

        // 读取手机联系人数据
        showProgressDialog();

        // Contact reading runs off the main thread, and the result is handed back through mHandler
        // rather than touching views here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each attempt that yields null or an empty list sleeps 200 ms, so five failed
                // attempts cost about one second before the loop gives up.
                for (int i = 0; i < 5; i++) { // 读取不到联系人时最多重试5次
                    allContacts = ContactUtils.getAllContacts(AddContactsActivity.this);
                    if (allContacts != null && allContacts.size() > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent whether or not contacts were found, so the upload step runs once the loop
                // ends.
                mHandler.sendEmptyMessage(RESULT_GET_CONTACTS);
            }
        }).start();
    }

    /**
     * Right title-bar button: opens MainActivity and closes this screen, whatever has been
     * followed.
     */
    View.OnClickListener mRtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAct(AddContactsActivity.this, MainActivity.class);
            finish();
        }
    };

    /**
     * Built while the activity is constructed, so handleMessage runs on the main thread, where
     * loadNetData can toast and set the adapter. Returning false lets Handler's own handleMessage
     * run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_GET_CONTACTS:

                    loadNetData();
                    break;
            }
            return false;
        }
    });

    //loadDataFromServer
    private void loadNetData() {

        // Body shape is {persons:[{phone,name},...], token}; for example, two contacts give a
        // two-element persons array.
        final JSONObject object = new JSONObject();
        StringEntity entity = null;
        try {

            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < allContacts.size(); i++) {

                JSONObject contact = new JSONObject();
                contact.put("phone", allContacts.get(i).getPhone());
                contact.put("name", allContacts.get(i).getName());
                jsonArray.put(contact);
            }

            object
                    .put("persons", jsonArray)
                    .put("token", mToken);


            // Encoded as UTF-8 explicitly so non-ASCII names reach the server intact.
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Asks the server which of the uploaded contacts already use the app and which can be
        // invited.
        AsyncHttpUtilClient.post(AddContactsActivity.this, "/user/reg/contact", entity,
                "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.d(TAG, "错误码 : " + statusCode);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The JSON-typed failure overloads funnel into the string overload, so one
                        // place logs the status and closes the dialog.
                        onFailure(statusCode, headers, (String) null, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        onFailure(statusCode, headers, (String) null, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A reply without errno reads as -100, so it takes the error branch and
                        // toasts the error text.
                        int errno = response.optInt("errno", -100);
                        String error = response.optString("error");
                        LogUtil.i(TAG, "判断联系人 返回数据 : " + response.toString());

                        if (errno == 0) {
                            JSONObject data = response.optJSONObject("data");

                            Gson gson = new Gson();
                            // The data object is mapped onto JudgeContactResult, which yields the
                            // in-app and outside lists.
                            JudgeContactResult judgeContactResult = gson.fromJson(data.toString(), JudgeContactResult.class);

                            if (judgeContactResult != null) {
                                List<JudgeContactResult.InAppUsersEntity> inAppUsers = judgeContactResult.getInAppUsers();
                                List<JudgeContactResult.OutAppUsersEntity> outAppUsers = judgeContactResult.getOutAppUsers();

                                // Rows must be built before resetView, which hands the finished
                                // list to a new adapter.
                                handleData(inAppUsers, outAppUsers);

                                resetView();
                                dismissProgressDialog();
                            }
                        } else {

                            showToastLong(AddContactsActivity.this, error);
                        }

                        // Closes the dialog on every success callback, including server-side
                        // errors.
                        dismissProgressDialog();
                    }
                });

    }

    private void resetView() {

        // Creates a fresh adapter over the shared row list and added-uid list; taps to add or
        // invite come back through the callback.
        mAdapter = new AddContactsListViewAdapter(this, mJxContactList, mAddedUidArray, new AddOrInviteInter() {
            @Override
            public void addUser(String uid) {
                addPartner(uid);
            }

            @Override
            public void inviteUser(String name, String phone) {
                invitePartner(name, phone);
            }
        });
        mLvContact.setAdapter(mAdapter);
    }

    /**
     * Sends only the contact's phone with the token; the name argument is not part of the request.
     */
    private void invitePartner(String name, String phone) {

        showProgressDialog();
        final JSONObject object = new JSONObject();
        StringEntity entity = null;
        try {
            object
                    .put("phone", phone)
                    .put("token", mToken);

            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.s(TAG, "邀请用户 传入参数 ： " + phone);

        AsyncHttpUtilClient.post(this, "/user/reg/invite", entity, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        dismissProgressDialog();

                        int errno = response.optInt("errno", -100);
                        LogUtil.i(TAG, "邀请用户 返回数据 : " + response.toString());

                        // A successful invite shows nothing; only a nonzero errno surfaces the
                        // server's error text.
                        if (errno == 0) {
                        } else {
                            showToastLong(AddContactsActivity.this, response.optString("error"));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        // The other two failure overloads forward here with a null body, so each
                        // failure closes the dialog and logs once.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissProgressDialog();
                        LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }
                });

    }

    /**
     * In-app users are appended first, then invitable ones, each group behind a count header. For
     * example, 3 in-app and 2 outside users give header, three type-0 rows, header, two type-1
     * rows: 7 rows. A null or empty group adds no header.
     */
    private void handleData(List<JudgeContactResult.InAppUsersEntity> inAppUsers, List<JudgeContactResult.OutAppUsersEntity> outAppUsers) {

        handleInAppUsers(inAppUsers);

        if (outAppUsers != null && outAppUsers.size() > 0) {
            // Inserting at the current size is the same as appending at the end.
            mJxContactList.add(mJxContactList.size(), new JXContact(outAppUsers.size() +"位好友可邀请", "", "", "", "", 2));

            for (int i = 0; i < outAppUsers.size(); i++) {

                JudgeContactResult.OutAppUsersEntity entity = outAppUsers.get(i);
                JXContact contact = new JXContact(entity.getName(), entity.getPhone(), "", "", "", 1);
                mJxContactList.add(contact);
            }

        }
    }

    private void handleInAppUsers(List<JudgeContactResult.InAppUsersEntity> inAppUsers) {

        if (inAppUsers != null && inAppUsers.size() > 0) {
            mJxContactList.add(new JXContact(inAppUsers.size() + "位好友可添加", "", "", "", "", 2));

            for (int i = 0; i < inAppUsers.size(); i++) {
                JudgeContactResult.InAppUsersEntity entity = inAppUsers.get(i);

                // In-app rows keep uid and portrait so the adapter can later follow the user by
                // uid.
                JXContact contact = new JXContact(entity.getName(), entity.getPhone(), entity.getUid(), entity.getPortrait(), "", 0);
                mJxContactList.add(contact);
            }

        }


    }

    /**
     * Follows one in-app user; uid is final because the success callback records it.
     */
    private void addPartner(final String uid) {

        showProgressDialog();
        final JSONObject object = new JSONObject();
        StringEntity entity = null;
        try {
            object
                    .put("uid", uid)
                    .put("token", mToken);

            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtil.s(TAG, "关注用户 传入参数 ： " + uid);

        AsyncHttpUtilClient.post(this, "/user/focus", entity, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        dismissProgressDialog();

                        super.onSuccess(statusCode, headers, response);

                        int errno = response.optInt("errno", -100);
                        LogUtil.i(TAG, "关注用户 返回数据 : " + response.toString());

                        if (errno == 0) {

                            // The uid is marked only after the server accepts. The adapter is then
                            // refreshed with both lists so that row shows as added.
                            mAddedUidArray.add(uid);

                            mAdapter.notifyDataChanged(mJxContactList, mAddedUidArray);

                        } else {
                            showToastLong(AddContactsActivity.this, response.optString("error"));
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissProgressDialog();
                        LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONArray) null);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it is not left attached to a destroyed window, for example
        // when the screen closes mid-request.
        dismissProgressDialog();
    }

    /**
     * Callback from adapter rows to this activity: addUser receives an in-app user's uid, and
     * inviteUser receives an outside contact's name and phone.
     */
    public interface AddOrInviteInter {

        void addUser(String uid);

        void inviteUser(String name, String phone);
    }

}
