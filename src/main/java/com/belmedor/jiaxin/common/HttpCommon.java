/*
 * Builds JSON request bodies and posts them to the server through AsyncHttpUtilClient, then stores
 * the contact-list results in local DAOs. login is static and hands its reply to the caller's
 * handler. The three load methods read the token (and, for groups, the uid) from preferences. They
 * also read the current location from JXApplication and add it as a coord array ordered longitude
 * then latitude. Each load method posts to its own endpoint and pairs with one handler field. That
 * handler accepts only errno 0, converts each JSON entry with Gson and saves it through
 * addOrUpData; groups and partners are saved on a new thread. The load methods cast mContext to
 * LoadDataService, so they require that kind of context.
 */
package com.belmedor.jiaxin.common;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.bean.AddressAct;
import com.belmedor.jiaxin.bean.AddressGroup;
import com.belmedor.jiaxin.bean.AddressPartner;
import com.belmedor.jiaxin.db.AddressActDao;
import com.belmedor.jiaxin.db.AddressGroupDao;
import com.belmedor.jiaxin.db.AddressPartnerDao;
import com.belmedor.jiaxin.service.LoadDataService;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  网络请求类
 */
public class HttpCommon {

    private static final String TAG = HttpCommon.class.getSimpleName();


    /**
     * Shared by the load methods, for preferences and the application cast, and by the handlers,
     * for DAO lookups.
     */
    private Context mContext;

    public HttpCommon(Context context) {
        mContext = context;
    }

