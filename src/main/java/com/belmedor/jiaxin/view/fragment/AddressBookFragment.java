/*
 * Hosts the address-book tabs for partners, groups and activities in the pager inherited from
 * ViewPagerFragment, and keeps the title bar's add button matched to the visible tab. onCreateView
 * restores the saved tab index, builds the three child fragments and tab titles in initView, and
 * then wires the pager listener in initTabColumn. onSaveInstanceState stores the index so that it
 * survives recreation.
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
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.view.AddPartnerActivity;
import com.belmedor.jiaxin.view.JoinOrCreateActActivity;
import com.belmedor.jiaxin.view.JoinOrCreateGroupActivity;

public class AddressBookFragment extends ViewPagerFragment {
	private static final String TAG = AddressBookFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_address_book, container,
				false);
		// The index is restored before initView because initView passes it to setTitleBar; without
		// saved state the inherited value is kept.
		if (savedInstanceState != null) {
			mCurIndex = savedInstanceState.getInt("mCurIndex", 0);
		}

		initView(view);
		initTabColumn();

		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		AddressPartnerFragment addressPartnerFragment = new AddressPartnerFragment();
		AddressGroupFragment addressGroupFragment = new AddressGroupFragment();
		AddressActFragment addressActFragment = new AddressActFragment();
		// The array order fixes the tab indexes that setTitleBar checks: 0 partners, 1 groups, 2
		// activities.
		mFragments = new Fragment[] { addressPartnerFragment,
				addressGroupFragment, addressActFragment };
		mTabs = new String[] { getString(R.string.partner),
				getString(R.string.group), getString(R.string.act) };
		mATitleBar.setTitle("通讯录");
		setTitleBar(mCurIndex);
	}

	@Override
	protected void initTabColumn() {
		super.initTabColumn();
		// Each page change updates both the tab highlight and the add button.
		mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				selectTab(index);
				setTitleBar(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Index 0 adds a partner and 1 joins or creates a group. Every other index, which here means
	 * only the activity tab at 2, opens the activity screen and reuses the group icon.
	 */
	private void setTitleBar(int index) {
		if (index == 0) {
			mATitleBar.setRightImgBtn(addOnClickListenerOfPartner,
					R.drawable.icon_addfriend);
		} else if (index == 1) {
			mATitleBar.setRightImgBtn(addOnClickListenerOfGroup,
					R.drawable.icon_addgroup);
		} else {
			mATitleBar.setRightImgBtn(addOnClickListenerOfAct,
					R.drawable.icon_addgroup);
		}
	}

	View.OnClickListener addOnClickListenerOfPartner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startAct(getActivity(), AddPartnerActivity.class);
		}
	};

	View.OnClickListener addOnClickListenerOfGroup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtils.removeAct(getActivity());
			Intent intent = new Intent(getActivity(), JoinOrCreateGroupActivity.class);
			startAct(getActivity(), intent);
		}
	};

	View.OnClickListener addOnClickListenerOfAct = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtils.removeAct(getActivity());
			Intent intent = new Intent(getActivity(), JoinOrCreateActActivity.class);
			startAct(getActivity(), intent);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads back.
		outState.putInt("mCurIndex", mCurIndex);
	}
}
