/*
 * Hosts three pages (activities, nearby partners, nearby groups) in the view pager set up by
 * ViewPagerFragment, and switches the title bar's right button to match the selected page. The
 * filter buttons open a sift screen preset with the current filter values read from the child
 * fragments. The selected tab index is saved and restored so a rebuilt screen reopens on the same
 * page.
 */
package com.belmedor.jiaxin.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.view.AroundActSiftActivity;
import com.belmedor.jiaxin.view.FilterOfAroundPartnerActivity;

/**
 * 附近
 */
public class AroundFragment extends ViewPagerFragment {

    private final static String TAG = AroundFragment.class.getSimpleName();
    /**
     * The child fragments are kept as fields so the filter button listeners can read their current
     * filter values.
     */
    private AroundPartnerFragment mPartnerFragment;
    private AroundGroupFragment mGroupFragment;
    private AroundActFragment mAroundActFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflateView = inflater.inflate(R.layout.fragment_around, container, false);
        if (savedInstanceState != null) {
            // Restored before initView so setTitleBar shows the button for the saved page.
            mCurIndex = savedInstanceState.getInt("mCurIndex", 0);
        }
        initView(inflateView);
        initTabColumn();
        return inflateView;
    }

    @Override
    protected void initView(View inflateView) {
        super.initView(inflateView);
        mPartnerFragment = new AroundPartnerFragment();
        mGroupFragment = new AroundGroupFragment();
        mAroundActFragment = new AroundActFragment();

        // The order of mTabs and mFragments must match, and setTitleBar relies on it: 0 is
        // activities, 1 is partners, 2 is groups.
        mTabs = new String[]{
                getString(R.string.act),
                getString(R.string.around_pertner),
                getString(R.string.around_group)
        };
        mFragments = new Fragment[]{
                mAroundActFragment,
                mPartnerFragment,
                mGroupFragment};
        mATitleBar.setTitle("附近");
        setTitleBar(mCurIndex);
    }

    private void setTitleBar(int index) {
        // Page 0 gets the activity filter, page 1 the partner filter, and any other page hides the
        // button.
        if (index == 0) {
            mATitleBar.setRightBtn(actBtnOnClickListener, getString(R.string.filtrate)).setRightBtnInVis(View.VISIBLE);
        } else if (index == 1) {
            mATitleBar.setRightBtn(partnerBtnOnClickListener, getString(R.string.filtrate)).setRightBtnInVis(View.VISIBLE);
        } else {
            mATitleBar.setRightBtnInVis(View.GONE);
        }
    }

    @Override
    protected void initTabColumn() {
        super.initTabColumn();
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mVpContent.setCurrentItem(position);
                // Swiping keeps the tab highlight and the title bar button in step with the shown
                // page.
                selectTab(position);
                setTitleBar(position);
            }
        });
    }

    //筛选邻友按钮
    View.OnClickListener partnerBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FilterOfAroundPartnerActivity.class);
            // Passes the partner fragment's current gender and order so the filter screen opens
            // with them selected.
            intent.putExtra("mGender", mPartnerFragment.mGender);
            intent.putExtra("mOrder", mPartnerFragment.mOrder);
            // Request code 201 marks the partner filter and 301 the activity filter, so a returned
            // result can be told apart.
            startActivityForResult(intent, 201);
        }
    };

    //筛选活动按钮
    View.OnClickListener actBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AroundActSiftActivity.class);
            // Reads the activity fragment's package-private city and order fields directly.
            intent.putExtra("city", mAroundActFragment.mCurCity);
            intent.putExtra("order", mAroundActFragment.mOrder);
            startActivityForResult(intent, 301);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore the same page after recreation.
        outState.putInt("mCurIndex", mCurIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
