/*
 * Lets the user pick a region for registration from a list with a current-location row, a fixed
 * set of popular cities and every province loaded from the area.json asset. If the starting intent
 * lacks a province or a city, an AMap location request starts, and a 12-second timer stops it if
 * no fix has arrived. A fix rewrites the location row. The list is built in a background AsyncTask
 * and handed to an adapter once the task finishes. Picking a city returns its province and name as
 * the result, while picking a province opens a sub-list whose OK result is passed straight back.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.LocListViewAdapter;
import com.belmedor.jiaxin.bean.City;
import com.belmedor.jiaxin.bean.CityInfo;
import com.belmedor.jiaxin.bean.Province;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.widget.AppTitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationOfRegisterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,AMapLocationListener {

	private static final String TAG = LocationOfRegisterActivity.class
			.getSimpleName();
	private ListView mListView;
	/**
	 * Holds the positions of the header rows (current location, popular cities, by province).
	 * Clicks on these positions are ignored, and the adapter receives the set so it can draw them
	 * as headers.
	 */
	private TreeSet<Integer> titleIndexSet;
	private LocListViewAdapter mAdapter;
	/**
	 * Index into cityArray of the selected row, or -1 when nothing is selected; it is kept in step
	 * with that City's isSelected flag.
	 */
	private int mSelectedIndex = -1;
	private String locProvince;
	private String locCity;
	private ArrayList<City> cityArray;
	private AMapLocation aMapLocation;// 定位成功之后得到的定位信息，同时作为是否定位成功的标识
	private Handler handler = new Handler();
	private LocationManagerProxy aMapLocManager = null;
	
	
	private ArrayList<Province> provinces;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location_of_register);
		initView();
		initData();
		initAction();	
	}

	private void initAction() {
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// Locating is skipped only when both extras are non-empty.
		String province = intent.getStringExtra("province");
		String city = intent.getStringExtra("city");
		
		if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)){
			locProvince = province;
			locCity = city;	 
		}else{
			//定位
			aMapLocManager = LocationManagerProxy.getInstance(this);
			//每隔固定时间发起一次定位请求，定位结束后在stopLocation()中调用removeUpdates()和destroy()
			aMapLocManager.requestLocationData("lbs", 2000, 10, this);
			
			//定位尝试时间
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The timer stops locating only when no fix has arrived; once aMapLocation is
					// set, updates keep running until onPause calls stopLocation.
					if (aMapLocation == null) {
						stopLocation();//销毁掉定位
					}
				}
			}, 12000);//12秒没有定位结果则停止定位
		}

		new ExeDataAsy().execute();

	}
	
	public void initArrayData() {
		titleIndexSet = new TreeSet<Integer>();
		cityArray = new ArrayList<City>();
		// Until a fix arrives, the location row shows a locating placeholder with an unknown
		// province. The OK button and item clicks both refuse to return this placeholder.
		locCity = locCity == null ? "正在定位..." : locCity;
		locProvince = locProvince == null ? "未知" : locProvince;
		// Each header index is the list size just before that header is added. The headers
		// therefore land at 0, 2 and 11: one location row sits at 1 and eight popular cities fill
		// positions 3 to 10.
		titleIndexSet.add(cityArray.size());
		cityArray.add(new City("", "当前位置", "", false, false));
		cityArray.add(new City("", locCity, locProvince, false, false));
		titleIndexSet.add(cityArray.size());
		cityArray.add(new City("", "热门城市", "", false, false));
		cityArray.add(new City("", "北京", "北京市", false, false));
		cityArray.add(new City("", "上海", "上海市", false, false));
		cityArray.add(new City("", "广州", "广东省", false, false));
		cityArray.add(new City("", "深圳", "广东省", false, false));
		cityArray.add(new City("", "杭州", "浙江省", false, false));
		cityArray.add(new City("", "天津", "天津市", false, false));
		cityArray.add(new City("", "成都", "四川省", false, false));
		cityArray.add(new City("", "武汉", "湖北省", false, false));
		titleIndexSet.add(cityArray.size());
		cityArray.add(new City("", "按省份选择", "", true, false));
		// Province rows carry their code, an empty province field and the province flag, so a
		// click on one opens its city list instead of selecting it.
		for(int i=0;i<provinces.size();i++){
			cityArray.add(new City(provinces.get(i).getCode(), provinces.get(i).getName(), "", true, false));
		}
		
	}

	private void initView() {
		initTitleBar();
		mListView = (ListView) findViewById(R.id.lv_content);
	}

	@Override
	protected void initTitleBar(){
		AppTitleBar mAbt = (AppTitleBar)findViewById(R.id.atb);
		mAbt.setLeftBtn("").setTitle("选择地区").setRightBtn(mRBtnClickListener, "确定");
	}

	View.OnClickListener mRBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A real row must be selected; the placeholder row is recognised by its displayed
			// name.
			if(mSelectedIndex==-1||cityArray.get(mSelectedIndex).getName().equals("正在定位...")){
				showToastShort(LocationOfRegisterActivity.this, "请选择您当前所在的地区");
			}else{
				finishWithResult(cityArray.get(mSelectedIndex).getProvince(), cityArray.get(mSelectedIndex).getName());
			}
		}
	};

	/**
	 * The caller reads the province from select_loc_province and the city from select_loc.
	 */
	public void finishWithResult(String province,String city) {
		Intent intent = new Intent();
		intent.putExtra("select_loc_province", province);
		intent.putExtra("select_loc", city);
		finishWithResult(intent);
	}
	
	public void finishWithResult(Intent intent){
		setResult(RESULT_OK,intent);
		finishWithAnim(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on headers, and repeat clicks on the current selection, are ignored. A click on a
		// new city row moves the selection flags, refreshes the adapter and finishes at once with
		// that row. For example, position 4 returns province 上海市 and city 上海.
		if (!titleIndexSet.contains(position)) {
			if(!cityArray.get(position).isProvince()){
				if (position != mSelectedIndex) {
					cityArray.get(position).setIsSelected(true);
					if (mSelectedIndex != -1) {
						cityArray.get(mSelectedIndex).setIsSelected(false);
					}
					mAdapter.setDataChanged(cityArray, titleIndexSet);
					mSelectedIndex = position;
					// The placeholder row can still be selected before a fix; it stays
					// highlighted, and a toast asks for a real region instead of finishing.
					if(mSelectedIndex==-1||cityArray.get(mSelectedIndex).getName().equals("正在定位...")){
						showToastShort(LocationOfRegisterActivity.this, "请选择您当前所在的地区");
					}else{
						finishWithResult(cityArray.get(mSelectedIndex).getProvince(), cityArray.get(mSelectedIndex).getName());
					}
					
				}
			}else{
				// 打开所选省份的城市列表
				String code = cityArray.get(position).getCode();
				// Looks for the province with a matching code, then passes its name and the names
				// of its cities to the sub-list, using request code 1002.
				if(code!=null){
					for(Province province:provinces){
						if(code.equals(province.getCode())){
							Intent intent = new Intent(this,SubLocationOfRegisterActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> cityNames = new ArrayList<String>();
							for(CityInfo city:province.getCityInfos()){
								cityNames.add(city.getName());
							}
							bundle.putString("province", province.getName());
							bundle.putStringArrayList("cityNames", cityNames);
							intent.putExtras(bundle);
							startActForResult(intent, 1002);
							break;
						}
					}
				}
			}
		}

	}
	

	/**
	 * jsonData fills provinces and initArrayData builds the rows off the main thread. The adapter
	 * is created on the main thread in onPostExecute, so mAdapter stays null until then.
	 */
	class ExeDataAsy extends AsyncTask {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			jsonData();
			initArrayData();
			return null;
		}

		protected void onPostExecute(Object result) {
			mAdapter = new LocListViewAdapter(LocationOfRegisterActivity.this,
					cityArray, titleIndexSet);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if(location!=null){
			aMapLocation = location;
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if(locBundle!=null){
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			locProvince = location.getProvince();
			locCity = location.getCity();
			String str = ("定位成功:\n精    度    :" + location.getAccuracy() + "米\n定位方式:"
					+ location.getProvider() + "\n定位时间:" + location.getTime()
					+ "\n城市编码:" + cityCode + "\n位置描述:" + desc + "\n省:"
					+ location.getProvince() + "\n市:" + location.getCity()
					+"\n区(县):" + location.getDistrict() 
					+"\n区域编码:" + location.getAdCode());
			LogUtil.i(TAG, str);
			// Before the adapter exists, a fix only updates locProvince and locCity, which
			// initArrayData reads when it builds row 1. After that, row 1 is edited in place and
			// is auto-selected only when nothing else is selected.
			if(mAdapter!=null){
				cityArray.get(1).setProvince(locProvince);
				cityArray.get(1).setName(locCity);
				if(mSelectedIndex==-1){
					cityArray.get(1).setIsSelected(true);
					mSelectedIndex = 1;
				}
				mAdapter.setDataChanged(cityArray, titleIndexSet);
			}
		}
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	
	/**
	 * 读取area.json中的省份数据
	 */
	private void jsonData(){
		try {
			// Both IO and JSON failures are printed and swallowed, leaving provinces as it stood
			// at the point of failure.
			JSONObject js = new JSONObject(getStrFromAssets());//获取Json串
			JSONArray ja = js.getJSONArray("province");
			provinces = new ArrayList<Province>();
			if(ja!=null&&ja.length()>0){
				for(int i=0;i<ja.length();i++){
					JSONObject obj = ja.getJSONObject(i);
					provinces.add(Province.parse(obj));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 从Assets中读取json文件
	 */
	private String getStrFromAssets() throws IOException {
		AssetManager am = getResources().getAssets();
		InputStream is = am.open("area.json");
		// The whole asset is read in one read call into a buffer sized by available(), then
		// decoded as UTF-8.
		int len = is.available();
		byte[] buffer = new byte[len];
		is.read(buffer);
		String json = new String(buffer, "UTF-8");
		is.close();
		return json;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is passed on as this activity's result without checking the request code,
		// so its extras are whatever the sub-list set.
		if(resultCode==RESULT_OK){
			finishWithResult(data);
		}
	}
	
	/**
	 * 销毁定位
	 */
	private void stopLocation(){
		// Can run more than once, from both the timeout and onPause, because of the null check and
		// the reset to null afterward.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends location updates, and nothing restarts them on resume.
		stopLocation();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
