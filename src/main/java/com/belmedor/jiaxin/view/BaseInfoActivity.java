/*
 * Edits the user's basic profile. Five label-and-field rows are filled from a parcelable Self
 * passed in the intent, and on confirm the edited values and the stored token are posted as JSON
 * to /user/basic/update. The Self object changes in memory before the request. Only when the
 * server answers errno 0 is it saved through SelfDao, the phone written to preferences, an
 * UpdateInfoEvent posted and the screen closed. The loading dialog is shown before sending and
 * dismissed on success or failure.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.Self;
import com.belmedor.jiaxin.bean.event.UpdateInfoEvent;
import com.belmedor.jiaxin.db.SelfDao;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本资料编辑页面
 * 
 */
public class BaseInfoActivity extends BaseActivity {

	private static final String TAG = BaseInfoActivity.class.getSimpleName();
	private AppTitleBar mAtb;
	private ImageView mLmbLeftImg1, mLmbLeftImg2, mLmbLeftImg3, mLmbLeftImg4,
			mLmbLeftImg5;
	private View view1, view2, view3, view4, view5;

	private TextView mLmbLeftText1, mLmbLeftText2, mLmbLeftText3,
			mLmbLeftText4, mLmbLeftText5;

	private EditText mLmbCenterEd1, mLmbCenterEd2, mLmbCenterEd3, mLmbCenterEd4,
			mLmbCenterEd5;

	private Button mBtnSure;

	private Self self;



	@Override
	protected void init(Bundle savedInstanceState) {
		// initView sets the content view and binds the fields, so it must come before initData,
		// whose resetView writes into them.
		initView();
		initData();
		initAction();
	}

	private void initView() {
		setContentView(R.layout.activity_base_info);
		mAtb = (AppTitleBar) findViewById(R.id.atb);
		view1 = findViewById(R.id.age_view);
		view2 = findViewById(R.id.sex_view);
		view3 = findViewById(R.id.contact_view);
		view4 = findViewById(R.id.company_address_view);
		view5 = findViewById(R.id.email_view);
		mBtnSure = (Button) findViewById(R.id.btn_sure);

		// All five rows reuse one row layout with the same child ids, so each lookup is scoped to
		// its own row; a search from the activity would find the same first match each time.
		mLmbLeftImg1 = (ImageView) view1.findViewById(R.id.lmb_left_img);
		mLmbLeftText1 = (TextView) view1.findViewById(R.id.lmb_left_text);
		mLmbCenterEd1 = (EditText) view1.findViewById(R.id.lmb_center_ed);

		mLmbLeftImg2 = (ImageView) view2.findViewById(R.id.lmb_left_img);
		mLmbLeftText2 = (TextView) view2.findViewById(R.id.lmb_left_text);
		mLmbCenterEd2 = (EditText) view2.findViewById(R.id.lmb_center_ed);

		mLmbLeftImg3 = (ImageView) view3.findViewById(R.id.lmb_left_img);
		mLmbLeftText3 = (TextView) view3.findViewById(R.id.lmb_left_text);
		mLmbCenterEd3 = (EditText) view3.findViewById(R.id.lmb_center_ed);

		mLmbLeftImg4 = (ImageView) view4.findViewById(R.id.lmb_left_img);
		mLmbLeftText4 = (TextView) view4.findViewById(R.id.lmb_left_text);
		mLmbCenterEd4 = (EditText) view4.findViewById(R.id.lmb_center_ed);

		mLmbLeftImg5 = (ImageView) view5.findViewById(R.id.lmb_left_img);
		mLmbLeftText5 = (TextView) view5.findViewById(R.id.lmb_left_text);
		mLmbCenterEd5 = (EditText) view5.findViewById(R.id.lmb_center_ed);

		// Hides the lmb_btm_view of the last row only; INVISIBLE keeps its space in the layout.
		view5.findViewById(R.id.lmb_btm_view).setVisibility(View.INVISIBLE);

		mLmbLeftImg1.setImageResource(R.drawable.icon_age);
		mLmbLeftText1.setText("年龄");
		mLmbCenterEd1.setVisibility(View.VISIBLE);

		mLmbLeftImg2.setImageResource(R.drawable.icon_sex);
		mLmbCenterEd2.setVisibility(View.VISIBLE);
		mLmbLeftText2.setText("性别");

		mLmbLeftImg3.setImageResource(R.drawable.icon_phone);
		mLmbCenterEd3.setVisibility(View.VISIBLE);
		mLmbLeftText3.setText("联系方式");

		mLmbLeftImg4.setImageResource(R.drawable.icon_company_address);
		mLmbCenterEd4.setVisibility(View.VISIBLE);
		mLmbLeftText4.setText("公司地址");

		mLmbLeftImg5.setImageResource(R.drawable.icon_email);
		mLmbCenterEd5.setVisibility(View.VISIBLE);
		mLmbLeftText5.setText("E-mail");

		mAtb.setLeftBtn("个人资料").setTitle("基本信息");

	}

