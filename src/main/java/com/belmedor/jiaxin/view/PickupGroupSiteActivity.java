/*
 * Lets the user pick a place from points of interest around a map location, then either hands it
 * back to the calling screen or creates a group there on the server. A search center (lp) comes
 * from the second finished camera move or from a map tap. searchAroundLoc reverse-geocodes it for
 * a city code, searchQuery runs a paged POI search within 2000 m, and onPoiSearched fills or
 * extends the pull-to-refresh list. The page counter, result list and selection fields are shared
 * by these callbacks and the row click handler. The REQUEST_CODE_PICK_LOC extra chooses the mode:
 * the issue-info mode returns the place as an activity result, and the group mode posts a JSON
 * body to "/group/create" after a confirmation dialog.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.PickupSiteListViewAdapter;
import com.belmedor.jiaxin.bean.interim.CreateGroupInfo;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.iOSDialog.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选取群地点（或发布信息的地点）
 * 进入页面后触发定位,按照坐标查询周边的地点
 * 选择一个地址,点击提交,创建
 */

public class PickupGroupSiteActivity extends BaseActivity implements AMapLocationListener, LocationSource {
	private static final String TAG = PickupGroupSiteActivity.class.getSimpleName();
	private AppTitleBar mAtb;
	private MapView mapView;
	private PullToRefreshListView mListView;
	private PickupSiteListViewAdapter mAdapter;

