/*
 * Lets the user compose a post from text, photos, labels and a place, and publish it to the
 * server. Photos from the camera or a picker activity go into mUriArray, and resetImgs redraws
 * them as thumbnails in two rows. Labels typed into the label field go into mTagList and into a
 * FlowLayout of removable views keyed in mDtvMap. With photos, publishing takes two steps: a
 * worker thread base64-encodes reduced copies and posts them to /img/upload, then the returned
 * URLs reach uploadInfoAndImgs through mHandler, which posts text, labels, place and coordinates
 * to /info/pub. Leaving with any edits asks for confirmation first.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.FileUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.ScreenUtils;
import com.belmedor.jiaxin.utils.TimeUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.DeleteTextView;
import com.belmedor.jiaxin.widget.FlowLayout;
import com.belmedor.jiaxin.widget.iOSDialog.ActionSheetDialog;
import com.belmedor.jiaxin.widget.iOSDialog.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布信息
 */
public class IssueInfoActivity extends BaseActivity implements OnEditorActionListener {

    private static final String TAG = IssueInfoActivity.class.getSimpleName();
    /**
     * Request codes tell onActivityResult which of the four started activities is returning;
     * RESULT_UPLOAD_IMG_SUCCEED is not a request code but the message what-value mHandler reacts
     * to.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 50021;
    public static final int REQUEST_CODE_PICK_PHOTO = 50022;
    public static final int REQUEST_CODE_EIDT_PHOTO = 50023;
    public static final int REQUEST_CODE_PICK_LOC = 50024;
    public static final int RESULT_UPLOAD_IMG_SUCCEED = 50025;

    /**
     * Key for the next label view in mDtvMap, incremented after each label, so keys start at 101
     * and never repeat within one activity instance.
     */
    private int tag = 101;//每次加1 标记标签view

    private AppTitleBar mAtb;

    private LinearLayout mLlImgCon1;

    private LinearLayout mLlImgCon2;

    private EditText mEtIssueInfo;

    private Button mBtnIssue;

    private FlowLayout mFl_labels;//流式布局 显示 标签

    private EditText mEt_label;//标签输入栏

    private DisplayImageOptions options;

    /**
     * URI strings of the chosen photos in display order; the position of each entry is the tag
     * stored on its thumbnail. Stays null until the first photo arrives.
     */
    private ArrayList<String> mUriArray;
    /**
     * Image URLs returned by /img/upload and sent as content.img; filled only after a successful
     * upload.
     */
    private List<String> mImgsUrlArray;
    private Map<Integer, DeleteTextView> mDtvMap;//底部的标签子View缓存

    /**
     * Label texts in entry order. Duplicates are allowed, and deleting one removes the first equal
     * string.
     */
    private List<String> mTagList; //标签字符串序列

