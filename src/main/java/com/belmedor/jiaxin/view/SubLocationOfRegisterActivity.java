/*
 * Lets the user pick one city from the list passed in the launch extras and returns it together
 * with its province. initData builds City items on a background thread and posts the adapter to
 * the UI thread. Taps move a single selection tracked by mSelectedIndex, and the title bar's
 * confirm button either asks for a choice or returns the selected city's province and name as
 * RESULT_OK extras.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.LocListViewAdapter;
import com.belmedor.jiaxin.bean.City;
import com.belmedor.jiaxin.widget.AppTitleBar;

import java.util.ArrayList;
import java.util.TreeSet;

public class SubLocationOfRegisterActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private ArrayList<City> cityArray;
	private AppTitleBar mAtb;
	/**
	 * -1 means nothing selected yet; otherwise a position in cityArray.
	 */
	private int mSelectedIndex = -1;
	private LocListViewAdapter mAdapter;
	private TreeSet<Integer> titleIndexSet ;
	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		initAction();
	}
	
	
	private void initData() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bundle extras = getIntent().getExtras();
				String province = extras.getString("province");
				ArrayList<String> cityNames = extras.getStringArrayList("cityNames");
				// With no city names the adapter is never set, so the list stays empty and no item
				// can be clicked.
				if(cityNames == null || cityNames.size() == 0){
					return;//没有城市数据直接返回,不继续了
				}
				titleIndexSet = new TreeSet<Integer>();//每个省市下面的城市列表一定没有title,所以这里就为空的
				cityArray = new ArrayList<City>();
				for (String cityName: cityNames) {
					City city = new City("", cityName, province, false, false);
					cityArray.add(city);
				}
				mAdapter = new LocListViewAdapter(SubLocationOfRegisterActivity.this, cityArray, titleIndexSet);
				// Views may only be touched on the UI thread, so the adapter is attached there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mListView.setAdapter(mAdapter);
					}
				});
			}
		}).start();
		
	}

	private void initAction() {
		mListView.setOnItemClickListener(this);
	}


	private void initView() {
		setContentView(R.layout.activity_sub_location_of_register);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mListView = (ListView) findViewById(R.id.lv_city);
		initTitleBar();
	}
	protected void initTitleBar() {
		mAtb.setTitle("请选择城市")
			.setLeftBtn("")
			.setRightBtn(mRtnListener, "确定");
	}
	View.OnClickListener mRtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(-1 == mSelectedIndex){
				showToastShort(SubLocationOfRegisterActivity.this, "请选择一个城市");
			}else{
				finishWithResult( cityArray.get(mSelectedIndex).getProvince(), cityArray.get(mSelectedIndex).getName());
			}
		}
	};
	
	public void finishWithResult(String province, String city){
		Intent intent = new Intent();
		intent.putExtra("select_loc_province", province);  //	返回选中的省份
		intent.putExtra("select_loc", city);  //	返回选中的城市
		setResult(RESULT_OK, intent);
		finishWithAnim(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!titleIndexSet.contains(position)){ //如果不是title,则改变是否选中的状态
			if(!cityArray.get(position).isProvince()){//再确定被点击的不是省份,如果是省份的话则不做操作
				// E.g. selecting 3 then 5 marks item 5, clears item 3 and stores 5; tapping 5
				// again changes nothing, so a selection cannot be cleared by tapping.
				if(position != mSelectedIndex){ //当被点击的不是选中了的城市时,改变状态
					cityArray.get(position).setIsSelected(true);
					if(mSelectedIndex != -1){
						cityArray.get(mSelectedIndex).setIsSelected(false);
					}
					mAdapter.setDataChanged(cityArray, titleIndexSet);
					mSelectedIndex = position;
				}
			}
		}
		
	}
}