	private void initData() {
		// Without a "self" extra the fields stay empty and confirming does nothing.
		self = getIntent().getParcelableExtra("self");
		if (self != null) {
			resetView();
		}
	}

	private void resetView() {
		// The first row, labelled 年龄, shows and later sends the birthday value.
		mLmbCenterEd1.setText(StringUtils.nullStrToEmpty(self.getBirthday()));
		mLmbCenterEd2.setText(StringUtils.nullStrToEmpty(self.getGender()));
		mLmbCenterEd3.setText(StringUtils.nullStrToEmpty(self.getPhone()));
		mLmbCenterEd4.setText(StringUtils.nullStrToEmpty(self.getCompany_address()));
		mLmbCenterEd5.setText(StringUtils.nullStrToEmpty(self.getEmail()));
	}

	private void initAction() {

		mBtnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a profile there is no local copy to update, so nothing is sent.
				if (self == null) {
					return;
				}
				String age = mLmbCenterEd1.getText().toString();
				String gender = mLmbCenterEd2.getText().toString();
				// Only the phone is trimmed; the other fields are sent as typed.
				String phone = mLmbCenterEd3.getText().toString().trim();
				String company_address = mLmbCenterEd4.getText().toString();
				String email = mLmbCenterEd5.getText().toString();
				// The dialog is shown before the body is built and is dismissed only in the two
				// response callbacks.
				showProgressDialog();

				JSONObject object = new JSONObject();
				StringEntity entity = null;
				try {
					object.put("birthday", StringUtils.nullStrToEmpty(age));
					object.put("gender", StringUtils.nullStrToEmpty(gender));
					object.put("phone", StringUtils.nullStrToEmpty(phone));
					object.put("company_address",
							StringUtils.nullStrToEmpty(company_address));
					object.put("email", StringUtils.nullStrToEmpty(email));

					// The token is read from preferences under "jx_token" and goes into the
					// request body.
					String token = PreferencesUtils.getString(
							BaseInfoActivity.this, "jx_token");
					object.put("token", token);
					
					//本地的一份数据
					self.setBirthday( age );
					// These edits change the in-memory Self right away, whether or not the request
					// later succeeds.
					self.setGender( gender );
					self.setPhone( phone );
					self.setEmail( email );
					self.setCompany_address( company_address );

					try {
						// The body is serialized here with the token still in it, before the token
						// is removed for logging below.
						entity = new StringEntity(object.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 请求体已生成，日志中不输出 token
				object.remove("token");
				LogUtil.i(TAG, "基本信息 上传参数 : " + object.toString());

				AsyncHttpUtilClient.post(BaseInfoActivity.this,
						"/user/basic/update", entity,
						"application/json", new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								dismissProgressDialog();
								LogUtil.d(TAG, "基本信息 成功返回 : "
										+ response.toString());
								// A reply without errno counts as -100, so only an explicit 0
								// saves the data and closes the screen.
								int errno = response.optInt("errno", -100);
								if( errno  == 0 ){
									//同步本地数据库数据和界面数据
									SelfDao.getInstance(BaseInfoActivity.this).add( self );
									// Keeps the stored "user_phone_num" preference in step with
									// the phone just saved.
									PreferencesUtils.putString(BaseInfoActivity.this, "user_phone_num", self.getPhone());
									//发布更新个人界面事件
									EventBus.getDefault().post( new UpdateInfoEvent( UpdateInfoEvent.TypeInfo.BASEINFO ) );
									finishWithAnim( BaseInfoActivity.this );
								}
								// The server's "error" text is toasted after both outcomes,
								// including after the screen has begun finishing on success.
								showToastLong(BaseInfoActivity.this,
										response.optString("error"));
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// On an HTTP or transport failure only the dialog is dismissed; no
								// message is shown and the screen stays open for another try.
								dismissProgressDialog();
							}
						});
			}
		});
	}
}
