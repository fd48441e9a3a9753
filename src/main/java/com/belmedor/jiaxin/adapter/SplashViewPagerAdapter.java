/*
 * Pages a ViewPager through prebuilt views: instantiateItem attaches the view at a position to the
 * container and returns it as the page key, isViewFromObject matches that key by identity, and
 * destroyItem detaches it. A view can have only one parent at a time, so each view in the list
 * serves one page.
 */
package com.belmedor.jiaxin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以一组View为页面的ViewPager适配器(引导页、图片查看)
 */
public class SplashViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;

    public SplashViewPagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    /**
     * Replacing the list alone does not refresh pages already attached; getItemPosition below
     * makes the pager rebuild them.
     */
    public void setViews(ArrayList<View> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setViews, so a deleted page does not stay on screen.
        return POSITION_NONE;
    }
}
