/*
 * Welcome screen that pages through four full-screen images with a row of dots beneath them, then
 * moves on to the login screen. initView builds one cropped ImageView per drawable for the pager
 * and one tappable dot per page, tagged with its index. Paging and dot taps keep the dots in step
 * through onPageSelected, and login opens either from a tap on the last image or from a swipe past
 * the last page, which onPageScrollStateChanged detects.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.SplashViewPagerAdapter;

import java.util.ArrayList;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int[] mPagerViewids;
	private ArrayList<View> mViewArray;
	private LinearLayout mLlPoint;
	private ImageView[] mPointViews;
	/**
	 * Index of the marked dot; only onPageSelected updates it.
	 */
	private int mLastPointIndex = 0;
	/**
	 * False from the start of a drag until it settles; set true on settling and on every idle.
	 */
	private boolean mIsScrolled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		mPagerViewids = new int[] { R.drawable.ic_splash01,
				R.drawable.ic_splash02, R.drawable.ic_splash03,
				R.drawable.ic_splash04 };
		mViewPager = (ViewPager) findViewById(R.id.vp_content);
		mLlPoint = (LinearLayout) findViewById(R.id.ll_content);

		mViewArray = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < mPagerViewids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(mPagerViewids[i]);
			iv.setLayoutParams(params);
			mViewArray.add(iv);
		}
		// Only the last image opens login on tap.
		mViewArray.get(mPagerViewids.length - 1).setOnClickListener(
				img3OnClickListener);
		mViewPager.setAdapter(new SplashViewPagerAdapter(mViewArray));
		mViewPager.setOnPageChangeListener(this);

		// One dot per page, in page order, so a dot's array index, tag and page index are the same
		// number.
		mPointViews = new ImageView[mViewArray.size()];
		for (int i = 0; i < mPointViews.length; i++) {
			mPointViews[i] = new ImageView(this);
			mPointViews[i].setImageResource(R.drawable.splash_point_img);
			mPointViews[i].setSelected(false);
			mPointViews[i].setPadding(30, 20, 30, 20);
			mPointViews[i].setOnClickListener(pointOnClickListener);
			mPointViews[i].setTag(i);
			mLlPoint.addView(mPointViews[i], LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The pager starts on page 0, so its dot is marked here.
		mPointViews[0].setSelected(true);
	}

	View.OnClickListener pointOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			// Tapping the current dot does nothing; otherwise setCurrentItem also leads to
			// onPageSelected, which redraws all dots and moves mLastPointIndex.
			if (index != mLastPointIndex) {
				mPointViews[index].setSelected(true);
				mPointViews[mLastPointIndex].setSelected(false);
				mViewPager.setCurrentItem(index);
			}
		}
	};

	View.OnClickListener img3OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			startAct(SplashActivity.this, LoginActivity.class);
			finish();
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mPointViews.length; i++) {
			// Relies on child i of the dot row being dot i, as added in initView.
			mLlPoint.getChildAt(i).setSelected(position == i);
		}
		mLastPointIndex = position;
		mViewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// Reaching idle on the last page straight after a drag, with no settle, means the user
		// pushed past the end.
		case ViewPager.SCROLL_STATE_IDLE:
			// -----每次滑动到最后一页的时候并且再次向下滑动 就会进入下一个Activity
			if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
					.getCount() - 1 && !mIsScrolled) {
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
			// Set after the check so idling again without a new drag does not count as a push past
			// the end.
			mIsScrolled = true;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动，开始滑动
			mIsScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 松手后自动滑向目标页
			mIsScrolled = true;
			break;
		}
	}
}
