/*
 * First step of creating a group: the user enters a name and description and may set a head image
 * from the camera or the album, then Next uploads the image and forwards the inputs. A camera shot
 * is written to file/mUri and sent to the system crop action, whose result comes back under
 * REQUEST_CODE_GET_PHOTO just as an album pick does; the returned bitmap is shown, saved, and
 * Base64-encoded into base64Img. uploadImg builds the JSON body on a worker thread and posts it
 * from the UI thread. On success, uploadImgsResponseHandler stores the returned "origin" URL in
 * originImg and messages mHandler, which starts PickupGroupSiteActivity with ind, name, info and
 * that URL.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.FileUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建群页面第一布
 */
public class FillinGroupInfoActivity extends BaseActivity {

    private static final String TAG = FillinGroupInfoActivity.class.getSimpleName();
    /**
     * Both request codes are passed to startActForResult and matched in onActivityResult;
     * RESULT_UPLOAD_IMG_SUCCEED is only a Handler message code, not an activity result.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 5001;
    public static final int REQUEST_CODE_GET_PHOTO = 5002;
    public static final int RESULT_UPLOAD_IMG_SUCCEED = 32003;

    /**
     * file and mUri are set only by takePhotoListener, so after an album pick alone they keep
     * whatever value they had before.
     */
    private File file;
    private Uri mUri;
    private EditText mName;
    private EditText mInfo;
    private LinearLayout mLlEditHead;
    private RoundImageView mRivHead;
    private AppTitleBar mAtb;

    /**
     * base64Img stays null until a bitmap is returned, and uploadImg sends whatever it holds at
     * that moment.
     */
    private String base64Img;
    private String token;

