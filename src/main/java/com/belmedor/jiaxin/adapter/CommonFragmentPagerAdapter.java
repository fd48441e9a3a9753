/*
 * Serves a fixed array of already-created fragments to a ViewPager: position indexes straight into
 * the array and the page count is its length, so the array must not be null.
 */
package com.belmedor.jiaxin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 固定的一组Fragment页面
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] mFragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
