/*
 * Shows a list of image paths in a swipeable pager and lets the user delete pages, then returns
 * the deletions to the caller. The paths come from the "img_path" extra and the start page from
 * "index". Each path becomes a full-size ImageView on a black background, loaded through
 * ImageLoader, and the list of views backs SplashViewPagerAdapter. Deleting removes the current
 * view and records its index. The activity then either refreshes the adapter or, once no image is
 * left, finishes with RESULT_OK. The sure button also returns RESULT_OK with the indexes under
 * "del_indexs", while cancel returns RESULT_CANCELED.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.SplashViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 照片详情
 */
public class PhotoDetailsActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = PhotoDetailsActivity.class
            .getSimpleName();
    public static final int RESULT_CODE_CANCEL = 40011;
    public static final int RESULT_CODE_SURE = 40012;
    private ViewPager vp;
    private TextView tvPhotoID;
    private Button btnDel;
    private Button btnCancel;
    private Button btnSure;
    private DisplayImageOptions options;
    private ArrayList<String> imgUriArray;
    private ArrayList<View> imgArray;
    private SplashViewPagerAdapter vpAdapter;
    /**
     * Created on the first delete. If nothing was deleted it stays null, and the sure button then
     * puts a null list under "del_indexs".
     */
    private ArrayList<Integer> delIndexArray;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAction();

    }

    private void initView() {
        setContentView(R.layout.activity_photo_details);
        tvPhotoID = (TextView) findViewById(R.id.tv_photo_id);
        vp = (ViewPager) findViewById(R.id.viewpager);
        btnCancel = (Button) findViewById(R.id.btn_photo_cancel);
        btnDel = (Button) findViewById(R.id.btn_photo_del);
        btnSure = (Button) findViewById(R.id.btn_photo_sure);
    }

    private void initAction() {
        vp.setOnPageChangeListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    /**
     * "index" counts from zero while the label counts from one: an index of 2 with 5 paths shows
     * "3 / 5". With a missing or empty path list, no adapter is set and imgArray stays null.
     */
    private void initData() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imgUriArray = getIntent()
                .getStringArrayListExtra("img_path");
        int index = getIntent().getIntExtra("index", 0);
        if (imgUriArray != null && imgUriArray.size() != 0) {
            getImgArray(imgUriArray);
            vpAdapter = new SplashViewPagerAdapter(imgArray);
            vp.setAdapter(vpAdapter);
            vp.setCurrentItem(index);
            tvPhotoID.setText(index + 1 + " / " + imgArray.size());
        }
    }

    /**
     * Fills the imgArray field and also returns it; initData relies on the field.
     */
    private ArrayList<View> getImgArray(ArrayList<String> urls) {
        imgArray = new ArrayList<View>();
        for (String url : urls) {
            imgArray.add(getImgFromUrl(url));
        }
        return imgArray;
    }

    private ImageView getImgFromUrl(String url) {
        ImageView img = new ImageView(this);
        // Opaque black fills the area around images that do not cover the page.
        img.setBackgroundColor(0xff000000);
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(url, img, options);
        return img;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The label is updated on every scroll callback, so it follows the position reported while
        // swiping.
        tvPhotoID.setText(position + 1 + " / " + imgArray.size());
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_photo_cancel:
            // No delete indexes are returned.
            setResult(RESULT_CANCELED);
            finishWithAnim(this);
            break;
        case R.id.btn_photo_del:
            // The index is into the list as it is after earlier deletions, not the original
            // positions. Example: deleting position 1 twice from [a,b,c] records [1,1], meaning b,
            // then c. The caller has to apply the indexes in order. With no images there is
            // nothing to delete.
            if (imgArray == null) {
                break;
            }
            int currentItem = vp.getCurrentItem();
            imgArray.remove(currentItem);
            if (delIndexArray == null) {
                delIndexArray = new ArrayList<Integer>();
            }
            delIndexArray.add(currentItem);

            if (imgArray.size() == 0) {
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("del_indexs", delIndexArray);
                setResult(RESULT_OK, intent);
                finishWithAnim(this);
            } else {
                // The adapter is given the shortened list so that the pager drops the removed
                // page.
                vpAdapter.setViews(imgArray);
            }
            break;
        case R.id.btn_photo_sure:
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("del_indexs", delIndexArray);
            setResult(RESULT_OK, intent);
            finishWithAnim(this);
            break;
        default:
            break;
        }
    }

}
