/*
 * First step of creating an activity: the user picks a poster image, which is cropped, shown,
 * saved and uploaded. The camera path writes to a timestamped file and then starts a 3:1 crop
 * whose reply returns under REQUEST_CODE_GET_PHOTO, the same code the album screen is started
 * with. That branch displays the returned bitmap, saves a copy, stores it as base64Img and posts
 * MODE_UPLOAD_IMG to mHandler, which calls uploadImg. uploadImg builds the JSON body on a worker
 * thread and posts it from the main thread; the response handler records the origin URL and closes
 * the progress dialog.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.FileUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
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

public class CreateActOneStepActivity extends BaseActivity {

    private static final String TAG = CreateActOneStepActivity.class.getSimpleName();

    /**
     * Request codes for the camera and for album or crop results; MODE_UPLOAD_IMG and
     * RESULT_UPLOAD_IMG_SUCCEED are message codes sent to mHandler.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 5001;
    public static final int REQUEST_CODE_GET_PHOTO = 5002;
    public static final int MODE_UPLOAD_IMG = 5013;
    public static final int RESULT_UPLOAD_IMG_SUCCEED = 5014;

    private AppTitleBar mAtb;
    private RelativeLayout mRlAddImg;
    private ImageView mIvPlaybill;
    private TextView mTvHint;

    /**
     * Set only on the camera path; the crop step reads it because the camera writes its photo here
     * and not into the result intent.
     */
    private Uri mUri;

    /**
     * Camera output file, deleted once a cropped bitmap has been handled.
     */
    private File file;
    /**
     * Written in onActivityResult just before the upload message is posted, and read by the worker
     * thread in uploadImg.
     */
    private String base64Img;
    /**
     * Read once in initView from preferences under "jx_token" and sent with every upload request.
     */
    private String token;
    /**
     * Holds the "origin" of the last entry in the upload response's data array; with three
     * entries, only the third one's value remains.
     */
    private String originImg;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_act_one_step);
        initView();

    }

    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mRlAddImg = (RelativeLayout) findViewById(R.id.rl_add_img);
        mIvPlaybill = (ImageView) findViewById(R.id.iv_palybill);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        
        token = PreferencesUtils.getString(this, "jx_token");

        mAtb.setLeftBtn("").setTitle("新建活动");

        mRlAddImg.setOnClickListener(setPlaybillListener);

    }

    View.OnClickListener setPlaybillListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each listener is called with the index of the tapped item, and neither listener uses
            // that index.
            new ActionSheetDialog(CreateActOneStepActivity.this).builder()
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, takePhotoListener)
                    .addSheetItem("相册选取图片", ActionSheetDialog.SheetItemColor.Blue, getPhotoListener)
                    .show();

        }
    };

    ActionSheetDialog.OnSheetItemClickListener takePhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            // When FileUtils reports no SD card, the capture is skipped with a toast and no file
            // or URI is created.
            if (!FileUtils.isSDExists()) {
                showToastShort(CreateActOneStepActivity.this, "未发现可用SD卡，无法拍照");
            } else {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is the current time formatted as yyyyMMddHHmmss, a 14-digit
                // string, plus .jpg, so two captures within the same second get the same name.
                file = FileUtils.getImgFile(AppConfig.PLAYBILL_IMG_PATH,
                        TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss")) + ".jpg");

                mUri = Uri.fromFile(file);

                // 指定拍照后图片的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                startActForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        }
    };

    ActionSheetDialog.OnSheetItemClickListener getPhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            // 从相册里面获取图片
            Intent intent = new Intent(CreateActOneStepActivity.this, PhotoFoldersActivity.class);

            // The album screen receives its code under the extra key "REQUEST_CODE_GET_PHOTO".
            intent.putExtra("REQUEST_CODE_GET_PHOTO", REQUEST_CODE_GET_PHOTO);
            startActForResult(intent, REQUEST_CODE_GET_PHOTO);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 剪切选择的图片
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (mUri != null) {
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(mUri, "image/*");
                intent.putExtra("crop", "true");

                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 3);
                intent.putExtra("aspectY", 1);

                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 450);
                intent.putExtra("outputY", 150);
                // Asks the crop activity to return the bitmap in the "data" extra, which the next
                // branch reads.
                intent.putExtra("return-data", true);
                // Uses REQUEST_CODE_GET_PHOTO so the cropped picture arrives in the same branch as
                // an album pick.
                startActivityForResult(intent, REQUEST_CODE_GET_PHOTO);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_PHOTO) {
            // data is dereferenced directly on RESULT_OK; a null bitmap ends the branch before any
            // dialog is shown.
            Bitmap bmap = data.getParcelableExtra("data");
            if (bmap != null) {
                // The dialog opened here is closed by the upload response handler on success, on
                // an error reply and on failure.
                showProgressDialog();

                mIvPlaybill.setImageBitmap(bmap);
                String fileName = "playbill_" + TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss"))
                        + ".jpg";
                FileUtils.saveBit2SD(AppConfig.HEAD_IMG_PATH, bmap, fileName);

                // Stored before the message is posted, so the uploadImg thread sees the new value.
                base64Img = FileUtils.bitmapToBase64(bmap);
                // The upload starts through mHandler; its callback runs on the main looper and
                // then calls uploadImg.
                mHandler.sendEmptyMessage(MODE_UPLOAD_IMG);

                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImg() {
        // JSON assembly and encoding run on a worker thread, and the request itself is sent from
        // the UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();

                StringEntity entity = null;
                try {
                    // Body shape is {"imgs": [base64Img], "token": token}, so each request carries
                    // one image.
                    JSONArray imgs = new JSONArray().put(base64Img);
                    object.put("imgs", imgs);
                    object.put("token", token);

                    entity = new StringEntity(object.toString(), "UTF-8");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                LogUtil.i(TAG, "上传图片 请求已生成");

                // Copied to a final local so the inner Runnable can capture it; if building failed
                // above, entity is still null here.
                final StringEntity finalEntity = entity;
                runOnUiThread(new Runnable() { // 在主线程去发送请求

                    @Override
                    public void run() {
                        AsyncHttpUtilClient.post(CreateActOneStepActivity.this, "/img/upload", finalEntity,
                                "application/json", uploadImgsResponseHandler);
                    }
                });

            }
        }).start();

    }

    JsonHttpResponseHandler uploadImgsResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // -100 is returned when errno is absent, so a reply without it takes the error branch.
            int errno = response.optInt("errno", -100);

            LogUtil.i(TAG, "上传图片 返回数据 : " + response.toString());

            if (errno == 0) {
                try {
                    // Each entry's "origin" overwrites originImg; a JSONException is only printed,
                    // and the success message below is still sent.
                    JSONArray imgArray = response.getJSONArray("data");
                    for (int i = 0; i < imgArray.length(); i++) {
                        JSONObject jo = imgArray.getJSONObject(i);
                        originImg = jo.optString("origin");

                        LogUtil.i(TAG, "图片地址 " + originImg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHandler.sendEmptyMessage(RESULT_UPLOAD_IMG_SUCCEED);
            } else {

                showToastLong(CreateActOneStepActivity.this, response.optString("error"));
            }
            // Runs after both errno outcomes, closing the dialog opened in onActivityResult.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\n" + "throwable : " + throwable);

            dismissProgressDialog();
        }

        // Forwards to the JSONArray overload with a null array, so that single path logs the
        // failure and closes the dialog.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            // The plain-text failure path closes the dialog itself and logs the response text.
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\n" + "throwable : " + throwable + "\n"
                    + "responseString," + responseString);
        }

    };

    /**
     * Created in a field initializer on the main thread, so messages are handled there; returning
     * false also lets Handler.handleMessage run, which does nothing on a plain Handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MODE_UPLOAD_IMG:
                uploadImg();
                break;
            default:
                break;
            }
            return false;
        }
    });

}
