/*
 * Offers three ways to bring in partners: opening the phone-contacts screen, or sharing an invite
 * link to WeChat or QQ. The link is the base server URL plus a query ending in the stored uid,
 * appended in initData, and every share reuses it with the same title and description. WeChat
 * shares go through the IWXAPI registered in init, and results delivered to onResp become a toast.
 * QQ and Qzone shares go through the Tencent instance; their results come back via
 * onActivityResult and the two listeners only log them.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class AddPartnerActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private static final String TAG = AddPartnerActivity.class.getSimpleName();
    private IWXAPI api;
    private Tencent tencent;

    private String share_title = "加信";
    private String share_desc = "加信, 连接你身边的生意.";
    /**
     * Ends with uid=, and initData appends the saved uid, so a uid of 42 gives a link ending in
     * uid=42.
     */
    private String share_url = AppConfig.BASE_URL + "/sys/invite?platform=android&version=1.0&uid=";

    private AppTitleBar mAtb;
    private LinearLayout mSearchView;
    private Button mBtnAddAddressPartner;
    private Button mBtnAddWeixinPartner;
    private Button mBtnAddQqPartner;
    private LinearLayout mLlHint;
    private ListView mLvPartner;

    @Override
    protected void init(Bundle savedInstanceState) {

        // The app is registered under the same id before any WeChat request is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // initView sets the layout and finds the buttons that initAction wires up; initData runs
        // before any share is possible, so the link already carries the uid.
        initView();

        initData();

        initAction();

    }

    private void initView() {

        setContentView(R.layout.activity_add_partner);
        mAtb = (AppTitleBar) findViewById(R.id.atb);

        mSearchView = (LinearLayout) findViewById(R.id.search_view);
        mBtnAddAddressPartner = (Button) findViewById(R.id.btn_add_address_partner);
        mBtnAddWeixinPartner = (Button) findViewById(R.id.btn_add_weixin_partner);
        mBtnAddQqPartner = (Button) findViewById(R.id.btn_add_qq__partner);
        mLlHint = (LinearLayout) findViewById(R.id.ll_hint);
        mLvPartner = (ListView) findViewById(R.id.lv_partner);

        mAtb.setTitle("添加伙伴").setLeftBtn("伙伴");
    }

    private void initData() {

        // Completes the invite link with the uid saved in preferences.
        share_url += PreferencesUtils.getString(this, "jx_uid");
    }

    private void initAction() {
        mBtnAddAddressPartner.setOnClickListener(this);
        mBtnAddWeixinPartner.setOnClickListener(this);
        mBtnAddQqPartner.setOnClickListener(this);

    }

    /**
     * One listener serves all three buttons and dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address_partner:
                startAct(AddPartnerActivity.this, AddContactsActivity.class);
                break;
            case R.id.btn_add_weixin_partner:
                share2WeXin();
                break;
            case R.id.btn_add_qq__partner:
                share2QQ();
                break;
        }
    }

    /**
     * QQ分享
     */
    private void share2QQ() {

        // Two-item action sheet: the first item shares to a QQ friend, the second to Qzone, and
        // each builds its own parameter bundle on tap.
        new ActionSheetDialog(this).builder()
                .addSheetItem("分享给QQ好友", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The friend share sends title, invite link, summary and app name,
                                // with an empty image url.
                                Bundle params = new Bundle();

                                params.putString("title", share_title);
                                params.putString("targetUrl", share_url);
                                params.putString("summary", share_desc);
                                params.putString("imageUrl", "");
                                params.putString("appName", "加信");
                                params.putInt("req_type", 6);
                                params.putInt("cflag", 1);

                                if (tencent != null) {
                                    tencent.shareToQQ(AddPartnerActivity.this, params, qqShareListener);
                                }
                            }
                        })
                .addSheetItem("分享到QQ空间", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // The Qzone share sends title, summary and a fixed image url, but
                                // no targetUrl, unlike the friend share.
                                final Bundle params = new Bundle();

                                params.putInt("req_type", 6);
                                params.putString("title", share_title);
                                params.putString("summary", share_desc);
                                params.putString("imageUrl", "http://img3.imgtn.bdimg.com/it/u=2117727038,2641018931&fm=21&gp=0.jpg");

                                if (tencent != null) {
                                    tencent.shareToQzone(AddPartnerActivity.this, params, qZoneShareListener);
                                }
                            }
                        })
                .show();
    }

    /**
     * 微信好友分享
     */
    private void share2WeXin() {

        // Checked in order, missing app first and then unsupported version; either case shows a
        // toast and opens no sheet.
        if (!api.isWXAppInstalled()) {

            Toast.makeText(this, "您还没有安装微信,暂不支持此功能!", Toast.LENGTH_SHORT).show();
            return;
        } else if (!api.isWXAppSupportAPI()) {

            Toast.makeText(this, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
            return;
        }

        new ActionSheetDialog(this).builder()
                .addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                sendShareInfo(0);

                            }
                        })
                .addSheetItem("分享到朋友圈", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                sendShareInfo(1);

                            }
                        })
                .show();
    }

    /**
     * Builds a web-page message from the invite link, title, description and launcher-icon
     * thumbnail. num 0 targets a chat; any other value targets the timeline.
     */
    private void sendShareInfo(int num) {

        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_url;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share_title;
        msg.description = share_desc;

        // 这里替换一张自己工程里的图片资源
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction id lets a later response be matched to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = num == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Returns type followed by the current time in milliseconds, or just the time when type is
        // null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Incoming WeChat requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Turns a WeChat result code into a toast: success, cancelled, denied, or unknown for any
     * other code.
     */
    @Override
    public void onResp(BaseResp baseResp) {

        String result;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享拒绝";
                break;
            default:
                result = "未知";
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    /**
     * Friend-share outcomes are only logged: completion at info level, errors at error level, and
     * cancel ignored.
     */
    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {

            LogUtil.i(TAG, "onError: " + response.toString());
        }

        @Override
        public void onError(UiError e) {

            LogUtil.e(TAG, "onError: " + e.errorMessage);
        }
    };

    /**
     * Same logging as qqShareListener, for Qzone shares.
     */
    IUiListener qZoneShareListener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {

            LogUtil.e(TAG, "onError: " + e.errorMessage);
        }

        @Override
        public void onComplete(Object response) {

            LogUtil.i(TAG, "onError: " + response.toString());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the Tencent instance so it can report the QQ share
        // outcome to the listener given to the share call.
        tencent.onActivityResult(requestCode, resultCode, data);
    }
}