    /**
     * Set from the "origin" field of the upload response and forwarded as the "icon" extra.
     */
    private String originImg;
    /**
     * Read from the launching intent and only passed on to the next step.
     */
    private String ind;
    /**
     * name and info are captured when Next is tapped and read later by mHandler.
     */
    private String name;
    private String info;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fillin_group_name);
        ActivityUtils.addAct(this);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mName = (EditText) findViewById(R.id.et_groupname);
        mInfo = (EditText) findViewById(R.id.et_groupinfo);
        mLlEditHead = (LinearLayout) findViewById(R.id.ll_edit_head);
        mRivHead = (RoundImageView) findViewById(R.id.riv_head);
        ind = getIntent().getStringExtra("ind");

        // The token is read once, from preference key "jx_token", and sent in the upload body.
        token = PreferencesUtils.getString(this, "jx_token");
        mLlEditHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(FillinGroupInfoActivity.this)
                        .builder()
                        .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, takePhotoListener)
                        .addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue, getPhotoListener)
                        .setCancelable(true).show();
            }
        });

        mAtb.setLeftBtn("上一步")
                .setTitle("填写群信息")
                .setRightBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming makes input of only whitespace count as empty: "  " becomes ""
                        // and shows the toast.
                        name = mName.getText().toString().trim();
                        info = mInfo.getText().toString().trim();
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(info)) {
                            showToastShort(FillinGroupInfoActivity.this, "您还有未填写信息");
                            return;
                        }
                        // Only name and description are checked here; the upload starts even if no
                        // head image was chosen.
                        uploadImg();
                    }
                }, "下一步");
    }

    /**
     * 选择拍照
     */
    ActionSheetDialog.OnSheetItemClickListener takePhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // The camera writes its photo to a file under AppConfig.HEAD_IMG_PATH, so external
            // storage must be present.
            if (!FileUtils.isSDExists()) {
                showToastShort(FillinGroupInfoActivity.this, "未发现可用SD卡，无法拍照");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name is a 14-digit timestamp accurate to the second, plus ".jpg", so two shots
            // taken in the same second get the same name.
            file = FileUtils.getImgFile(AppConfig.HEAD_IMG_PATH, TimeUtils
                    .getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss"))
                    + ".jpg");
            mUri = Uri.fromFile(file);
            // With EXTRA_OUTPUT the camera writes the full image to mUri instead of returning it,
            // which is why the result branch below works from mUri rather than from the returned
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            startActForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    };

    /**
     * 选择相册
     */
    ActionSheetDialog.OnSheetItemClickListener getPhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            Intent intent = new Intent(FillinGroupInfoActivity.this, PhotoFoldersActivity.class);
            intent.putExtra("REQUEST_CODE_GET_PHOTO", REQUEST_CODE_GET_PHOTO);
            startActForResult(intent, REQUEST_CODE_GET_PHOTO);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照返回，剪切图片
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (mUri != null) {
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(mUri, "image/*"); // mUri是已经选择的图片Uri
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1); // 裁剪框比例
                intent.putExtra("aspectY", 1);
                // The crop box is square (aspect 1:1) and the output is 150×150; "return-data"
                // asks for the bitmap in the "data" extra, which the next branch reads.
                intent.putExtra("outputX", 150); // 输出图片大小
                intent.putExtra("outputY", 150);
                intent.putExtra("return-data", true);
                // The crop is requested with REQUEST_CODE_GET_PHOTO, so its result is handled by
                // the same branch as an album pick.
                startActivityForResult(intent, REQUEST_CODE_GET_PHOTO);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_PHOTO) {
            // Both the crop action and the album picker must return the bitmap under "data"; if it
            // is missing, the head image and base64Img keep their earlier values.
            Bitmap bmap = data.getParcelableExtra("data");
            if (bmap != null) {
                mRivHead.setImageBitmap(bmap);
                String fileName = "head_" + TimeUtils
                        .getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss"))
                        + ".jpg";
                // The cropped copy is saved under its own "head_" name, apart from the full camera
                // photo.
                FileUtils.saveBit2SD(AppConfig.HEAD_IMG_PATH, bmap, fileName);
                base64Img = FileUtils.bitmapToBase64(bmap);
                // Deletes the full-size camera photo once the cropped copy is saved; file is
                // whatever takePhotoListener last set.
                FileUtils.deleteFile(file);
            }
        }
    }

    private void uploadImg() {
        // The dialog stays up until one of the response callbacks dismisses it, or until onDestroy
        // does.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                // entity stays null if building the JSON or encoding fails, and that null is then
                // passed to post.
                StringEntity entity = null;
                try {
                    JSONArray imgs = new JSONArray().put(base64Img);
                    object.put("imgs", imgs);
                    object.put("token", token);
                    entity = new StringEntity(object.toString(), "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // the token is kept out of the log
                LogUtil.i(TAG, "上传图片 传入参数 : " + object.optJSONArray("imgs"));
                // The anonymous Runnable can capture only effectively final locals, and entity is
                // reassigned above, so a final copy is needed.
                final StringEntity finalEntity = entity;

                // Only the JSON building runs on the worker thread; the HTTP request itself is
                // issued from the UI thread.
                FillinGroupInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpUtilClient
                                .post(FillinGroupInfoActivity.this, "/img/upload", finalEntity, "application/json",
                                        uploadImgsResponseHandler);
                    }
                });
            }
        }).start();
    }

    JsonHttpResponseHandler uploadImgsResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            dismissProgressDialog();
            // A response with no "errno" gives -100, so it takes the error branch and shows the
            // "error" text.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "上传图片 返回数据 : " + response.toString());

            if (errno == 0) {
                try {
                    JSONArray imgArray = response.getJSONArray("data");
                    // If several images came back, only the last "origin" is kept; one image is
                    // sent, so normally one is returned.
                    for (int i = 0; i < imgArray.length(); i++) {
                        JSONObject jo = imgArray.getJSONObject(i);
                        originImg = jo.optString("origin");
                        LogUtil.i(TAG, "图片地址 " + originImg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The next screen is started from mHandler instead of directly from this callback.
                mHandler.sendEmptyMessage(RESULT_UPLOAD_IMG_SUCCEED);
            } else {
                // The dialog is already dismissed above, so the user stays on this screen and can
                // tap Next again.
                showToastLong(FillinGroupInfoActivity.this, response.optString("error"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failure with a JSONObject body goes to the JSONArray overload with null, so it is
            // logged and the dialog dismissed the same way.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            LogUtil.e(TAG,
                    "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable + "\nresponseString," + responseString);

        }

    };

    /**
     * The Handler is created on the UI thread with a Callback; returning false lets
     * Handler.handleMessage run afterwards, and the empty subclass does not override it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case RESULT_UPLOAD_IMG_SUCCEED:
                    Intent it = new Intent(FillinGroupInfoActivity.this, PickupGroupSiteActivity.class);
                    it.putExtra("ind", ind);
                    it.putExtra("name", name);
                    it.putExtra("info", info);
                    it.putExtra("icon", originImg);
                    // This activity is not finished here, so Back from the next step returns to it
                    // with the inputs kept.
                    startAct(it);
            }
            return false;
        }
    }) {
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismisses a dialog still shown while an upload is pending.
        dismissProgressDialog();
    }
}
