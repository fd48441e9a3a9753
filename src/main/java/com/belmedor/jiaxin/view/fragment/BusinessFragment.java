/*
 * Hosts the business tab: two child fragments, business circle and partner circle, shown as pages
 * of the ViewPager from ViewPagerFragment. initView creates the children, fills mFragments and
 * mTabs, and sets the title. initTabColumn then keeps the selected tab and the title bar's right
 * button in step with the shown page. mCurIndex is saved and restored so a recreated view reopens
 * on the same page.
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
import com.belmedor.jiaxin.bean.SerializableMap;
import com.belmedor.jiaxin.view.BusinessCirSearchActivity;
import com.belmedor.jiaxin.view.IssueInfoActivity;

/**
 * 生意 tab 页
 */
public class BusinessFragment extends ViewPagerFragment {
    /**
     * New child instances are created each time initView runs.
     */
    BusinessCircleFragment mBusinessCircleFragment;
    BusinessPartnerCircleFragment mBusinessPartnerCircleFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_business, container, false);
        if (savedInstanceState != null) {
            // Defaults to page 0 when no index was saved.
            mCurIndex = savedInstanceState.getInt("mCurIndex", 0);
        }
        // initView fills mFragments and mTabs before initTabColumn runs.
        initView(inflateView);
        initTabColumn();
        return inflateView;
    }

    @Override
    protected void initView(View inflateView) {
        super.initView(inflateView);
        mBusinessCircleFragment = new BusinessCircleFragment();
        mBusinessPartnerCircleFragment = new BusinessPartnerCircleFragment();

        mFragments = new Fragment[] {
                mBusinessCircleFragment,
                mBusinessPartnerCircleFragment
        };

        mTabs = new String[] {
          getString(R.string.business_circle),
          getString(R.string.partner_circle)
        };
        mATitleBar.setTitle(getString(R.string.business));
        // Picks the right-hand button for the restored page before any swipe happens.
        setTitleBar(mCurIndex);
    }

    @Override
    protected void initTabColumn() {
        super.initTabColumn();
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight and the title button in step with the swiped page.
                selectTab(position);
                setTitleBar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens the page restored in onCreateView, or page 0.
        mVpContent.setCurrentItem(mCurIndex);
    }

    /**
     * Any position other than 0 gets the search button.
     */
    private void setTitleBar(int position) {
        // The business circle shows the edit button, which opens IssueInfoActivity; the partner
        // circle shows the search button, which opens BusinessCirSearchActivity.
        if (position == 0) {
            mATitleBar.setRightImgBtn(issueBtnOnClickListener, R.drawable.icon_edit_info);
        } else {
            mATitleBar.setRightImgBtn(searchBtnOnClickListener, android.R.drawable.ic_menu_search);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to reopen the same page.
        outState.putInt("mCurIndex", mCurIndex);
    }

    View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BusinessCirSearchActivity.class);
            Bundle bundle = new Bundle();
            // Hands the partner circle's current mSearchMap to the search screen, wrapped so it
            // fits in the Bundle.
            SerializableMap serializableMap = new SerializableMap(mBusinessPartnerCircleFragment.mSearchMap);
            bundle.putSerializable("search_map", serializableMap);
            intent.putExtras(bundle);
            // Started directly rather than through startAct, so no custom transition is applied.
            startActivity(intent);
        }
    };

    View.OnClickListener issueBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through startAct, so the issue screen opens with the slide-in animation.
            startAct(getActivity(), IssueInfoActivity.class);
        }
    };
}