	private AMap aMap;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	/**
	 * Search center used by searchAroundLoc and searchQuery until a map tap or the second finished
	 * camera move replaces it.
	 */
	private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);
	private LatLng locLatlng;
	/**
	 * Counts finished camera moves; only the event seen while it equals 1 (the second one) starts
	 * a search.
	 */
	private int setLocCount = 0;
	private GeocodeSearch geocoderSearch;
	private PoiSearch.Query mQuery;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private UiSettings mUiSettings;

	private String ind;
	private String name;
	private String info;
	private String icon;
	private String token;

	/**
	 * Page of the current POI query. At 0 a result replaces the list; a pull-up raises it before
	 * the request and onPageFailed lowers it again.
	 */
	private int mQueryPage = 0;
	/**
	 * -100 means no row is selected; it can never equal a valid index, which is 0 or more.
	 */
	private int mSelectedIndex = -100;
	/**
	 * Id of the chosen POI, given to the adapter with the list; an empty value makes the submit
	 * handler refuse.
	 */
	private String mSelectPoiId = "";
	private int request_code_pick_loc;
	/**
	 * Results of all loaded pages of the current query; null until the first result and again
	 * after a map tap.
	 */
	private List<PoiItem> mPoiItemArray;
	private PoiItem mSelPoiItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which initView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView(savedInstanceState);
		// initData runs after initView because it configures mListView, which initView looks up.
		initData();
	}

	private void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pickup_group_site);
		mAtb = (AppTitleBar) findViewById(R.id.atb);

		// Defaults to 0 when the extra is absent; any value other than IssueInfoActivity's
		// constant takes the group branch.
		request_code_pick_loc = getIntent().getIntExtra("REQUEST_CODE_PICK_LOC", 0);
		if (request_code_pick_loc == IssueInfoActivity.REQUEST_CODE_PICK_LOC) {//从发布信息过来的
			mAtb.setLeftBtn("发布信息").setTitle("选取地点").setRightBtn(mRtnIssueInfoClickListener, "确定");
		} else {
			mAtb.setLeftBtn("上一步").setTitle("选取群地点").setRightBtn(mRtnGroupSiteClickListener, "提交");
			// The group fields are read only in this mode; uploadGroupInfo, their only user, is
			// reached only through the group submit listener.
			Intent intent = getIntent();
			ind = intent.getStringExtra("ind");
			name = intent.getStringExtra("name");
			info = intent.getStringExtra("info");
			icon = intent.getStringExtra("icon");
			token = PreferencesUtils.getString(PickupGroupSiteActivity.this, "jx_token");
		}

		mListView = (PullToRefreshListView) findViewById(R.id.ptrl_listview);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the activity lifecycle forwarded to it; the other calls are in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			aMap.setOnMapLoadedListener(mapLoadedListener);
			mUiSettings = aMap.getUiSettings();

			// Registering this activity as location source and enabling my-location lets the map
			// call activate with its listener.
			setMapView();
			setUpMap();
		}
	}

	private void initData() {
		// Only pulling from the end is allowed, and that pull loads the next page; there is no
		// pull-to-reload from the top.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(refreshListener);
		mListView.setOnItemClickListener(itemClickListener);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}

	//设置定位按钮
	private void setMapView() {
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
	}


	PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Only a pull at the footer pages on. mQuery stays null until the first reverse
			// geocode succeeds, so an earlier pull starts no search.
			if (refreshView.isShownFooter()) {
				if (mQuery != null) {
					// Example: page 0 is shown, a pull asks for page 1; if page 1 fails or is
					// empty, onPageFailed sets it back to 0 and the next pull asks for page 1
					// again.
					mQueryPage++;
					// 继续下一页请求
					mQuery.setPageNum(mQueryPage);
					poiSearch.searchPOIAsyn();
				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are one ahead of mPoiItemArray: position 1 maps to item 0. Position 0
			// gives -1 and is rejected below.
			int selectIndex = position - 1;
			// 列表数据已被重置或点击的不是数据项时忽略
			if (mPoiItemArray == null || selectIndex < 0 || selectIndex >= mPoiItemArray.size()) {
				return;
			}
			// Tapping the selected row again changes nothing; after a map tap the index is -100,
			// so every row counts as new.
			if (selectIndex != mSelectedIndex) {
				mSelectPoiId = mPoiItemArray.get(selectIndex).getPoiId();
				mSelPoiItem = mPoiItemArray.get(selectIndex);
				// mAdapter is not null here: mPoiItemArray is set only in onPoiSearched, which
				// creates the adapter in the same pass.
				mAdapter.setDataChanged(mPoiItemArray, mSelectPoiId);
				mSelectedIndex = selectIndex;
			}
		}
	};

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapClickListener(mapClickListener);
		aMap.setOnCameraChangeListener(cameraChangeListener);
	}

	AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng latLng) {
			locLatlng = latLng;
			// The marker goes on locLatlng, which must be set first.
			addLocationMarker();
			lp = new LatLonPoint(latLng.latitude, latLng.longitude);
			// Resetting the page and the list makes the next POI result replace the list instead
			// of appending to it. The submit button then needs a fresh selection, which any row,
			// the one at the old position included, can make.
			mQueryPage = 0;
			mPoiItemArray = null;
			mSelPoiItem = null;
			mSelectedIndex = -100;
			LogUtil.i(TAG, "重新开始");
			searchAroundLoc();
		}

	};

	/**
	 * 地图状态发生改变时触发
	 */
	AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {


		@Override
		public void onCameraChangeFinish(CameraPosition position) {
			// Trace: first event, count 0, no search, count becomes 1; second event searches,
			// count becomes 2; from then on only map taps start searches.
			if (setLocCount == 1) {
				lp = new LatLonPoint(position.target.latitude, position.target.longitude);
				searchAroundLoc();
			}
			setLocCount++;
		}

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
		}
	};

	AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {

		}
	};

	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only rCode 0 carries a result; the other codes are only logged, so the POI list
			// keeps its old contents.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {

					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					String address = regeocodeAddress.getFormatAddress();

					LogUtil.i(TAG, "城市 : " + regeocodeAddress.getCity() + "\n城市编码 : " + regeocodeAddress.getCityCode()
							+ "\nProvince" + regeocodeAddress.getProvince() + "\naddress : " + address);

					// The city code limits the POI query's area; searchQuery then builds and
					// starts the search around lp.
					searchQuery(regeocodeAddress.getCityCode());
				} else {
					LogUtil.e(TAG, "无结果");
				}
			} else if (rCode == 27) {
				LogUtil.e(TAG, "网络错误");
			} else if (rCode == 32) {
				LogUtil.e(TAG, "key错误" + " 校验错误");
			} else {
				LogUtil.e(TAG, "未知错误，请稍后重试!错误码为 " + rCode);
			}

		}
	};

	PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// A result whose query does not equal mQuery is dropped without touching the
					// list, the page counter or the refresh footer.
					if (result.getQuery().equals(mQuery)) {// 是否是同一条

						// 取得本页搜索到的poiitems
						List<PoiItem> poiItems = result.getPois();

						// 取得建议的城市
						List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
						if (poiItems != null && poiItems.size() > 0) {
							// Example: page 0 brings 10 items and replaces the list; page 1 brings
							// 10 more, which are appended for 20. After a map tap the list is null
							// and the page is 0, so the list is replaced.
							if (mQueryPage != 0 && mPoiItemArray != null) {
								mPoiItemArray.addAll(poiItems);
							} else {
								mPoiItemArray = poiItems;
							}
							// The first result creates and attaches the adapter; later results
							// reuse it and close the pending pull.
							if (mAdapter == null) {
								mAdapter = new PickupSiteListViewAdapter(PickupGroupSiteActivity.this, mPoiItemArray,
										mSelectPoiId);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.setDataChanged(mPoiItemArray, mSelectPoiId);
								mListView.onRefreshComplete();
							}
						} else {
							// An empty page undoes the page step and closes the pull.
							onPageFailed();
						}
						if (poiItems != null && poiItems.size() > 0) {
							for (PoiItem poiItem : poiItems) {
								LogUtil.d(TAG,
										"AdName : " + poiItem.getAdName() + "\n距离 : " + poiItem.getDistance()
												+ "\nTitle : " + poiItem.getTitle() + "\nCityName : "
												+ poiItem.getCityName() + "\nPoiId : " + poiItem.getPoiId()
												+ "\nDirection : " + poiItem.getDirection() + "\nSnippet : "
												+ poiItem.getSnippet() + "\nTypeDes : " + poiItem.getTypeDes()
												+ "\nWebsite " + poiItem.getWebsite()
								);
							}

						} else if (suggestionCities != null && suggestionCities.size() > 0) {
						} else {
							LogUtil.e(TAG, "查询无结果");
						}
					}
				} else {
					// A null result or query counts as a failed page.
					LogUtil.e(TAG, "查询无结果");
					onPageFailed();
				}
			} else if (rCode == 27) {
				LogUtil.e(TAG, "网络错误");
				onPageFailed();
			} else if (rCode == 32) {
				LogUtil.e(TAG, "校验错误");
				onPageFailed();
			} else {
				LogUtil.e(TAG, "未知错误");
				onPageFailed();
			}
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

		}
	};

	/**
	 * 本页无数据或查询失败: 退回上拉时加的页码, 下次上拉再请求这一页; 收起上拉
	 */
	private void onPageFailed() {
		// Keeps the page from going below 0; a failed first page only closes the pull.
		if (mQueryPage != 0) {
			mQueryPage--;
		}
		mListView.onRefreshComplete();
	}

	/**
	 * 按照坐标逆地理编码,再查询周边数据
	 */
	private void searchAroundLoc() {
		// Reverse geocode of lp in a 5000 radius, AMAP coordinate type; its callback starts the
		// POI search.
		RegeocodeQuery query = new RegeocodeQuery(lp, 5000, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 查询2000米范围内的位置
	 */
	private void searchQuery(String cityCode) {
		// Empty keyword and type with the city code as area; the search is limited to the circle
		// set below.
		mQuery = new PoiSearch.Query("", "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		mQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
		// mQueryPage is 0 for the first search and after a map tap, so a new query starts at the
		// first page.
		mQuery.setPageNum(mQueryPage);// 设置查询页码

		// Each call builds a new PoiSearch; the refresh listener reuses this latest one.
		poiSearch = new PoiSearch(this, mQuery);
		// Limits results to 2000 m around lp.
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000));// 设置周边搜索的中心点以及区域
		poiSearch.setOnPoiSearchListener(poiSearchListener);// 设置数据返回的监听器
		poiSearch.searchPOIAsyn();// 开始搜索
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map's listener is kept so onLocationChanged can pass location fixes to it.
		mListener = onLocationChangedListener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			// Network location updates at most every 2000 ms or 10 m. The manager exists once
			// until onPause destroys it and sets it to null, so a later activate creates a new
			// one.
			aMapManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {

	}

	/**
	 * 往地图上添加一个marker
	 */
	private void addLocationMarker() {
		if (locLatlng != null) {
			// Clearing the map first keeps a single marker on it, at the latest tap.
			aMap.clear();
			MarkerOptions markerOptions = new MarkerOptions().position(locLatlng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_gdloc));
			aMap.addMarker(markerOptions);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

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

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null until activate runs, so fixes before that are dropped.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
	}

	//返回群地点并提交到服务器
	View.OnClickListener mRtnGroupSiteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Both the id and the item are required; a map tap clears only mSelPoiItem, so that
			// check alone blocks a submit after a tap.
			if (TextUtils.isEmpty(mSelectPoiId) || mSelPoiItem == null) {
				showToastLong(PickupGroupSiteActivity.this, "请选择群地点");
			} else {
				new AlertDialog(PickupGroupSiteActivity.this).builder().setCancelable(false).setTitle("选择群地点").setMsg("建群成功后,地点将无法修改")
						.setNegativeButton("返回", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).setPositiveButton("我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The upload starts only from the dialog's positive button; the negative
						// button's handler does nothing.
						uploadGroupInfo();
					}
				}).show();
			}
		}

	};

	/**
	 * 上传建群地点信息
	 */
	private void uploadGroupInfo() {
		// The progress dialog is dismissed in the response callbacks below.
		showProgressDialog();

		// The place name is the city name directly followed by the POI title, with no separator.
		String loc = mSelPoiItem.getCityName() + mSelPoiItem.getTitle();
		LatLonPoint latLonPoint = mSelPoiItem.getLatLonPoint();

		StringEntity entity = null;
		JSONObject jobj = new JSONObject();
		try {
			// The coordinate array holds longitude first, then latitude.
			JSONArray coord = new JSONArray();
			coord.put(latLonPoint.getLongitude());
			coord.put(latLonPoint.getLatitude());
			// Name, description, icon and industry come from the intent extras read in initView;
			// capacity, level, is_top and announcement are fixed values.
			jobj.put("name", name)
					.put("desc", info)
					.put("capacity", 200)
					.put("level", 1)
					.put("icon", icon)
					.put("industry", ind)
					.put("location", loc)
					.put("coord", coord)
					.put("is_top", 1)
					.put("announcement", "公告")
					.put("token", token);

			entity = new StringEntity(jobj.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 日志中不输出token
		String logParams = jobj.toString();
		if (!TextUtils.isEmpty(token)) {
			// replace swaps every occurrence of the token, so the logged JSON never shows it.
			logParams = logParams.replace(token, "***");
		}
		LogUtil.i(TAG, "建群 上传参数 ： " + logParams);

		AsyncHttpUtilClient.post(this, "/group/create", entity, "application/json", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// A missing errno gives -100, which is handled as a server error.
				int errno = response.optInt("errno", -100);

				LogUtil.i(TAG, "建群 返回数据 : " + response.toString());
				if (errno == 0) {
					try {
						// getJSONObject throws JSONException when "data" is absent; the catch
						// below only prints it.
						JSONObject data = response.getJSONObject("data");
						if (data != null) {
							Gson gson = new Gson();
							CreateGroupInfo cgi = gson.fromJson(data.toString(), CreateGroupInfo.class);

							Intent intent = new Intent(PickupGroupSiteActivity.this, CreateGroupSucceedActivity.class);
							// putExtra with an object needs CreateGroupInfo to be Serializable or
							// Parcelable.
							intent.putExtra("CreateGroupInfo", cgi);
							startAct(intent);
							dismissProgressDialog();
							ActivityUtils.killAllAct();
							finishWithAnim(PickupGroupSiteActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					dismissProgressDialog();
					// Shows the server's "error" text; optString returns an empty string when it
					// is absent.
					showToastLong(PickupGroupSiteActivity.this, response.optString("error"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable);
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Sends the JSONObject failure to the JSONArray overload with null, so its logging
				// and dialog dismissal serve both cases.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissProgressDialog();
				LogUtil.e(TAG, "onFailure statusCode = " + statusCode + "\nthrowable : " + throwable
				+ "\nresponseString," + responseString);
			}
		});
	}

	//返回发布的地点并关闭当前Act
	View.OnClickListener mRtnIssueInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The issue-info mode needs only the selected item, not mSelectPoiId.
			if (null != mSelPoiItem) {
				Intent intent = new Intent();
				String loc = mSelPoiItem.getCityName() + mSelPoiItem.getTitle();
				LatLonPoint latLonPoint = mSelPoiItem.getLatLonPoint();

				intent.putExtra("loc", loc);
				// The caller gets the place name as "loc" and the coordinates as doubles under
				// "longitude" and "latitude".
				intent.putExtra("longitude", latLonPoint.getLongitude());
				intent.putExtra("latitude", latLonPoint.getLatitude());

				setResult(RESULT_OK, intent);
				finishWithAnim(PickupGroupSiteActivity.this);
			} else {
				showToastLong(PickupGroupSiteActivity.this, "请选择一个有效地点");
			}
		}

	};

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location manager on pause; setting it to null lets activate build
		// a new one.
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Closes a progress dialog that an unfinished upload may still be showing.
		dismissProgressDialog();
	}
}