    //标签添加完成后
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME "done" action adds a label; every action is reported as handled by
        // returning true.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                //添加一个标签
                String label = mEt_label.getText().toString().trim();
                // A label that is empty after trimming is rejected with a toast and not stored.
                if (TextUtils.isEmpty(label)) {
                    showToastShort(IssueInfoActivity.this, "标签内容不能为空");
                    return true;
                }
                if (mTagList == null) {
                    mTagList = new ArrayList<>();
                }
                //添加到标签序列中
                mTagList.add(label);
                addLabel(label);
                break;
        }
        return true;
    }

    //加标签
    private void addLabel(String label) {
        // Builds a removable label view, appends it to the flow layout and registers it under the
        // current tag value, which the delete button hands back to mDtvClickListener.
        DeleteTextView dtv = new DeleteTextView(this);
        //设置标签布局
        MarginLayoutParams params = new MarginLayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 10 on the left and 5 above and below, so labels in a row sit 10
        // px apart.
        params.setMargins(10, 5, 0, 5);

        dtv.setLabelText(label);
        //添加到底部
        mFl_labels.addView(dtv, params);
        //缓存子View
        mDtvMap.put(tag, dtv);
        //处理子View的删除按钮
        dtv.setDelBtnListener(mDtvClickListener, tag++);

        // Clears the field so the next label can be typed at once.
        mEt_label.setText("");
    }

    /**
     * A coordinate of 0 means "unknown": uploadInfoAndImgs sends coordinates only when both are
     * non-zero.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;
    private String mLoc;
    private String mAddress;

    private CheckBox mCb;

    private TextView mTvLoc;

    private Uri imgUri;

    private String token;

    /**
     * Starting coordinates come from the intent, defaulting to latitude 22 and longitude 110. They
     * are replaced by the application's stored AMapLocation when one exists, and a place picked
     * later overrides both.
     */
    private void initData() {
        Intent intent = getIntent();
        mLatitude = intent.getDoubleExtra("latitude", 22);
        mLongitude = intent.getDoubleExtra("longitude", 110);
        mAddress = intent.getStringExtra("address");

        //初始化文本图片加载选项
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must exist before any label is added or sureToFinish runs, since both read it.
        mDtvMap = new HashMap<>();
        JXApplication application = (JXApplication) getApplication();
        AMapLocation loc = application.getLocation();
        if (loc != null) {
            mLongitude = loc.getLongitude();
            mLatitude = loc.getLatitude();
        }

    }

    /**
     * onCreate calls this before initData, so mUriArray is still null here and the add icon is
     * always placed in the first row.
     */
    private void initView() {

        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mAtb.setLeftBtn(mLeftListener, "个人").setTitle("发布信息");

        mLlImgCon1 = (LinearLayout) findViewById(R.id.ll_img_content1);
        mLlImgCon2 = (LinearLayout) findViewById(R.id.ll_img_content2);
        mEtIssueInfo = (EditText) findViewById(R.id.tv_issue_info);
        mTvLoc = (TextView) findViewById(R.id.tv_loc);
        mBtnIssue = (Button) findViewById(R.id.btn_issue);
        mCb = (CheckBox) findViewById(R.id.cb_openneed);
        mFl_labels = (FlowLayout) findViewById(R.id.fl_labels);
        mEt_label = (EditText) findViewById(R.id.et_label);

        if (mUriArray == null || mUriArray.size() < 4) {
            Bitmap icBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg_normal);
            //第一行显示 又机会添加图片时显示
            addImg(icBit, addImgListener, mLlImgCon1, -1);
        }
    }

    /**
     * Wires the label field, the publish button and the location text; the title bar's back button
     * is wired in initView.
     */
    private void initAction() {
        mEt_label.setOnEditorActionListener(this); //输入标签
        mBtnIssue.setOnClickListener(mIssueListener);
        mTvLoc.setOnClickListener(getLocClickListener);
    }

    //从相册选取图片返回时 用mUriArray重新描绘 获取图片
    private void resetImgs() {
        // Rebuilds both thumbnail rows from scratch. Indices 0 to 3 go to the first row and 4 and
        // up to the second, then the add icon follows unless six or more photos exist. With 5
        // photos row one holds 0 to 3 and row two holds 4 plus the add icon; with 6 no add icon is
        // shown.
        mLlImgCon1.removeAllViews();
        mLlImgCon2.removeAllViews();
        //根据选择的图片生成图标。
        for (int i = 0; i < mUriArray.size(); i++) {
            if (i < 4) {
                addImg(null, photoListener, mLlImgCon1, i);
            } else {
                addImg(null, photoListener, mLlImgCon2, i);
            }
        }
        Bitmap icBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addimg_normal);
        //判断是否要在下面添加 照相图标
        if (mUriArray.size() < 4) {
            addImg(icBit, addImgListener, mLlImgCon1, -1);
        } else if (mUriArray.size() < 6) {
            //第二行显示
            addImg(icBit, addImgListener, mLlImgCon2, -1);
        }
    }


    /**
     * 一行最多显示 4张图片
     * 把图片（postion 为 -1 时是添加图标）加到线性布局 l 中
     */
    private void addImg(Bitmap bitmap, OnClickListener onClickListener, LinearLayout l, int postion) {
        //(屏幕宽 - padding - margin) / 4
        int marginT = 10;
        int marginB = 10;
        int marginL = 5;
        // Square side for each thumbnail: screen width minus 105 px of fixed space and five 5 px
        // gaps, split four ways with integer division. A 1080 px screen gives (1080 - 105 - 25) /
        // 4 = 237.
        int width = (ScreenUtils.getScreenWidth(this) - 105 - 5 * 5) / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        //设置间距
        lp.setMargins(marginL, marginT, 0, marginB);

        ImageView img = getImg(width, postion);
        // The position tag tells photoListener which photo was tapped; -1 marks the add icon,
        // which carries addImgListener instead.
        img.setTag(postion);
        img.setOnClickListener(onClickListener);
        l.addView(img, lp);
    }

    /**
     * Thumbnails are centre-cropped to the square. Position -1 shows the add icon; any other
     * position loads that mUriArray entry through ImageLoader, using the loading, empty and error
     * images set up in initData.
     */
    private ImageView getImg(int width, int postion) {
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setMaxHeight(width);
        iv.setMaxWidth(width);

        if (postion == -1) {
            //添加图标
            iv.setImageResource(R.drawable.icon_addimg_normal);
        } else {
            //获取图片
            LogUtil.d(TAG, "原图在SD卡上的地址：" + mUriArray.get(postion));
            //原图在SD卡上的地址。
            ImageLoader.getInstance()
                    .displayImage(mUriArray.get(postion), iv, options);
        }
        return iv;
    }


    /**
     * Variant that stretches an already decoded bitmap to the square instead of loading a URI.
     */
    private ImageView getImg(Bitmap bitmap, int width) {
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setMaxHeight(width);
        iv.setMaxWidth(width);
        iv.setImageBitmap(bitmap);

        return iv;
    }


    //拍照
    private void takePhoto() {
        // Without external storage there is nowhere to write the capture file, so the camera is
        // not started.
        if (!FileUtils.isSDExists()) {
            showToastShort(this, "未发现可用SD卡，无法拍照");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture file is named after the current time formatted as yyyyMMddHHmmss with a
            // .png suffix, inside AppConfig.IMG_PATH.
            File file = FileUtils
                    .getImgFile(AppConfig.IMG_PATH
                            , TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss")) + ".png");
            // Kept in a field because the camera writes to this file and onActivityResult reads
            // the path back from here; onSaveInstanceState also stores it.
            imgUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri); //EXTRA_OUTPUT是系统常量
            startActForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    //从相册选取
    private void pickupPhoto() {
        // Hands the current list to the picker under "uris"; its result under "sel_uris" replaces
        // the list as a whole.
        Intent intent = new Intent(this, PhotoFoldersActivity.class);
        intent.putStringArrayListExtra("uris", mUriArray);
        startActForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    //图标点击监听
    OnClickListener addImgListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击添加图标
            new ActionSheetDialog(IssueInfoActivity.this).builder().setCanceledOnTouchOutside(true)
                    .setCancelable(true).addSheetItem("拍照",
                    ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            takePhoto();
                        }
                    }).addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    pickupPhoto();
                }
            }).show();
        }
    };

    //点击图片 跳转到图片详情Activity
    OnClickListener photoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the full list and the tapped position; the details screen may return positions
            // to delete under "del_indexs".
            Intent intent = new Intent(IssueInfoActivity.this, PhotoDetailsActivity.class);
            intent.putStringArrayListExtra("img_path", mUriArray);
            intent.putExtra("index", (int) v.getTag());
            startActForResult(intent, REQUEST_CODE_EIDT_PHOTO);
        }
    };

    //获取地址
    OnClickListener getLocClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also passes its own request code as an extra.
            Intent intent = new Intent(IssueInfoActivity.this, PickupGroupSiteActivity.class);
            //点击获取地址
            intent.putExtra("REQUEST_CODE_PICK_LOC", REQUEST_CODE_PICK_LOC);
            startActForResult(intent, REQUEST_CODE_PICK_LOC);
        }
    };

    //发布信息监听
    OnClickListener mIssueListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            issueInfo();
        }
    };

    //删除标签按钮监听
    //子View的按钮点击
    OnClickListener mDtvClickListener = new OnClickListener() {
        // The tapped delete button's tag is the key given in addLabel. The label is dropped from
        // the map, its text from mTagList, and its view from the flow layout.
        @Override
        public void onClick(View v) {
            //每次删除一个标签
            if (mDtvMap.size() == 0) return;
            DeleteTextView dtv = mDtvMap.get(v.getTag());

            //从缓存中移除
            mDtvMap.remove(v.getTag());

            //从标签序列中移除
            mTagList.remove(dtv.getText().toString().trim());

            //从底部移除
            mFl_labels.removeView(dtv);
        }
    };

    OnClickListener mLeftListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sureToFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_issue_info);

        // initView must run before initData and initAction, because both use views it looks up.
        initView();
        initData();
        initAction();
        // The camera may outlive this activity; its photo is read from the saved imgUri.
        if (savedInstanceState != null && savedInstanceState.getString("imgUri") != null) {
            imgUri = Uri.parse(savedInstanceState.getString("imgUri"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从照相机返回时
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            //如果图片列表 是空
            if (mUriArray == null) {
                mUriArray = new ArrayList<>();
            }
            LogUtil.d(TAG, "拍照完成 路径为： " + imgUri.toString());
            //拍照路径。
            mUriArray.add(0, imgUri.toString());
            resetImgs();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO) {
            //从相册选取 返回时
            LogUtil.d(TAG, "拾取图片确认返回");
            // A missing or empty selection keeps the current list.
            ArrayList<String> sel_uris = data.getStringArrayListExtra("sel_uris");
            if (sel_uris == null || sel_uris.size() == 0) {
                return;
            }
            mUriArray = sel_uris;
            //移除图片，重现设置图片
            resetImgs();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EIDT_PHOTO) {
            //点击查看返回时 返回要删除照片的下标数据
            ArrayList<Integer> del_indexses = data.getIntegerArrayListExtra("del_indexs");
            //判断要删除的图片是否存在
            if (del_indexses == null || del_indexses.size() == 0) {
                return;
            }
            for (int index : del_indexses) {
                mUriArray.remove(index);
            }
            //重新显示图片
            resetImgs();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_LOC) {
            //获取地址 返回
            mLoc = data.getStringExtra("loc");
            // Missing extras default to 0, which makes uploadInfoAndImgs leave out the
            // coordinates.
            mLongitude = data.getDoubleExtra("longitude", 0);
            mLatitude = data.getDoubleExtra("latitude", 0);

            mTvLoc.setText(mLoc);

        }
    }

    //上传信息
    public void issueInfo() {

        // Kept in a field because, with photos, the second upload step runs later from mHandler
        // and reads it there.
        infoTxt = mEtIssueInfo.getText().toString();

        if (TextUtils.isEmpty(infoTxt)) {
            showToastShort(this, "请填写信息内容");
        } else {
            // The dialog is dismissed by the response handlers of whichever request finishes the
            // flow.
            showProgressDialog();

            //获取token
            token = PreferencesUtils.getString(this, "jx_token");
            // 有照片的话，先上传照片，如果是网络返回地址，然后上传信息
            //上传照片
            if (mUriArray != null && mUriArray.size() != 0) {

                // Encoding runs on a worker thread because it decodes and compresses every photo;
                // the HTTP call itself is started back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        //获取base64列表
                        List<String> base64List = getBase64List();

                        JSONObject object = new JSONObject();
                        StringEntity entity = null;
                        try {
                            // Request body shape: {"imgs": [base64 strings], "token": token}.
                            JSONArray imgs = new JSONArray(base64List);
                            object.put("imgs", imgs);
                            object.put("token", token);
                            entity = new StringEntity(object.toString(), HTTP.UTF_8);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        //token 不写入日志
                        object.remove("token");
                        LogUtil.i(TAG, "上传图片 传入参数 : " + object.toString());
                        final StringEntity finalEntity = entity;
                        IssueInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AsyncHttpUtilClient.post(IssueInfoActivity.this
                                        , "/img/upload"
                                        , finalEntity, "application/json",
                                        uploadImgsResponseHandler);
                            }
                        });
                    }
                }).start();

            } else {
                //无照片直接发布数据
                uploadInfoAndImgs(infoTxt);
            }

        }
    }

    //上传信息和图片地址
    private void uploadInfoAndImgs(String txt) {

        //上传信息。
        StringEntity entity = null;
        // Request body: tags as an array, location as the picked place name, coord as [longitude,
        // latitude] or empty, content holding txt and, after an image upload, img URLs, and the
        // token.
        JSONObject object = new JSONObject();
        JSONArray tagArray = new JSONArray();
        JSONArray locArray = new JSONArray();
        JSONObject content = new JSONObject();
        try {
            //添加标签
            if (mTagList != null) {
                for (int i = 0; i < mTagList.size(); i++) {
                    tagArray.put(mTagList.get(i));
                }
            }

            //设置地址
            if (mLongitude != 0 && mLatitude != 0) {
                locArray.put(mLongitude);
                locArray.put(mLatitude);
            }

            //说说的文字 和 图片地址
            if (mImgsUrlArray == null || mImgsUrlArray.size() <= 0) {
                content.put("txt", txt);
            } else {
                JSONArray imgUrlArray = new JSONArray(mImgsUrlArray);

                content.put("txt", txt);
                content.put("img", imgUrlArray);
            }

            object.put("tags", tagArray);
            // JSONObject.put with a null value removes the key, so location is absent until a
            // place has been picked.
            object.put("location", mLoc);
            object.put("coord", locArray);
            object.put("content", content);
            object.put("token", token);

            entity = new StringEntity(object.toString(), HTTP.UTF_8);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //token 不写入日志
        object.remove("token");
        LogUtil.d("HttpCommon_login", "发布信息 上传参数 : " + object.toString());
        // The reply goes to jsonHandler, which closes the screen on success.
        AsyncHttpUtilClient.post(this, "/info/pub", entity, "application/json", jsonHandler);
    }

    //获取base64列表
    //压缩。在存在 手机中。
    //获取 base64
    private List<String> getBase64List() {
        // For each photo, resolves the URI to a file path, loads a reduced bitmap and
        // base64-encodes it. Photos that fail to load are skipped, so the list can be shorter than
        // mUriArray and its positions need not match.
        List<String> base64List = new ArrayList<>();
        for (int i = 0; i < mUriArray.size(); i++) {
            Uri uri = Uri.parse(mUriArray.get(i));
            String realPath = FileUtils.getRealPath(this, uri);

            Bitmap zoomBit = null;
            try {
                zoomBit = FileUtils.revitionImageSize(realPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String s = "存在";
            if (zoomBit == null) {
                s = "不存在";
            }
            LogUtil.i(TAG, realPath + s);

            if (zoomBit != null) {
                base64List.add(FileUtils.bitmapToBase64(zoomBit));
            }

            //压缩后的图保存在 手机中。在SD卡上。
            FileUtils.saveBitmap2SD(AppConfig.COMPRESSION_IMG_PATH
                    , zoomBit, TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyyMMddHHmmss")) + ".jpg");
        }
        return base64List;
    }

    JsonHttpResponseHandler uploadImgsResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A missing errno reads as -100 and is handled as a failure, like any non-zero value.
            int errno = response.optInt("errno", -100);
            LogUtil.i(TAG, "上传图片 返回数据 : " + response.toString());
            if (errno == 0) {
                // Collects each returned item's origin URL in response order; a missing field
                // becomes an empty string.
                mImgsUrlArray = new ArrayList<>();
                try {
                    JSONArray imgArray = response.getJSONArray("data");
                    for (int i = 0; i < imgArray.length(); i++) {
                        JSONObject jo = imgArray.getJSONObject(i);
                        mImgsUrlArray.add(jo.optString("origin"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //上传信息 和 图片地址
                mHandler.sendEmptyMessage(RESULT_UPLOAD_IMG_SUCCEED);
            } else {
                // The server's error text is shown, and the info request is not sent.
                showToastLong(IssueInfoActivity.this, response.optString("error"));
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            dismissProgressDialog();
            LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable
                    + "\nresponseString," + responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // JSON-object failures are routed to the array overload with null, so this failure
            // path also logs and dismisses the dialog.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    /**
     * errno 0 closes the screen; otherwise the server's error text is shown and the edits stay in
     * place.
     */
    JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int errno = response.optInt("errno", -100);
            dismissProgressDialog();
            LogUtil.i(TAG, "发布信息 返回数据 : " + response.toString());
            if (errno == 0) {
                showToastShort(IssueInfoActivity.this, "信息发布成功");
                finishWithAnim(IssueInfoActivity.this);
            } else {
                showToastLong(IssueInfoActivity.this, response.optString("error"));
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
            // Both remaining failure overloads funnel into the array overload, so each failure
            // logs and dismisses the dialog.
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONArray) null);
        }
    };

    private String infoTxt;

    /**
     * Created with the activity on the main thread, so the second upload step runs there. Message
     * values other than RESULT_UPLOAD_IMG_SUCCEED are ignored.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_UPLOAD_IMG_SUCCEED://当图片上传成功后
                    //上传信息
                    uploadInfoAndImgs(infoTxt);
                    break;
            }
            return false;
        }
    });

    /**
     * 当按下返回值时。提示是否退出，同时模板还在。
     * 是否删除，此次编辑信息。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled, so keys other than back do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sureToFinish();
        }
        return true;
    }

    private void sureToFinish() {
        // Leaves at once when there are no photos, no text and no labels; otherwise asks first.
        // Label text still in the input field does not count.
        if ((mUriArray == null || mUriArray.size() == 0)
                && TextUtils.isEmpty(mEtIssueInfo.getText().toString()) && mDtvMap.size() == 0) {
            finishWithAnim(IssueInfoActivity.this);
        } else {
            new AlertDialog(IssueInfoActivity.this).builder()
                    .setCancelable(true)
                    .setTitle("确认信息")
                    .setMsg("确认放弃本次编辑信息？")
                    .setNegativeButton("放弃", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //用户确定退出，删除掉 cachePath里的图片。
                            FileUtils.deleteFile(new File(AppConfig.IMG_PATH));
                            finishWithAnim(IssueInfoActivity.this);
                        }
                    })
                    .setPositiveButton("继续编辑", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Coordinates, the pending camera file and the photo list are saved. Of these, onCreate
        // reads back only imgUri.
        outState.putDouble("mLongitude", mLongitude);
        outState.putDouble("mLatitude", mLatitude);
        if (imgUri != null) {
            outState.putString("imgUri", imgUri.toString());
        }
        outState.putStringArrayList("mUriArray", mUriArray);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the activity is destroyed.
        dismissProgressDialog();
    }


}
