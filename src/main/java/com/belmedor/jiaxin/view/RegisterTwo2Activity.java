/*
 * Collects the real name, birthday and gender for the second registration step and posts them to
 * the server as JSON. init runs initData before initView, so the date fields already hold their
 * defaults when the birthday text and the date picker are built. Tapping the birthday row opens
 * the date picker, whose listener writes the chosen date back into mYear, mMonth and mDay and into
 * the birthday text. Tapping the gender row opens SelectConditionActivity for a result, which
 * fills the gender text. The title bar's next button checks the three texts, sends them with the
 * stored phone number and device id, and on success moves on to RegisterTwoActivity.
 */
package com.belmedor.jiaxin.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.AsyncHttpUtilClient;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.utils.StringUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwo2Activity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegisterTwo2Activity.class.getSimpleName();
	private AppTitleBar mAtb;

	private ImageView leftIv1;
	private TextView leftTv1;
	private EditText centerEd1;
	private ImageView leftIv2;
	private TextView leftTv2;
	private TextView leftTvBirthday;
	private ImageView leftIv3;
	private TextView leftTv3;
	private TextView leftTvGener;

	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerDialog datePickerDialog;

	private String username;
	private String birthday;
	private String gender;
	/**
	 * Used both as the request code for the gender screen and as an extra passed to it, and
	 * matched again in onActivityResult.
	 */
	public final static int REQUEST_CODE_GER = 2;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_two2);
		ActivityUtils.addAct(this);
		// Must run before initView, which reads mYear, mMonth and mDay to fill the birthday text
		// and create the dialog.
		initData();
		initView();
	}

	private void initView() {
		View lmbUsername = findViewById(R.id.lmb_username);
		View lmbBirthday = findViewById(R.id.lmb_birthday);
		View lmbGener = findViewById(R.id.lmb_gener);
		mAtb = (AppTitleBar)findViewById(R.id.atb);

		leftIv1 = (ImageView)lmbUsername.findViewById(R.id.lmb_left_img);
		leftTv1 = (TextView)lmbUsername.findViewById(R.id.lmb_left_text);
		centerEd1 = (EditText)lmbUsername.findViewById(R.id.lmb_center_ed);

		leftIv2 = (ImageView)lmbBirthday.findViewById(R.id.lmb_left_img);
		leftTv2 = (TextView)lmbBirthday.findViewById(R.id.lmb_left_text);
		leftTvBirthday = (TextView)lmbBirthday.findViewById(R.id.lmb_left_text1);
		lmbBirthday.findViewById(R.id.lmb_right_img).setVisibility(View.VISIBLE);

		leftIv3 = (ImageView)lmbGener.findViewById(R.id.lmb_left_img);
		leftTv3 = (TextView)lmbGener.findViewById(R.id.lmb_left_text);
		leftTvGener = (TextView)lmbGener.findViewById(R.id.lmb_left_text1);
		lmbGener.findViewById(R.id.lmb_right_img).setVisibility(View.VISIBLE);

		this.mAtb.setLeftBtn("")
				.setTitle(getString(R.string.register_2))
				.setRightBtn(mRightClickListener, "下一步");

		leftIv1.setImageResource(R.drawable.icon_username);
		leftTv1.setText("真实姓名");
		centerEd1.setVisibility(View.VISIBLE);

		leftIv2.setImageResource(R.drawable.icon_birthday);
		leftTv2.setText("生日");
		leftTvBirthday.setText(mYear + "-" + ((mMonth+1) < 10 ? ("0" + mMonth) : (mMonth + 1)) + "-" + (mDay < 10 ? ("0" + mDay) : mDay));

		leftIv3.setImageResource(R.drawable.icon_sex);
		leftTv3.setText("性别");

		// DatePickerDialog takes a zero-based month, so the one-based default of 1 opens the
		// picker on January.
		datePickerDialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth -1, mDay);

		lmbBirthday.setOnClickListener(this);
		lmbGener.setOnClickListener(this);
	}

	private void initData() {
		mYear = 1988;
		mMonth = 1;
		mDay = 1;
	}

	/**
	 * 下一步的按钮
	 */
	View.OnClickListener mRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			username = centerEd1.getText().toString();
			birthday = leftTvBirthday.getText().toString();
			gender = leftTvGener.getText().toString();
			// The gender text stays empty until a selection comes back, so a user who never picks
			// a gender is stopped here with a toast.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(gender)) {
				showToastShort(RegisterTwo2Activity.this, "请完善所有信息");
				return;
			}

			showProgressDialog();

			// The phone number and device id come from preferences under these keys and are sent
			// unchanged alongside the form fields.
			String phone = PreferencesUtils.getString(RegisterTwo2Activity.this, "user_phone_num");
			String imei = PreferencesUtils.getString(RegisterTwo2Activity.this, "imei");
			StringEntity entity = null;
			JSONObject jo = new JSONObject();
			try {
				jo.put("phone", phone);
				jo.put("device_id", imei);
				jo.put("username", username);
				jo.put("birthday", birthday);
				jo.put("gender", gender);

				entity = new StringEntity(jo.toString(), "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.i(TAG, "注册2 上传参数 : "+ jo.toString());
			// The response arrives on registerTwo, which hides the progress dialog shown above.
			AsyncHttpUtilClient.post(RegisterTwo2Activity.this, "/user/reg/step2", entity, "application/json", registerTwo);
		}
	};

	JsonHttpResponseHandler registerTwo = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Failures only log the status code and hide the progress dialog; the user stays on
			// this screen and can tap next again.
			super.onFailure(statusCode, headers, responseString, throwable);
			LogUtil.d(TAG, "错误码 : " + statusCode);
			dismissProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			dismissProgressDialog();
			LogUtil.d(TAG, "注册2 成功返回 : " + response.toString());
			// optInt returns 0 when errno is missing, so a response without that key is treated as
			// success.
			int errno = response.optInt("errno");
			if (0 == errno) {
				// The name is saved under user_name before leaving, so later screens can read it
				// from preferences.
				PreferencesUtils.putString(RegisterTwo2Activity.this, "user_name", username);
				startAct(RegisterTwo2Activity.this, RegisterTwoActivity.class);
			} else {
				showToastLong(RegisterTwo2Activity.this, response.optString("error"));
			}
		}
	};

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			// monthOfYear is zero-based, so adding 1 stores a calendar month; picking 5 March 1990
			// gives monthOfYear 2, mMonth 3 and the text 1990-03-05.
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			leftTvBirthday.setText(mYear + "-" + (mMonth< 10 ? ("0" + mMonth) : mMonth) + "-" + (mDay < 10 ? ("0" + mDay) : mDay));
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lmb_birthday:
				datePickerDialog.show();
				break;
			case R.id.lmb_gener:
				Intent intent = new Intent(this, SelectConditionActivity.class);
				// The current gender text is passed under sel_item, the same key read back from
				// the result in onActivityResult.
				intent.putExtra("sel_item", leftTvGener.getText().toString().trim());
				intent.putExtra("request_code", REQUEST_CODE_GER);
				startActForResult(intent, REQUEST_CODE_GER);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled selections leave the gender text unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_GER:
					String gender = data.getStringExtra("sel_item");
					// A missing sel_item extra is turned into an empty string, which later makes
					// the next button refuse to submit.
					leftTvGener.setText(StringUtils.nullStrToEmpty(gender));
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed first so its window
		// is not left attached to a finished activity.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
			datePickerDialog = null;
		}
		// The progress dialog is also closed here in case a request is still running when the
		// screen goes away.
		dismissProgressDialog();
	}
}
