/*
 * Builds a screen with a title bar and two buttons, giving each button its own click listener
 * during init. The layout must be set before the views are looked up, and the views must be found
 * before the listeners attach.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class JoinOrCreateActActivity extends BaseActivity{
	private AppTitleBar mAtb;
	private Button mBtnSearch;
	private Button mBtnCreate;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_join_or_create_act);
		initView();
		initAction();
	}
	private void initView() {
		mAtb = (AppTitleBar)findViewById(R.id.atb);
		mBtnSearch = (Button) findViewById(R.id.btn_search_act);
		mBtnCreate = (Button) findViewById(R.id.btn_create_act);
		// The left button gets empty text, and the title comes from a string resource.
		mAtb.setLeftBtn("").setTitle(getString(R.string.act));
	}
	private void initAction() {
		mBtnCreate.setOnClickListener(createActListener);
		mBtnSearch.setOnClickListener(searchClickListener);
	}
	
	View.OnClickListener createActListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
}
