/*
 * Shows the signed-in user's profile from a locally stored record and lets the user replace the
 * head portrait. A background thread loads the record by the stored uid and posts
 * MODE_LOAD_LOC_DATA to mHandler, which fills the header, post, description and base-info sections
 * on the UI thread. A portrait change runs camera or album, then crop, then onActivityResult
 * encodes the bitmap to Base64 and posts MODE_UPLOAD_IMG. The image-upload response stores the
 * returned "origin" address in originImg and posts RESULT_UPLOAD_IMG_SUCCEED, which sends that
 * address to the portrait-update endpoint. UpdateInfoEvent broadcasts re-read the record by phone
 * and refresh only the matching section.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.event.UpdateInfoEvent;
import com.belmedor.jiaxin.common.JsonCommon;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.FileUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.RandomUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.RoundImageView;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */
public class PersonalProfileActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = PersonalProfileActivity.class
            .getSimpleName();
    private AppTitleBar mAtb;
    private RoundImageView mRiv_head;
    private TextView mTvName;
    private TextView mTvLoc;
    private TextView mTv_industry;
    private TextView mTvCompany;
    private TextView mTvPost;
    private TextView mTvPersonalDis;
    private FlowLayout mFlTags;
    private TextView mTvAge;
    private TextView mTvSex;
    private TextView mTvContact;
    private TextView mTvCompanyAddress;
    private TextView mTvEmail;
    private RelativeLayout mLlHead;
    private RelativeLayout mLlPostinfo;
    private RelativeLayout mLlPersonDescribe;
    private RelativeLayout mLlBaseinfo;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The user's local record. It is written by the loader thread in getLocData and by
     * onEventMainThread, and read by the reset methods, by the row clicks (as the "self" extra)
     * and by uploadHeadHandler. It stays null until loading finishes, or when no record matches.
     */
    private Self mSelf;
    /**
     * Color resource ids; addLabel picks one at random for each tag view.
     */
    private int[] mLabelColors;
    /**
     * REQUEST_CODE_GET_PHOTO serves both the album pick and the crop step, so both results reach
     * the same branch of onActivityResult, which reads a "data" bitmap extra.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 5001;// 拍照
    public static final int REQUEST_CODE_GET_PHOTO = 5002; // 从相册选
    /**
     * Camera output file, created in takePhotoListener and deleted once the cropped bitmap has
     * been saved and encoded.
     */
    private File file;
    private String token;
    private String phone;
    /**
     * Uri of file; the crop step in onActivityResult only starts when it is non-null.
     */
    private Uri mUri;
    /**
     * The values 5011 to 5014 serve as Message.what codes for mHandler; each upload step posts the
     * code for the next step.
     */
    public static final int MODE_LOAD_NET_DATA = 5011;
    public static final int MODE_LOAD_LOC_DATA = 5012;
    public static final int MODE_UPLOAD_IMG = 5013;
    public static final int RESULT_UPLOAD_IMG_SUCCEED = 5014;
    /**
     * Base64 form of the cropped bitmap, set in onActivityResult before MODE_UPLOAD_IMG is posted
     * and read by the worker thread in uploadImg.
     */
    private String base64Img;
    /**
     * Address returned by the image upload. uploadHead sends a request only when it is non-empty,
     * and uploadHeadHandler writes it into the local record.
     */
    private String originImg;

    /**
     * setContentView must come before initView because findViewById needs the inflated layout, and
     * initView before initData because the loaded record is written into those views. The EventBus
     * registration here is undone in onDestroy.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_profile);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mRiv_head = (RoundImageView) findViewById(R.id.riv_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvLoc = (TextView) findViewById(R.id.tv_loc);
        mTv_industry = (TextView) findViewById(R.id.tv_industry);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvPost = (TextView) findViewById(R.id.tv_post);
        mTvPersonalDis = (TextView) findViewById(R.id.tv_personal_dis);
        mFlTags = (FlowLayout) findViewById(R.id.fl_labels);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mTvContact = (TextView) findViewById(R.id.tv_contact);
        mTvCompanyAddress = (TextView) findViewById(R.id.tv_company_address);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mLlHead = (RelativeLayout) findViewById(R.id.ll_head);
        mLlPostinfo = (RelativeLayout) findViewById(R.id.ll_postinfo);
        mLlPersonDescribe = (RelativeLayout) findViewById(R.id.ll_person_describe);
        mLlBaseinfo = (RelativeLayout) findViewById(R.id.ll_baseinfo);
        mAtb.setTitle(getString(R.string.person_profile)).setLeftBtn(
                getString(R.string.person));
    }

    /**
     * Builds the image options for the portrait, reads the token and phone from preferences and
     * starts the local load last; the token is sent with both upload requests.
     */
    private void initData() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_load_failed)
                .showImageOnFail(R.drawable.icon_load_failed)
                .cacheInMemory(true).cacheOnDisk(true).build();
        mLabelColors = new int[] { R.color.label_company, R.color.label_post,
                R.color.label_label1, R.color.label_label2,
                R.color.label_label3, R.color.label_label4,
                R.color.label_label5 };
        token = PreferencesUtils.getString(this, "jx_token");
        phone = PreferencesUtils.getString(this, "user_phone_num");
        getLocData();
    }

    private void initAction() {
        mLlHead.setOnClickListener(this);
        mLlPostinfo.setOnClickListener(this);
        mLlPersonDescribe.setOnClickListener(this);
        mLlBaseinfo.setOnClickListener(this);
    }

    /**
     * Requires mSelf to be non-null, which the MODE_LOAD_LOC_DATA case checks before calling it.
     */
    private void resetView() {
        imageLoader.displayImage(mSelf.getPortrait(), mRiv_head, options);
        resetPostView();
        resetDesView();
        resetBaseInfo();

    }

    private void resetBaseInfo() {
        mTvAge.setText(mSelf.getBirthday());
        mTvSex.setText(mSelf.getGender());
        mTvContact.setText(mSelf.getPhone());
        mTvCompanyAddress.setText(mSelf.getCompany_address());
        mTvEmail.setText(mSelf.getEmail());
    }

    /**
     * The intro is set before the try, so it shows even if tag parsing fails. removeAllViews runs
     * first so that repeated refreshes from UpdateInfoEvent do not stack duplicate tags; a
     * JSONException leaves the tag area empty.
     */
    private void resetDesView() {
        mTvPersonalDis.setText(mSelf.getIntro());
        try {
            mFlTags.removeAllViews();
            List<String> tags = JsonCommon.parseTag(mSelf.getTags());
            if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                    addLabel(tags.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetPostView() {
        mTvName.setText(mSelf.getUsername());
        mTvLoc.setText(mSelf.getLocation());
        mTv_industry.setText(mSelf.getIndustry());
        mTvCompany.setText(mSelf.getCompany());
        mTvPost.setText(mSelf.getJob_position());
    }

    /**
     * The head row opens a two-item action sheet. The other three rows open an editor activity and
     * pass mSelf as the "self" extra, as it stands at the moment of the click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_head:
            new ActionSheetDialog(this)
                    .builder()
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, takePhotoListener)
                    .addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
                            getPhotoListener).setCancelable(true).show();
            break;
        case R.id.ll_postinfo:
            Intent postIntent = new Intent(PersonalProfileActivity.this,
                    PostInfoActivity.class);
            postIntent.putExtra("self", mSelf);
            startAct(postIntent);
            break;
        case R.id.ll_person_describe:
            Intent desIntent = new Intent(PersonalProfileActivity.this,
                    PersonDescribeActivity.class);
            desIntent.putExtra("self", mSelf);
            startAct(desIntent);
            break;
        case R.id.ll_baseinfo:
            Intent baseIntent = new Intent(PersonalProfileActivity.this,
                    BaseInfoActivity.class);
            baseIntent.putExtra("self", mSelf);
            startAct(baseIntent);
            break;

        default:
            break;
        }
    }

    /**
     * Needs external storage. The file name is the current time formatted yyyyMMddHHmmss plus
     * ".jpg", so two shots within the same second get the same name. EXTRA_OUTPUT makes the camera
     * write the full image to that file instead of returning a thumbnail.
     */
    ActionSheetDialog.OnSheetItemClickListener takePhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (!FileUtils.isSDExists()) {
                showToastShort(PersonalProfileActivity.this, "未发现可用SD卡，无法拍照");
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                file = FileUtils.getImgFile(AppConfig.HEAD_IMG_PATH, TimeUtils
                        .getCurrentTimeInString(new SimpleDateFormat(
                                "yyyyMMddHHmmss")) + ".jpg");
                mUri = Uri.fromFile(file);
                // 指定存储路径，这样就可以保存原图了
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                startActForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        }
    };

    /**
     * Opens the album picker, passing the request code both as an extra and as the result request
     * code.
     */
    ActionSheetDialog.OnSheetItemClickListener getPhotoListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            Intent intent = new Intent(PersonalProfileActivity.this,
                    PhotoFoldersActivity.class);
            intent.putExtra("REQUEST_CODE_GET_PHOTO", REQUEST_CODE_GET_PHOTO);
            startActForResult(intent, REQUEST_CODE_GET_PHOTO);
        }
    };

    /**
     * Results other than RESULT_OK are ignored. A camera result starts the system crop action on
     * mUri with a 1:1 aspect ratio and 150 x 150 output. Because "return-data" is true, the
     * cropped bitmap comes back in the "data" extra under REQUEST_CODE_GET_PHOTO and is handled by
     * the second branch, the same as an album result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // 如果拍照成功，对照片进行剪裁
            if (mUri != null) {
                Intent intent = new Intent();
                // 剪裁
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(mUri, "image/*");// mUri是已经选择的图片Uri
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_GET_PHOTO);
            }
        } else if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_GET_PHOTO) {

            // 如果获取图片成功，set图片到ImageView上
            Bitmap bmap = data.getParcelableExtra("data");
            if (bmap != null) {
                // The dialog stays up across both network requests and is dismissed by whichever
                // handler ends the chain: a failure, a non-zero errno, or the portrait success.
                showProgressDialog();
                mRiv_head.setImageBitmap(bmap);
                // 保存到本地
                String fileName = "head"
                        + "_"
                        + TimeUtils.getCurrentTimeInString(new SimpleDateFormat(
                                "yyyyMMddHHmmss")) + ".jpg";
                // Keeps a copy under HEAD_IMG_PATH named "head_" plus the timestamp, apart from
                // the camera file that is deleted below.
                FileUtils.saveBit2SD(AppConfig.HEAD_IMG_PATH, bmap, fileName);
                // Bitmap转base64
                base64Img = FileUtils.bitmapToBase64(bmap);
                // The upload is started through mHandler, so uploadImg runs from the handler's
                // message loop rather than inside this callback.
                mHandler.sendEmptyMessage(MODE_UPLOAD_IMG);
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * 动态添加子view
     */
    private void addLabel(String label) {
        // Margins and padding are raw pixel values. Because the background color is picked at
        // random, each refresh may recolor the tags.
        TextView tag = new TextView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 0, 5);
        tag.setText(label);
        tag.setPadding(5, 2, 5, 2);
        tag.setTextColor(getResources().getColor(R.color.base_color_white));
        tag.setBackgroundColor(getResources()
                .getColor(RandomUtils.getRandom(mLabelColors)));
        mFlTags.addView(tag, params);
    }

    /**
     * 获取本地数据
     */
    public void getLocData() {
        // The database read runs off the UI thread. The view update is sent through mHandler so
        // that resetView runs on the thread that owns the views.
        new Thread(new Runnable() {
            public void run() {
                String uid = PreferencesUtils.getString(
                        PersonalProfileActivity.this, "jx_uid");
                mSelf = SelfDao.getInstance(PersonalProfileActivity.this)
                        .findByUid(uid);
                mHandler.sendEmptyMessage(MODE_LOAD_LOC_DATA);
            }
        }).start();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so it uses the
     * main looper and every case here runs there. Returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MODE_LOAD_LOC_DATA:
                if (mSelf != null) {
                    resetView();
                }
                break;
            case MODE_UPLOAD_IMG:
                uploadImg();
                break;
            case RESULT_UPLOAD_IMG_SUCCEED:
                uploadHead();
                break;
            default:
                break;
            }
            return false;
        }
    });
    /**
     * errno defaults to -100 when the field is absent, so a response without errno is treated as a
     * failure and its "error" text is shown. In the "data" array the last entry's "origin" wins.
     * If parsing throws, RESULT_UPLOAD_IMG_SUCCEED is still posted and originImg keeps its
     * previous value.
     */
    JsonHttpResponseHandler uploadImgsResponseHandler =new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "上传图片 返回数据 : " + response.toString());
            if (errno == 0) {
                try {
                    JSONArray imgArray =response.getJSONArray("data");
                    for(int i=0;i<imgArray.length();i++){
                        JSONObject jo =imgArray.getJSONObject(i);
                        originImg = jo.optString("origin");
                        LogUtil.i(TAG, "图片地址 " + originImg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(RESULT_UPLOAD_IMG_SUCCEED);
            } else {
                dismissProgressDialog();
                showToastLong(PersonalProfileActivity.this,
                        response.optString("error"));
            }
        }

        // This overload is used when the error body parses as a JSON array, and the next one when
        // the body is plain text; both dismiss the dialog.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable,JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode
                    + "\nthrowable : " + throwable);
            dismissProgressDialog();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode
                    + "\nthrowable : " + throwable + "\nresponseString,"
                    + responseString);
        }
    };

    /**
     * 上传图片
     */
    private void uploadImg() {
        // Builds the body {"imgs":[base64Img],"token":token} on a worker thread and then starts
        // the POST to "/img/upload" from the UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringEntity entity = null;
                JSONObject object = new JSONObject();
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
                // the request body is already built; keep the token out of the log
                object.remove("token");
                LogUtil.i(TAG, "上传图片 传入参数 : " + object.toString());

                // A final copy is needed so that the anonymous Runnable can capture it.
                final StringEntity finalEntity = entity;
                // post the request on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpUtilClient.post(PersonalProfileActivity.this,
                                "/img/upload", finalEntity,
                                "application/json", uploadImgsResponseHandler);
                    }
                });
            }
        }).start();
    }

    // 上传头像结果
    JsonHttpResponseHandler uploadHeadHandler = new JsonHttpResponseHandler() {

        // On errno 0 it stores originImg as the record's portrait, saves the record through
        // SelfDao.add and posts a HEAD UpdateInfoEvent. The head view already shows the new bitmap
        // from onActivityResult, and onEventMainThread here has no HEAD branch.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "上传头像 返回数据 : " + response.toString());
            if (errno == 0) {
                // Without a local record only the server holds the new portrait.
                if (mSelf != null) {
                    mSelf.setPortrait(originImg);
                    SelfDao.getInstance(PersonalProfileActivity.this).add(mSelf);
                }
                dismissProgressDialog();
                showToastShort(PersonalProfileActivity.this, "头像保存成功");
                EventBus.getDefault().post(
                        new UpdateInfoEvent(UpdateInfoEvent.TypeInfo.HEAD));

            } else {
                dismissProgressDialog();
                showToastLong(PersonalProfileActivity.this,
                        response.optString("error"));
            }

        }

        // Any failure reported to this overload ends the chain, so the dialog is dismissed.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            dismissProgressDialog();
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode
                    + "\nthrowable : " + throwable);
        }
    };

    /**
     * 上传头像
     */
    private void uploadHead() {
        // Follows the same pattern as uploadImg, sending {"portrait":originImg,"token":token} to
        // "/user/portrait/update"; no request is made while originImg is empty.
        if (!TextUtils.isEmpty(originImg)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringEntity entity = null;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("portrait", originImg);
                        object.put("token", token);
                        entity = new StringEntity(object.toString(), "UTF-8");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // the request body is already built; keep the token out of the log
                    object.remove("token");
                    LogUtil.i(TAG, "上传头像 传入参数 : " + object.toString());

                    final StringEntity finalEntity = entity;
                    // post the request on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AsyncHttpUtilClient.post(PersonalProfileActivity.this,
                                    "/user/portrait/update", finalEntity,
                                    "application/json", uploadHeadHandler);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name. It re-reads the record by
     * the stored phone (the local phone shadows the field) and returns early if none is found.
     * POSTINFO, DESINFO and BASEINFO each refresh their one section; any other type changes mSelf
     * but refreshes no view.
     */
    public void onEventMainThread(UpdateInfoEvent event) {
        String phone = PreferencesUtils.getString(this,
                "user_phone_num");
        mSelf = SelfDao.getInstance(this).findByPhone(phone);
        if (mSelf == null) {
            return;
        }
        if (event.getTypeInfo() == UpdateInfoEvent.TypeInfo.POSTINFO) {
            resetPostView();
        } else if (event.getTypeInfo() == UpdateInfoEvent.TypeInfo.DESINFO) {
            resetDesView();
        } else if (event.getTypeInfo() == UpdateInfoEvent.TypeInfo.BASEINFO) {
            resetBaseInfo();
        }
    }

    /**
     * Unregisters so that no further events reach this activity after it is destroyed, and removes
     * a dialog that may still be showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
    }

}
