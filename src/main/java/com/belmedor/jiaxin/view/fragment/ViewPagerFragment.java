/*
 * Base class for screens that pair a horizontally scrolling strip of text tabs with a ViewPager of
 * fragments. A subclass fills mTabs and mFragments, calls initView to bind the strip, its
 * container and the pager, and then calls initTabColumn to build one TextView per tab and attach
 * the adapter. Tapping a tab marks it selected and pages to it, and selectTab selects a tab by
 * index and scrolls the strip.
 */
package com.belmedor.jiaxin.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.CommonFragmentPagerAdapter;
import com.belmedor.jiaxin.utils.ScreenUtils;

public class ViewPagerFragment extends BaseFragment implements View.OnClickListener {
    protected HorizontalScrollView mHsvTabs;
    protected LinearLayout mLlTabs;
    protected ViewPager mVpContent;
    protected String[] mTabs;
    protected Fragment[] mFragments;
    /**
     * Index of the tab that initTabColumn marks selected first; selectTab updates it.
     */
    protected int mCurIndex = 0;

    @Override
    protected void initView(View inflateView) {
        initTitleBar(inflateView);
        mHsvTabs = (HorizontalScrollView) inflateView.findViewById(R.id.hsv_around_tabs);
        mLlTabs = (LinearLayout) inflateView.findViewById(R.id.ll_around_tabs);
        mVpContent = (ViewPager) inflateView.findViewById(R.id.vp_content);
    }

    protected void initTabColumn() {
        // Each tab is given an equal share of the screen width, e.g. 1080 px across 4 fragments
        // gives 270 px per tab; mFragments must be non-empty or this divides by zero.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) / mFragments.length, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < mTabs.length; i++) {
            TextView tvTab = new TextView(getActivity());
            tvTab.setTextAppearance(getActivity(), R.style.around_tabs_test_style);
            tvTab.setBackgroundResource(R.drawable.around_tab_bg);
            tvTab.setGravity(Gravity.CENTER);
            // Each tab gets its loop index as its view id, so the n-th child of mLlTabs has id n.
            tvTab.setId(i);
            tvTab.setText(mTabs[i]);

            /** 设置默认Tab */
            if (mCurIndex == i) {
                tvTab.setSelected(true);
            }

            tvTab.setOnClickListener(this);
            mLlTabs.addView(tvTab, layoutParams);
        }
        // The adapter is set only after the tabs are added, and it assumes mTabs and mFragments
        // line up by index.
        mVpContent.setAdapter(new CommonFragmentPagerAdapter(getChildFragmentManager(), mFragments));
    }

    protected void selectTab(int tabIndex) {
        mCurIndex = tabIndex;

        for (int i = 0; i < mTabs.length; i++) {
            View childView = mLlTabs.getChildAt(i);

            /** Tab标签水平滚动到中间位置 */
            int childWidth = childView.getMeasuredWidth();
            int childLeft = childView.getLeft();
            // For example, with 4 fragments, a 1080 px screen and a child 270 px wide at left 540,
            // v = 67 + 540 - 270 = 337.
            int v = childWidth / mFragments.length + childLeft - ScreenUtils.getScreenWidth(getActivity()) / mFragments.length;
            mHsvTabs.smoothScrollTo(v, 0);
            childView.setSelected((mCurIndex == i));
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped view by identity against each child, clears the selection on all the
        // others and pages to the matching index with a smooth scroll.
        for (int i = 0; i < mLlTabs.getChildCount(); i++) {
            View childView = mLlTabs.getChildAt(i);
            if (childView != v) {
                childView.setSelected(false);
            } else {
                childView.setSelected(true);
                mVpContent.setCurrentItem(i, true);
            }
        }
    }
}
