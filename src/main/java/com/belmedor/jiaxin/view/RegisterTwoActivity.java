/*
 * Collects the third registration step (region, industry, company name and job post), registers
 * the user, fetches an RC token and connects with it, then moves to the recommend screen. Region
 * comes from the first AMap network fix or from LocationOfRegisterActivity, and industry from
 * IndustryOfRegisterActivity. The picker results arrive through onActivityResult into the shared
 * province, city, ind_parent and ind fields. The title bar's next button validates the fields and
 * posts to /user/reg/step3. Success stores Self and queues a message that mHandler turns into
 * getRCToken, and that call's success queues the message that runs connectRc.
 */
package com.belmedor.jiaxin.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two picker rows and as the AMap listener; only the
 * AMapLocation overload of onLocationChanged does any work.
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * One set of widgets per included row (location, industry, company, post). Each row is found
     * inside its own include, because all four includes reuse the same child IDs.
     */
    private EditText                mComLmb_center_ed, mPostLmb_center_ed, mLocLmb_center_ed, mIndLmb_center_ed;
    private View                    mComLmb_btm_view, mPostLmb_btm_view, mLocLmb_btm_view, mIndLmb_btm_view;
    private RelativeLayout          mLocLmn_content, mIndLmn_content, mComLmn_content, mPostLmn_content;
    private ImageView               mComLmb_left_img, mComLmb_right_img, mPostLmb_left_img, mPostLmb_right_img, mLocLmb_left_img, mLocLmb_right_img,
                                            mIndLmb_left_img, mIndLmb_right_img;
    private TextView                mComLmb_right_text, mComLmb_left_text, mPostLmb_right_text, mPostLmb_left_text, mLocLmb_left_text, mLocLmb_right_text,
                                            mIndLmb_right_text, mIndLmb_left_text;

    /**
     * Each code is both the tag set on its row view, which onClick switches on, and the request
     * code matched in onActivityResult.
     */
    public static final int         REQUEST_CODE_LOC = 1001 ,REQUEST_CODE_IND = 1002;                                                                                                                                                                                                                                      // 请求码
    /**
     * SELECT_LOC carries the chosen city and SELECT_LOC_PROVINCE the province in the location
     * picker's result intent.
     */
    public static final String      SELECT_LOC       = "select_loc", SELECT_LOC_PROVINCE = "select_loc_province";                                                                                                                                                                                                                  // 返回数据的键
    /**
     * SELECT_IND_PARENT fills ind_parent, which is only checked for emptiness; SELECT_IND fills
     * ind, the value actually sent to the server.
     */
    public static final String      SELECT_IND_PARENT= "select_ind_parent" ,SELECT_IND = "select_ind";                                                                                                                                                                                                            
    /**
     * Set by the first non-null fix; the 12-second timeout in initData checks it to decide whether
     * to stop locating.
     */
    private AMapLocation                   aMapLocation;
    /**
     * Written by both the location callback and onActivityResult, so whichever writes last wins;
     * all four must be non-empty before registering.
     */
    private String                  province, city, ind_parent, ind;
    /**
     * Drives the chain one message at a time: RESULT_REGISTER_SUCCEED leads to getRCToken, and
     * GET_RCTOKEN_SUCCEED leads to connectRc. It is built with the activity on the main thread, so
     * the callbacks it runs are on the main thread.
     */
    Handler                         mHandler         = new Handler(new Handler.Callback() {
                                                         @Override
                                                         public boolean handleMessage(Message msg) {
                                                             switch (msg.what) {
                                                             case RESULT_REGISTER_SUCCEED:
                                                                 getRCToken();
                                                                 break;
                                                             case GET_RCTOKEN_SUCCEED:
                                                                 connectRc();
                                                                 break;

                                                             default:
                                                                 break;
                                                             }
                                                             // Returning false lets the Handler also run its own
                                                             // handleMessage, which does nothing since the
                                                             // Handler is not subclassed.
                                                             return false;
                                                         }
                                                     });
    private static final String     TAG              = RegisterTwoActivity.class.getSimpleName();
    /**
     * Message codes for mHandler; they are compile-time constants, so they can serve as the case
     * labels in its callback.
     */
    public static final int         RESULT_REGISTER_SUCCEED    = 101 , GET_RCTOKEN_SUCCEED    = 103;
    /**
     * Set to null by stopLocation, so repeated stop calls skip the removeUpdates and destroy
     * calls.
     */
    private LocationManagerProxy            aMapLocManager = null;
    /**
     * Filled from each fix but only used in the log line.
     */
    private Double geoLat;
    private Double geoLng;
    /**
     * Parsed from the step-3 response; getRCToken does nothing while it is null.
     */
    private Self self;
    /**
     * Token returned by /im/token, kept for connectRc.
     */
    private String rcToken;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registers this activity with ActivityUtils; connectRc later calls
        // ActivityUtils.killAllAct after starting the recommend screen.
        ActivityUtils.addAct(this);
        // initView must run first, because initData's location callback writes to
        // mLocLmb_right_text and initAction needs the row views.
        initView();
        initData();
        initAction();
    }

    private void initData() {
        aMapLocManager = LocationManagerProxy.getInstance(this);
        // 网络定位，每2秒或移动10米更新一次
        aMapLocManager.requestLocationData(
                "lbs", 2000, 10, this);
        
        // 12秒内未定位成功则停止定位
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // A fix that arrived in time has already stopped locating in onLocationChanged, so
                // this stop runs only when no fix came within 12 seconds.
                if(aMapLocation == null){
                    stopLocation();
                }
            }
        }, 12000);
    }

    private void initAction() {
        // Only the two picker rows get click listeners; the company and post rows are typed into
        // directly.
        mLocLmn_content.setOnClickListener(this);
        mIndLmn_content.setOnClickListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_register_two);
        View mViewLoc = findViewById(R.id.include_loc);
        View mViewInd = findViewById(R.id.include_industry);
        View mViewCom = findViewById(R.id.include_company_name);
        View mViewPost = findViewById(R.id.include_post);
        // Looked up within the include root rather than the activity, since a plain findViewById
        // would return the first row's view for every row.
        mLocLmn_content = (RelativeLayout) mViewLoc.findViewById(R.id.lmn_content);
        mLocLmb_left_img = (ImageView) mViewLoc.findViewById(R.id.lmb_left_img);
        mLocLmb_left_text = (TextView) mViewLoc.findViewById(R.id.lmb_left_text);
        mLocLmb_right_text = (TextView) mViewLoc.findViewById(R.id.lmb_right_text);
        mLocLmb_right_img = (ImageView) mViewLoc.findViewById(R.id.lmb_right_img);
        mLocLmb_btm_view = mViewLoc.findViewById(R.id.lmb_btm_view);

        mIndLmn_content = (RelativeLayout) mViewInd.findViewById(R.id.lmn_content);
        mIndLmb_left_img = (ImageView) mViewInd.findViewById(R.id.lmb_left_img);
        mIndLmb_left_text = (TextView) mViewInd.findViewById(R.id.lmb_left_text);
        mIndLmb_right_text = (TextView) mViewInd.findViewById(R.id.lmb_right_text);
        mIndLmb_right_img = (ImageView) mViewInd.findViewById(R.id.lmb_right_img);
        mIndLmb_btm_view = mViewInd.findViewById(R.id.lmb_btm_view);

        mComLmn_content = (RelativeLayout) mViewCom.findViewById(R.id.lmn_content);
        mComLmb_left_img = (ImageView) mViewCom.findViewById(R.id.lmb_left_img);
        mComLmb_left_text = (TextView) mViewCom.findViewById(R.id.lmb_left_text);
        mComLmb_right_text = (TextView) mViewCom.findViewById(R.id.lmb_right_text);
        mComLmb_right_img = (ImageView) mViewCom.findViewById(R.id.lmb_right_img);
        mComLmb_btm_view = mViewCom.findViewById(R.id.lmb_btm_view);

        mPostLmn_content = (RelativeLayout) mViewPost.findViewById(R.id.lmn_content);
        mPostLmb_left_img = (ImageView) mViewPost.findViewById(R.id.lmb_left_img);
        mPostLmb_left_text = (TextView) mViewPost.findViewById(R.id.lmb_left_text);
        mPostLmb_right_text = (TextView) mViewPost.findViewById(R.id.lmb_right_text);
        mPostLmb_right_img = (ImageView) mViewPost.findViewById(R.id.lmb_right_img);
        mPostLmb_btm_view = mViewPost.findViewById(R.id.lmb_btm_view);

        mLocLmb_center_ed = (EditText) mViewLoc.findViewById(R.id.lmb_center_ed);
        mIndLmb_center_ed = (EditText) mViewInd.findViewById(R.id.lmb_center_ed);
        mComLmb_center_ed = (EditText) mViewCom.findViewById(R.id.lmb_center_ed);
        mPostLmb_center_ed = (EditText) mViewPost.findViewById(R.id.lmb_center_ed);

        // The location and industry rows show their right image and display their chosen value in
        // lmb_right_text.
        mLocLmb_left_img.setImageResource(R.drawable.icon_loc);
        mLocLmb_left_text.setText(getString(R.string.location));
        mLocLmb_right_img.setVisibility(View.VISIBLE);

        mIndLmb_left_img.setImageResource(R.drawable.icon_ind);
        mIndLmb_left_text.setText(getString(R.string.industry));
        mIndLmb_right_img.setVisibility(View.VISIBLE);

        mComLmb_left_img.setImageResource(R.drawable.icon_com);
        mComLmb_left_text.setText(getString(R.string.company_name));
        // The company and post rows swap the right text for an editable center field, read when
        // the next button is pressed.
        mComLmb_center_ed.setVisibility(View.VISIBLE);
        mComLmb_right_text.setVisibility(View.GONE);

        mPostLmb_left_img.setImageResource(R.drawable.icon_post);
        mPostLmb_left_text.setText(getString(R.string.post));
        mPostLmb_center_ed.setVisibility(View.VISIBLE);
        mPostLmb_right_text.setVisibility(View.GONE);
        // INVISIBLE, not GONE, so the post row's bottom view keeps its space while hidden.
        mPostLmb_btm_view.setVisibility(View.INVISIBLE);

        // Any view given this activity as its click listener needs an Integer tag, since onClick
        // unboxes it.
        mLocLmn_content.setTag(REQUEST_CODE_LOC);
        mIndLmn_content.setTag(REQUEST_CODE_IND);
        initTitleBar();
    }

    @Override
    protected void initTitleBar() {
        AppTitleBar mAtb;
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        // The right button is the next-step action handled by rBtnClickListener.
        mAtb.setLeftBtn("")
                .setTitle(getString(R.string.register_3))
                .setRightBtn(rBtnClickListener, getString(R.string.next_step));
    }

    /**
     * Checks region, industry, company and post in that order, stopping with a toast at the first
     * empty one. It then builds the JSON body and posts it.
     */
    View.OnClickListener rBtnClickListener = new View.OnClickListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onClick(View v) {
            String company = mComLmb_center_ed.getText().toString().trim();
            String post = mPostLmb_center_ed.getText().toString().trim();
            // Both halves must be set, so a picker result or a fix with a null city stops here.
            if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city)){
                showToastLong(RegisterTwoActivity.this, "请选择地区信息");
                return ;
            }
            if(TextUtils.isEmpty(ind_parent) || TextUtils.isEmpty(ind)){
                showToastLong(RegisterTwoActivity.this, "请选择行业信息");
                return ;
            }
            if(TextUtils.isEmpty(company)){
                showToastLong(RegisterTwoActivity.this, "公司名称不可为空");
                return ;
            }
            if(TextUtils.isEmpty(post)){
                showToastLong(RegisterTwoActivity.this, "职位信息不可为空");
                return ;
            }
            JSONObject map = new JSONObject();
            StringEntity entity = null;
            // Phone number and IMEI are read from preferences; this screen never writes them.
            String phone = PreferencesUtils.getString(RegisterTwoActivity.this, "user_phone_num");
            String imei = PreferencesUtils.getString(RegisterTwoActivity.this, "imei");
            PreferencesUtils.getString(RegisterTwoActivity.this, "user_name");
            try {
                map.put("phone", phone);
                map.put("device_id", imei);
                // For example, province 广东省 and city 深圳市 are sent as 广东省 深圳市. Only ind is sent as
                // the industry; ind_parent is not part of the body.
                map.put("location", province+" "+city);
                map.put("industry", ind);
                map.put("company", company);
                map.put("job_position", post);
                entity = new StringEntity(map.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The dialog shown here is dismissed on a server error, on any failure overload, or
            // later in getRCToken's response.
            showProgressDialog();
            LogUtil.d(TAG, "注册3 传入参数 : "+map.toString());
            AsyncHttpUtilClient.post(RegisterTwoActivity.this, "/user/reg/step3", entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.d(TAG, "注册3 成功返回 : errno="+response.optInt("errno",-100));
                    // 成功注册 , 获取jid jiaxin token userID 融云token
                    int errno = response.optInt("errno",-100);
                    if(errno == 0){
                        JSONObject data = response.optJSONObject("data");
                        try {
                            // Self.parse may throw JSONException. The parsed user is saved to
                            // SelfDao, and its token, name, uid and jid are copied to preferences
                            // before the next step is queued.
                            self = Self.parse(data);
                            // 存数据
                            SelfDao selfDao = SelfDao.getInstance(RegisterTwoActivity.this) ;
                            selfDao.add(self);

                            PreferencesUtils.putString(RegisterTwoActivity.this, "jx_token", self.getToken());
                            PreferencesUtils.putString(RegisterTwoActivity.this, "user_name", self.getUsername());
                            PreferencesUtils.putString(RegisterTwoActivity.this, "jx_uid", self.getUid());
                            PreferencesUtils.putLong(RegisterTwoActivity.this, "jx_jid", self.getJid());
                            // Queues getRCToken through mHandler instead of calling it from inside
                            // this response callback.
                            mHandler.sendEmptyMessage(RESULT_REGISTER_SUCCEED);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }   
                    }else{
                        showToastLong(RegisterTwoActivity.this, response.optString("error"));
                        dismissProgressDialog();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONArray errorResponse) {
                    // The JSONArray and String failure overloads both pass a null body to the
                    // JSONObject overload, so every failure dismisses the dialog.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });

        }
    };

    @Override
    public void onClick(View v) {
        // Tags are REQUEST_CODE_LOC or REQUEST_CODE_IND, set in initView.
        switch ((Integer) v.getTag()) {
        case REQUEST_CODE_LOC:
            Intent locIntent = new Intent(RegisterTwoActivity.this, LocationOfRegisterActivity.class);
            // The current province and city are passed so the picker can start from them; either
            // may be null if nothing has been chosen yet.
            locIntent.putExtra("province", province);
            locIntent.putExtra("city", city);
            startActForResult(locIntent, REQUEST_CODE_LOC);
            break;
        case REQUEST_CODE_IND:
            Intent indIntent = new Intent(RegisterTwoActivity.this, IndustryOfRegisterActivity.class);
            // The industry picker receives its own request code as an extra.
            indIntent.putExtra("REQUEST_CODE_IND", REQUEST_CODE_IND);
            startActForResult(indIntent,REQUEST_CODE_IND);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection untouched. Opening a picker pauses this
        // activity and onPause stops locating, so a later fix cannot overwrite a manual choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_LOC:
                province = data.getStringExtra(SELECT_LOC_PROVINCE);
                city = data.getStringExtra(SELECT_LOC);
                mLocLmb_right_text.setText(city);
                break;
            case REQUEST_CODE_IND:
                ind_parent = data.getStringExtra(SELECT_IND_PARENT);
                ind = data.getStringExtra(SELECT_IND);
                LogUtil.d(TAG, "行业"+ind_parent);
                mIndLmb_right_text.setText(ind);
                break;

            default:
                break;
            }
        }
    }
    
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The first non-null fix sets province and city, shows the city in the location row and
        // stops locating, so later updates never arrive.
        if (amapLocation != null) {
            aMapLocation = amapLocation;
            geoLat = amapLocation.getLatitude();
            geoLng = amapLocation.getLongitude();

            String cityCode = "";
            String desc = "";
            Bundle locBundle = amapLocation.getExtras();
            // When the extras are absent, citycode and desc stay as empty strings in the log line.
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }

            province = amapLocation.getProvince();
            city = amapLocation.getCity();
            mLocLmb_right_text.setText(city);
            String str = "定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + amapLocation.getAccuracy() + "米"
                    + "\n定位方式:" + amapLocation.getProvider() + "\n定位时间:"
                    + amapLocation.getTime() + "\n城市编码:" + cityCode + "\n位置描述:"
                    + desc + "\n省:" + amapLocation.getProvince() + "\n市:"
                    + amapLocation.getCity() + "\n区(县):" + amapLocation.getDistrict()
                    + "\n区域编码:" + amapLocation.getAdCode();
            LogUtil.i(TAG, str);
            stopLocation();
        }
    }  
    /**
     * The remaining callbacks come from the listener interface and do nothing here.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Public and reached from mHandler after registration. It sends uid, username, a fixed
     * portrait image address and the app token to /im/token.
     */
    public void getRCToken(){
        if(self != null){
            JSONObject map = new JSONObject();
            StringEntity entity = null;
            
            try {
                map.put("userId", self.getUid());
                map.put("name", self.getUsername());
                map.put("portraitUri", "http://image.tianjimedia.com/uploadImages/upload/20140912/upload/201409/u4rgfkdwsg0jpg.jpg");
                map.put("token", self.getToken());
                entity = new StringEntity(map.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            LogUtil.d(TAG, "获取融云token 传入参数 : userId="+self.getUid());
            AsyncHttpUtilClient.post(this, "/im/token", entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.d(TAG, "获取融云token 成功返回 : errno="+response.optInt("errno"));
                    // Unlike step 3, optInt here defaults to 0, so a response missing errno is
                    // treated as success.
                    int errno = response.optInt("errno");
                    if(errno == 0){
                        JSONObject data = response.optJSONObject("data");
                        // A missing or empty token shows a toast instead of continuing the chain.
                        rcToken = data.optString("token");
                        if(!TextUtils.isEmpty(rcToken)){
                            PreferencesUtils.putString(RegisterTwoActivity.this, "rc_token", rcToken);
                            // connectRc runs later from the queue, so the dismissal below happens
                            // first.
                            mHandler.sendEmptyMessage(GET_RCTOKEN_SUCCEED);
                        }else{
                            dismissProgressDialog();
                            showToastShort(RegisterTwoActivity.this, "未获取到融云token");
                        }                        
                    }else{
                        showToastLong(RegisterTwoActivity.this, response.optString("error"));
                    }
                    // Runs on every branch, including success. The dialog is therefore already
                    // gone before connectRc's delayed jump.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dismissProgressDialog();
                    LogUtil.e(TAG, "状态码 : "+ statusCode+" 返回字段 : "+  responseString+" throwable : "+throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    // Forwards to the String overload, which dismisses the dialog and logs the
                    // status code and throwable.
                    onFailure(statusCode, headers, (String) null, throwable);
                }

            });
        }
    }
    /**
     * Starts the RC connection and, one second later, moves to RecommendInterestActivity; the
     * delay does not wait on any connection result.
     */
    private void connectRc(){
        RCCommon.connectRC(rcToken);
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                RegisterTwoActivity.this.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // 跳转推荐页
                        startAct(RegisterTwoActivity.this, RecommendInterestActivity.class);
                        // Runs after the recommend screen is started, using the ActivityUtils
                        // registry this activity joined in init.
                        ActivityUtils.killAllAct();
                    }
                });
            }
        }, 1*1000);
    }
    /**
     * Called from the 12-second timeout, from the first fix and from onPause. After the first call
     * the manager is null, so later calls only repeat the null assignment.
     */
    private void stopLocation(){
        if(aMapLocManager != null){
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates whenever the screen leaves the foreground, including when a
        // picker opens.
        stopLocation();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still showing when the activity is torn down.
        dismissProgressDialog();
    }

}
