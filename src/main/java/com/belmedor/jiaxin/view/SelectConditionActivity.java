/*
 * Shows a single-choice list whose entries and title are picked by the request code the caller put
 * in the launch intent, and hands the tapped entry back. initData reads "request_code" and the
 * current "sel_item", maps the code to a string-array resource and a title, and builds the adapter
 * with the current item marked. A tap records the new item, refreshes the marks, puts it in the
 * RESULT_OK extra "sel_item" and closes the screen, so each visit ends on the first tap.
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

import java.util.Arrays;
import java.util.List;

public class SelectConditionActivity extends BaseActivity {

	private ListView mListView;
	private AppTitleBar mAtb;
	private SubSettingListViewAdapter mAdapter;
	/**
	 * Stays null when the request code matches no case; the null check in initData then leaves the
	 * list with no adapter and no click listener.
	 */
	private List<String> mDataArray ;
	private String mSelItem;
	private String mTitle;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
	}

	private void initData() {
		int request_code = getIntent().getIntExtra("request_code", 0);//判断请求码是否相同,从而加载不同的数据
		mSelItem = getIntent().getStringExtra("sel_item");
		// The case labels are constants from three different screens, so Java requires their
		// values to be distinct; a new caller needs a code not already used here.
		switch (request_code) {
		case AroundActSiftActivity.REQUEST_CODE_TIME: 
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.sort));
			mTitle = "排序";
			break;
		case AroundActSiftActivity.REQUEST_CODE_ADDRESS: 
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.address));
			mTitle = "地点";
			break;
		case BusinessCirSearchActivity.REQUEST_CODE_TIME:
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.time));
			mTitle = "时间范围内";
			break;
		case BusinessCirSearchActivity.REQUEST_CODE_DISTANCE:
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.distance));
			mTitle = "距离范围内";
			break;
		case BusinessCirSearchActivity.REQUEST_CODE_CREDIT_LEVEL:
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.credit_level));
			mTitle = "用户等级";
			break;
		case RegisterTwo2Activity.REQUEST_CODE_GER:
			mDataArray = Arrays.asList(getResources().getStringArray(R.array.gener));
			mTitle = "性别";
			break;

		default:
			break;
		}
		// With an unknown request code mTitle is still null at this point.
		mAtb.setTitle(mTitle);
		if (mDataArray!=null) {
			mAdapter = new SubSettingListViewAdapter(this, mDataArray, mSelItem);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mItemListener);
			
		}

	}

	private void initView() {
		setContentView(R.layout.activity_select_condition);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mListView = (ListView) findViewById(R.id.listview);

		mAtb.setLeftBtn("");
	}

	View.OnClickListener mRigListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mDataArray directly because the adapter was built from this same
			// list.
			mSelItem = mDataArray.get(position);
			mAdapter.setDataChanged(mDataArray, mSelItem);
			Intent intent = new Intent();
			intent.putExtra("sel_item", mSelItem);
			setResult(RESULT_OK, intent);
			finishWithAnim(SelectConditionActivity.this);
		}
	};
}
