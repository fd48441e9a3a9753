/*
 * Lets the user edit their career details (real name, region, industry, company and job title),
 * starting from a Self object passed in the launching Intent. Region and industry are not typed
 * in: tapping those rows opens picker activities, and onActivityResult stores what they return in
 * province, city and ind. Confirming checks that every field is filled in. It then copies the
 * values into self, posts them as JSON to the career-update endpoint, and, if the server returns
 * errno 0, saves self through SelfDao, broadcasts an UpdateInfoEvent and closes the screen.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.event.UpdateInfoEvent;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的  -  完善职场信息
 * 
 */
public class PostInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PostInfoActivity.class.getSimpleName();
	private AppTitleBar mAtb; // 标题
	private View mNameView;
	private View mLocView;
	private View mIndustoryView;
	private View mCompanyView;
	private View mPostView;

	private ImageView mLmbLeftImg1;
	private TextView mLmbLeftText1; // 左边文字
	private EditText mLmbCenterEd1;
	private TextView mLmbRightText1; // 右边文字
	private ImageView mLmbRightImg1;

	private ImageView mLmbLeftImg2;
	private RelativeLayout mLmnContent2;
	private TextView mLmbLeftText2;
	private TextView mLmbLeftText2_1;
	private EditText mLmbCenterEd2;
	private TextView mLmbRightText2;
	private ImageView mLmbRightImg2;

	private RelativeLayout mLmnContent3;
	private ImageView mLmbLeftImg3;
	private TextView mLmbLeftText3;
	private TextView mLmbLeftText3_1;
	private EditText mLmbCenterEd3;
	private TextView mLmbRightText3;
	private ImageView mLmbRightImg3;

	private ImageView mLmbLeftImg4;
	private TextView mLmbLeftText4;
	private EditText mLmbCenterEd4;
	private TextView mLmbRightText4;
	private ImageView mLmbRightImg4;

	private ImageView mLmbLeftImg5;
	private TextView mLmbLeftText5;
	private EditText mLmbCenterEd5;
	private TextView mLmbRightText5;
	private ImageView mLmbRightImg5;

	private View mLmbBtmView;

	private Button mBtnSure;

	/**
	 * Province and city are held separately because the request sends them as a two-element array,
	 * while Self keeps a single space-joined string.
	 */
	private String province;
	private String city;
	private String ind; // 行业
	private Self self;
	/**
	 * Request codes for the region and industry pickers. The string keys name the result extras
	 * read back in onActivityResult.
	 */
	public final static int REQUEST_CODE_LOC = 0x07D1;
	public final static String SELECT_LOC = "select_loc";
	public final static String SELECT_LOC_PROVINCE = "select_loc_province";
	public final static int REQUEST_CODE_IND = 0x07D2;
	public final static String SELECT_IND = "select_ind";
	public final static String SELECT_IND_PARENT = "select_ind_parent";

	@Override
	protected void init(Bundle savedInstanceState) {
		// initView must run first, because initData and initAction use the views it looks up.
		initView();
		initData();
		initAction();
	}

	private void initView() {
		// Each of the five rows is an inflated copy of the same item layout, so the child views
		// are looked up inside each row's container rather than on the whole activity.
		setContentView(R.layout.activity_post_info);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mNameView = findViewById(R.id.name_view);
		mLocView = findViewById(R.id.loc_view);
		mIndustoryView = findViewById(R.id.industry_view);
		mCompanyView = findViewById(R.id.company_view);
		mPostView = findViewById(R.id.post_view);
		mBtnSure = (Button) findViewById(R.id.btn_sure);

		mLmbLeftImg1 = (ImageView) mNameView.findViewById(R.id.lmb_left_img);
		mLmbLeftText1 = (TextView) mNameView.findViewById(R.id.lmb_left_text);
		mLmbCenterEd1 = (EditText) mNameView.findViewById(R.id.lmb_center_ed);
		mLmbRightText1 = (TextView) mNameView.findViewById(R.id.lmb_right_text);
		mLmbRightImg1 = (ImageView) mNameView.findViewById(R.id.lmb_right_img);

		mLmbLeftImg2 = (ImageView) mLocView.findViewById(R.id.lmb_left_img);
		mLmnContent2 = (RelativeLayout) mLocView
				.findViewById(R.id.lmn_content);
		mLmbLeftText2 = (TextView) mLocView.findViewById(R.id.lmb_left_text);
		mLmbLeftText2_1 = (TextView) mLocView
				.findViewById(R.id.lmb_left_text1);

		mLmbRightText2 = (TextView) mLocView.findViewById(R.id.lmb_right_text);
		mLmbRightImg2 = (ImageView) mLocView.findViewById(R.id.lmb_right_img);

		mLmnContent3 = (RelativeLayout) mIndustoryView
				.findViewById(R.id.lmn_content);
		mLmbLeftImg3 = (ImageView) mIndustoryView
				.findViewById(R.id.lmb_left_img);
		mLmbLeftText3 = (TextView) mIndustoryView
				.findViewById(R.id.lmb_left_text);
		mLmbLeftText3_1 = (TextView) mIndustoryView
				.findViewById(R.id.lmb_left_text1);
		mLmbRightText3 = (TextView) mIndustoryView
				.findViewById(R.id.lmb_right_text);
		mLmbRightImg3 = (ImageView) mIndustoryView
				.findViewById(R.id.lmb_right_img);

		mLmbLeftImg4 = (ImageView) mCompanyView.findViewById(R.id.lmb_left_img);
		mLmbLeftText4 = (TextView) mCompanyView.findViewById(R.id.lmb_left_text);
		mLmbCenterEd4 = (EditText) mCompanyView.findViewById(R.id.lmb_center_ed);
		mLmbRightText4 = (TextView) mCompanyView.findViewById(R.id.lmb_right_text);
		mLmbRightImg4 = (ImageView) mCompanyView.findViewById(R.id.lmb_right_img);

		mLmbLeftImg5 = (ImageView) mPostView.findViewById(R.id.lmb_left_img);
		mLmbLeftText5 = (TextView) mPostView.findViewById(R.id.lmb_left_text);
		mLmbCenterEd5 = (EditText) mPostView.findViewById(R.id.lmb_center_ed);
		mLmbRightText5 = (TextView) mPostView.findViewById(R.id.lmb_right_text);
		mLmbRightImg5 = (ImageView) mPostView.findViewById(R.id.lmb_right_img);
		mLmbBtmView = mPostView.findViewById(R.id.lmb_btm_view);

		mLmbLeftImg1.setImageResource(R.drawable.icon_username);
		// The name, company and job rows show an editable text field, while the region and
		// industry rows instead show an arrow image and a read-only text.
		mLmbCenterEd1.setVisibility(View.VISIBLE);
		mLmbLeftText1.setText("真实姓名");

		mLmbLeftImg2.setImageResource(R.drawable.icon_loc);
		mLmbLeftText2.setText("地区");
		mLmbRightImg2.setVisibility(View.VISIBLE);

		mLmbLeftImg3.setImageResource(R.drawable.icon_ind);
		mLmbLeftText3.setText("所在行业");
		mLmbRightImg3.setVisibility(View.VISIBLE);

		mLmbLeftImg4.setImageResource(R.drawable.icon_com);
		mLmbLeftText4.setText("公司名称");
		mLmbCenterEd4.setVisibility(View.VISIBLE);

		mLmbLeftImg5.setImageResource(R.drawable.icon_post);
		mLmbLeftText5.setText("职位");
		mLmbCenterEd5.setVisibility(View.VISIBLE);
		mLmbBtmView.setVisibility(View.INVISIBLE);

		mAtb.setLeftBtn("个人资料").setTitle("职场信息");
	}

	private void initData() {
		// 地区 和 行业 上个界面传递
		self = getIntent().getParcelableExtra("self");
		// With no Self extra, province, city and ind stay null, so confirming will be refused
		// until both pickers have been used.
		if (self != null) {
			// 设置地区
			String locStr = StringUtils.nullStrToEmpty(self.getLocation());
			// The stored location is split on a single space. For example, "A B" gives province
			// "A" and city "B", while "A" alone sets only city and leaves province null, which
			// later fails the completeness check. Any tokens after the second are ignored.
			String[] locSplit = locStr.split(" ");
			if (locSplit != null && locSplit.length > 0) {
				if (locSplit.length == 1) {
					city = locSplit[0];
				} else {
					province = locSplit[0];
					city = locSplit[1];
				}
			}

			// 设置行业
			ind = self.getIndustry();
			resetView();
		}
	}

	/**
	 * 信息还原
	 */
	private void resetView() {
		// The region row shows the full location string here, but after a picker returns it shows
		// only the city.
		mLmbCenterEd1.setText(StringUtils.nullStrToEmpty(self.getUsername()));
		mLmbLeftText2_1.setText(StringUtils.nullStrToEmpty(self.getLocation()));
		mLmbLeftText3_1.setText(StringUtils.nullStrToEmpty(self.getIndustry()));
		mLmbCenterEd4.setText(StringUtils.nullStrToEmpty(self.getCompany()));
		mLmbCenterEd5.setText(StringUtils.nullStrToEmpty(self.getJob_position()));
	}

	private void initAction() {
		// Only the region row, the industry row and the confirm button get this listener. The
		// name, company and job fields are edited in place.
		mLmnContent2.setOnClickListener(this);
		mLmnContent3.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mLmnContent2 || v == mLmbCenterEd2) { // 地区
			startActForResult(this, LocationOfRegisterActivity.class,
					REQUEST_CODE_LOC);

		} else if (v == mLmnContent3 || v == mLmbCenterEd3) { // 所在行业
			startActForResult(this, IndustryOfRegisterActivity.class,
					REQUEST_CODE_IND);

		} else if (v == mBtnSure) { // 确定
			updatePostinfo();
		}
	}

	private void updatePostinfo() {
		String usernameStr = mLmbCenterEd1.getText().toString();
		String companyStr = mLmbCenterEd4.getText().toString();
		String postinfoStr = mLmbCenterEd5.getText().toString();

		// 判断是否填写完整
		if (TextUtils.isEmpty(usernameStr) || TextUtils.isEmpty(province)
				|| TextUtils.isEmpty(city) || TextUtils.isEmpty(ind)
				|| TextUtils.isEmpty(companyStr)
				|| TextUtils.isEmpty(postinfoStr)) {
			showToastShort(this, "您还有信息未填写");
			return;

		} else {
			showProgressDialog();

			StringEntity entity = null;
			JSONObject json = new JSONObject();

			try {
				json.put("username", usernameStr);
				
				// The server receives the location as a JSON array [province, city], not as the
				// space-joined string kept in Self.
				json.put("location", new JSONArray().put(province).put(city));
				json.put("industry", ind);
				json.put("company_name", companyStr);
				json.put("job_position", postinfoStr);
				json.put("token", self.getToken());

				entity = new StringEntity(json.toString(), "UTF-8");
				
				// Self is changed in memory before the request is sent. It is written to SelfDao
				// only if the server later reports errno 0.
				self.setUsername(usernameStr);
				self.setLocation(province + " " + city);
				self.setIndustry(ind);
				self.setCompany(companyStr);
				self.setJob_position(postinfoStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 日志中不输出 token
			json.remove("token");
			LogUtil.i(TAG, "上传职位信息 : " + json.toString());

			AsyncHttpUtilClient.post(this, "/user/career/update", entity,
					"application/json", new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							dismissProgressDialog();
							LogUtil.d(TAG, "上传职位信息 成功返回 : " + response.toString());
							// A response without "errno" counts as -100, so it is treated as a
							// failure.
							int errno = response.optInt("errno", -100);
							String error = response.optString("error");
							if (errno == 0) {
								// 更新数据库
								SelfDao.getInstance(PostInfoActivity.this).add(self);
								// 发送消息广播,更新个人信息
								EventBus.getDefault().post(new UpdateInfoEvent(UpdateInfoEvent.TypeInfo.POSTINFO));
								finishWithAnim(PostInfoActivity.this);
							}
							// The server's "error" text is shown as a toast in both branches,
							// including just after the screen starts closing on success.
							showToastLong(PostInfoActivity.this, error);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							// Only the JSONObject failure variant is overridden here, so the
							// dialog is dismissed only when the failure comes with a JSON object
							// body.
							super.onFailure(statusCode, headers, throwable, errorResponse);
							dismissProgressDialog();
						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地区或行业选择返回
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOC:
				// The location picker returns the province and the city as two separate extras,
				// and both must be present to pass the check in updatePostinfo.
				province = data.getStringExtra(SELECT_LOC_PROVINCE);
				city = data.getStringExtra(SELECT_LOC);
				mLmbLeftText2_1.setText(city);
				break;
			case REQUEST_CODE_IND:
				ind = data.getStringExtra(SELECT_IND);
				mLmbLeftText3_1.setText(ind);
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here stops it from outliving the activity if it is closed while a
		// request is still running.
		dismissProgressDialog();
	}
}
