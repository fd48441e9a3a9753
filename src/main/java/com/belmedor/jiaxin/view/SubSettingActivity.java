/*
 * Offers three fixed visibility options, marks the one passed in as "sel_item", and returns the
 * chosen one when the title bar's confirm button is pressed. Taps only move the mark; the confirm
 * button sets the result and closes the screen, returning RESULT_OK with mSelItem even if nothing
 * was tapped.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.SubSettingListViewAdapter;
import com.belmedor.jiaxin.widget.AppTitleBar;

import java.util.ArrayList;

public class SubSettingActivity extends BaseActivity {
	private ListView mListView;
	private AppTitleBar mAtb;
	private SubSettingListViewAdapter mAdapter;
	private ArrayList<String> arrayList ;
	/**
	 * Starts as the caller's value, null if none was passed, and each tap overwrites it.
	 */
	private String mSelItem;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_sub_setting);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mListView = (ListView) findViewById(R.id.listview);

		mAtb.setLeftBtn(getString(R.string.setting)).setRightBtn(mRigListener,
				getString(R.string.sure));
	}

	private void initData() {
		String title = getIntent().getStringExtra("title");
		mSelItem = getIntent().getStringExtra("sel_item");
		mAtb.setTitle(title);
		arrayList = new ArrayList<String>() ;
		// The labels are fixed here rather than read from resources, so SettingActivity maps them
		// back to an index only when they equal its visibility array entries; otherwise it falls
		// back to 1.
		arrayList.add("所有人可见");
		arrayList.add("伙伴可见");
		arrayList.add("所有人不可见");
		mAdapter = new SubSettingListViewAdapter(this, arrayList, mSelItem);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemListener);
		
	}
	View.OnClickListener mRigListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("sel_item", mSelItem);
			setResult(RESULT_OK, intent);
			finishWithAnim(SubSettingActivity.this);
		}
	};
	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mSelItem = arrayList.get(position);
			mAdapter.setDataChanged(arrayList, mSelItem);
		}
	};
}