    /**
     * 用户登录
     */
    public static void login(Context context , JsonHttpResponseHandler responseHandler, String phone , String password) {
        // Nothing is sent if either argument is null; otherwise the body is a JSON object with
        // phone and password fields.
        if (phone != null && password != null) {
            JSONObject object = new JSONObject();
            // If building the JSON or the UTF-8 entity throws, the exception is only printed and
            // the post still goes out with a null entity.
            StringEntity entity = null;
            try {
                object.put("phone", phone);
                object.put("password", password);
                entity = new StringEntity(object.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only the phone number is logged; the password is not.
            LogUtil.d("HttpCommon_login", "上传参数 : phone=" + phone);
            // The request runs asynchronously, and its reply goes to the caller's handler, not to
            // one of the handlers in this class.
            AsyncHttpUtilClient.post(context, "/user/login", entity, "application/json", responseHandler);
        }
    }

    /**
     * 通讯录__筛选活动 加载 地址通讯录活动数据
     */
    public void loadAddressActData() {
        LogUtil.i(TAG, "___________________loadAddressActData");
        String token = PreferencesUtils.getString(mContext, "jx_token");
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            // mContext must be a LoadDataService; a ClassCastException is not caught by the two
            // catch clauses below.
            JXApplication app = (JXApplication) ((LoadDataService)mContext).getApplication();
            AMapLocation location = app.getLocation();
            // With no fix yet, coord is left out entirely. With a fix at longitude 116.4 and
            // latitude 39.9, coord is [116.4, 39.9], longitude first.
            if (location != null){
                JSONArray coord = new JSONArray().put(location.getLongitude()).put(location.getLatitude());
                object.put("coord" , coord );
            }
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply is parsed and stored by loadActsHandler.
        AsyncHttpUtilClient.post(mContext, "/activity/my", entity, "application/json", loadActsHandler);
    }

    /**
     * 通讯录__群组 加载 地址通讯录群组数据
     */
    public void loadAddressGroupData() {
        LogUtil.i(TAG, "____________________loadAddressGroupData");
        // Unlike the other two loaders, the group request also sends the stored uid.
        String uid = PreferencesUtils.getString(mContext, "jx_uid");
        String token = PreferencesUtils.getString(mContext, "jx_token");
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            LogUtil.d(TAG, "uid : " + uid);
            JXApplication app = (JXApplication) ((LoadDataService)mContext).getApplication();
            AMapLocation location = app.getLocation();
            object.put("uid" , uid);
            if (location != null){
                JSONArray coord = new JSONArray().put(location.getLongitude()).put(location.getLatitude());
                object.put("coord" , coord );
            }
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // optJSONArray returns null when coord was not added, so the log then shows coord=null.
        LogUtil.i(TAG, "获取用户群组 传入参数 : uid=" + uid + ", coord=" + object.optJSONArray("coord"));
        AsyncHttpUtilClient.post(mContext, "/user/groups", entity, "application/json", groupsHandler);
    }

    /**
     * 通讯录__同伴 加载 地址通讯录同伴数据
     */
    public void loadAddressPartnerData() {
        // Same body shape as the activity request: an optional coord plus the token.
        String token = PreferencesUtils.getString(mContext, "jx_token");
        StringEntity entity = null;
        JSONObject object = new JSONObject();
        try {
            JXApplication app = (JXApplication) ((LoadDataService)mContext).getApplication();
            AMapLocation location = app.getLocation();
            if (location != null){
                JSONArray coord = new JSONArray().put(location.getLongitude()).put(location.getLatitude());
                object.put("coord" , coord );
            }
            object.put("token", token);
            entity = new StringEntity(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "通讯录伙伴 传入参数 : coord=" + object.optJSONArray("coord"));
        // The reply is handled by loadPartnersHandler.
        AsyncHttpUtilClient.post(mContext, "/my/friends", entity, "application/json", loadPartnersHandler);
    }

    /**
     * 加载通讯录活动的网络请求返回值
     */
    JsonHttpResponseHandler loadActsHandler = new JsonHttpResponseHandler() {
        // errno defaults to -100 when the field is absent, so only an explicit 0 leads to storage.
        // Activities sit under data.activities and are saved on the callback thread.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "通讯录活动 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    // If activities is missing, getJSONArray throws JSONException; it is caught
                    // below, and nothing is stored.
                    JSONArray activities = response.optJSONObject("data").getJSONArray("activities");
                    AddressActDao actDao = AddressActDao.getInstance(mContext);
                    if (activities != null && activities.length() > 0) {
                        for (int i = 0; i < activities.length(); i++) {
                            JSONObject jsonObject = activities.getJSONObject(i);
                            Gson gson = new Gson();
                            AddressAct addressAct = gson.fromJson(jsonObject.toString(), AddressAct.class);
                            actDao.addOrUpData(addressAct);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the onFailure overload that receives a JSONArray error body is overridden, so other
        // failure overloads keep the base behavior.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "同步通讯录_活动数据 onFailure statusCode = " + statusCode + "\nthrowable : " + throwable );
        }
    };


    /**
     * 获取用户群组的网络请求回调
     */
    JsonHttpResponseHandler groupsHandler = new JsonHttpResponseHandler() {
        // Unlike the other two handlers, this one does not call super.onSuccess.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            int errno = response.optInt("errno", -100);
            response.optString("error");
            LogUtil.i(TAG, "获取用户群组 返回数据 : " + response.toString());
            if (errno == 0) {
                JSONArray data = null;
                try {
                    // Here data is a top-level array of groups. If it is absent, data stays null
                    // and the worker thread below stores nothing.
                    data = response.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable can capture only a final local, so the possibly
                // reassigned data is copied into a final variable.
                final JSONArray finalData = data;
                // Parsing and saving run on a new thread, off the response callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalData != null && finalData.length() > 0) {
                            for (int i = 0; i < finalData.length(); i++) {
                                Gson gson = new Gson();
                                AddressGroup userGroup = null;
                                try {
                                    userGroup = gson.fromJson(finalData.getJSONObject(i).toString(), AddressGroup.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AddressGroupDao.getInstance(mContext).addOrUpData(userGroup);
                            }
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Logs only the status code and throwable; no retry is made.
            LogUtil.i(TAG, "错误码 : " + statusCode + "\nthrowable : " + throwable );
        }
    };


    /**
     * 加载通讯录伙伴的网络请求回调
     */
    JsonHttpResponseHandler loadPartnersHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "通讯录伙伴 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    // The partner list sits in the users array of the first element of the data
                    // array.
                    JSONArray ja = response.getJSONArray("data");
                    // An empty data array ends the callback without starting the worker thread.
                    if (ja == null || ja.length() == 0) {
                        return;
                    }
                    // Only element 0 is read; any further elements in data are ignored.
                    final JSONObject jsonObject = ja.getJSONObject(0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AddressPartnerDao partnerDao = AddressPartnerDao.getInstance(mContext);
                            JSONArray ja = jsonObject.optJSONArray("users");
                            List<AddressPartner> addressPartners = new ArrayList<AddressPartner>();
                            if (ja != null && ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    try {
                                        Gson gson = new Gson();
                                        AddressPartner partner = gson.fromJson(ja.getJSONObject(i).toString(),AddressPartner.class);
                                        // Null Gson results are skipped, so they are neither saved
                                        // nor added to the list.
                                        if (partner != null) {
                                            partnerDao.addOrUpData(partner);
                                            addressPartners.add(partner);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Logs the failure only; no data is changed.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
        }
    };

}
