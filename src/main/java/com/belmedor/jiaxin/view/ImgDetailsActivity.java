/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the "img_path" extra, opening
 * at the "index" extra and keeping a "current / total" counter in tvPhotoID. Each URL gets its own
 * black-backed ImageView, which ImageLoader fills asynchronously, and the views are given to the
 * ViewPager through SplashViewPagerAdapter.
 */
package com.belmedor.jiaxin.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.SplashViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImgDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private static final String TAG = ImgDetailsActivity.class.getSimpleName();
	private TextView tvPhotoID;
	private ViewPager vp;
	private SplashViewPagerAdapter vpAdapter;
	private DisplayImageOptions options;
	private ArrayList<String> imgUriArray;
	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		initAction();

	}
	private void initView() {
		setContentView(R.layout.activity_photo_details);
		tvPhotoID=(TextView) findViewById(R.id.tv_photo_id);
		vp=(ViewPager)findViewById(R.id.viewpager);
		findViewById(R.id.photo_relativeLayout).setVisibility(View.GONE);
	}
	private void initAction() {
		vp.setOnPageChangeListener(this);
	}

	private  ArrayList<View> imgArray;
	private void initData() {
		// Placeholders cover loading, empty URLs and failed loads. RGB_565 uses two bytes per
		// pixel instead of four, and EXIF orientation is respected.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imgUriArray=getIntent().getStringArrayListExtra("img_path");
		final int index = getIntent().getIntExtra("index", 0);
		// With a null or empty URL list, no views are built and the pager gets no adapter.
		if (null != imgUriArray && imgUriArray.size() != 0) {
			getImgArray(imgUriArray);
			vpAdapter = new SplashViewPagerAdapter(imgArray);
			vp.setAdapter(vpAdapter);
			vp.setCurrentItem(index);
			// The counter is 1-based, so index 2 of five images shows "3 / 5".
			tvPhotoID.setText((index+1)+" / "+imgArray.size());
		}
	}
	/**
	 * Builds one view per URL in order and stores them in imgArray, so page i of the pager shows
	 * the i-th URL.
	 */
	private ArrayList<View> getImgArray(ArrayList<String> imgUriArray) {
		imgArray=new ArrayList<>();
		for (String url:imgUriArray){
			imgArray.add(getImgFromUrl(url));
		}
		return imgArray;
	}
	private ImageView getImgFromUrl(String url) {
		ImageView img = new ImageView(this);
		img.setBackgroundColor(Color.BLACK);
		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(url, img, options);
		return img;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs on every scroll step. The position is the first page currently displayed, so while
		// a drag shows two pages the counter names the left one.
		tvPhotoID.setText((position+1)+" / "+imgUriArray.size());
	}
	@Override
	public void onPageSelected(int position) {
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
