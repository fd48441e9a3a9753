/*
 * Shows a title bar with join and create buttons, and the activity itself handles clicks for both.
 * A tap on create opens the industry selection screen with a request code carried as an extra. The
 * activity registers itself with ActivityUtils before building its views.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class JoinOrCreateGroupActivity extends BaseActivity implements View.OnClickListener{
	private AppTitleBar mAtb;
	private View mSearchView;
	private Button mBtnJoin,mBtnCreate;
	
	/**
	 * This value travels as an intent extra rather than as a startActivityForResult request code,
	 * so the opened screen has to read it from its extras.
	 */
	public static final int REQUEST_CODE_IND = 30021;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		ActivityUtils.addAct(this);
		initView();
		initAction();
	}
	
	private void initView() {
		setContentView(R.layout.activity_join_or_create_group);
		mAtb = (AppTitleBar)findViewById(R.id.atb);
		mSearchView = findViewById(R.id.search_view);
		mBtnJoin = (Button)findViewById(R.id.btn_join_group);
		mBtnCreate = (Button)findViewById(R.id.btn_create_group);
		
		mAtb.setLeftBtn("群组").setTitle("创建或加入群组");
	}
	
	private void initAction() {
		mBtnJoin.setOnClickListener(this);
		mBtnCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the create button has a case; a tap on the join button falls through to default.
		switch (v.getId()) {
		case R.id.btn_create_group:
			Intent intent = new Intent(this, IndustryOfRegisterActivity.class);
			intent.putExtra("REQUEST_CODE_IND", REQUEST_CODE_IND);
			startActivity(intent);
			break;
				
		default:
			break;
		}
	}
}
