/*
 * Lets the user pick a sub-industry from a two-level expandable list built from string resources,
 * then acts on the pick according to the "REQUEST_CODE_IND" extra. In register mode, the chosen
 * group and child labels are returned to the caller and the screen finishes. In create-group mode,
 * the child name is passed on to FillinGroupInfoActivity. When opened from the business-circle
 * search, an extra "所有行业" entry is put first. Selection lives in the SubIndustry flags plus
 * mCurGroupIndex and mCurChildIndex, which onChildClick keeps in step so that clicks leave exactly
 * one child marked.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.EListViewAdapter;
import com.belmedor.jiaxin.bean.BaseKeyValue;
import com.belmedor.jiaxin.bean.SubIndustry;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.widget.AppTitleBar;

import java.util.ArrayList;

/** 注册---填写行业信息 */
public class IndustryOfRegisterActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {
	private static final String TAG = IndustryOfRegisterActivity.class.getSimpleName();
	private AppTitleBar mAbt;
	private ExpandableListView mEListView;
	private ArrayList<BaseKeyValue>	mIndustryArray;
	private ArrayList<ArrayList<SubIndustry>> mSubIndustryArray;
	/**
	 * Both indexes at -1 mean nothing has been picked yet.
	 */
	private int mCurGroupIndex = -1;
	private int mCurChildIndex = -1;

	private EListViewAdapter mElvAdapter;

	/**
	 * Stays null when opened from the business-circle search. In that case a child click only
	 * marks the selection and neither returns a result nor opens another screen.
	 */
	private Mode mode;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_industry_of_register);
		ActivityUtils.addAct(this);

		initTitleBar();
		initView();
		initData();
		initAction();
	}

	private void initAction() {
		mEListView.setOnChildClickListener(this);
		mEListView.setOnGroupExpandListener(this);
	}

	private void initData() {
		int request_code_ind = getIntent().getIntExtra("REQUEST_CODE_IND", 0);

		mIndustryArray = new ArrayList<BaseKeyValue>();
		mSubIndustryArray = new ArrayList<ArrayList<SubIndustry>>();

		//添加一级行业
		String[] baseIndArray = getResources().getStringArray(R.array.base_industry);
		for (String ind: baseIndArray) {
			mIndustryArray.add(new BaseKeyValue("", ind));
		}

		//添加二级行业
		addSubInd(getResources().getStringArray(R.array.industry00));
		// Child lists are appended in the same order as the groups, so group i's children come
		// from the i-th of these arrays.
		addSubInd(getResources().getStringArray(R.array.industry01));
		addSubInd(getResources().getStringArray(R.array.industry02));
		addSubInd(getResources().getStringArray(R.array.industry03));
		addSubInd(getResources().getStringArray(R.array.industry04));
		addSubInd(getResources().getStringArray(R.array.industry05));
		addSubInd(getResources().getStringArray(R.array.industry06));
		addSubInd(getResources().getStringArray(R.array.industry07));
		addSubInd(getResources().getStringArray(R.array.industry08));
		addSubInd(getResources().getStringArray(R.array.industry09));
		addSubInd(getResources().getStringArray(R.array.industry10));
		addSubInd(getResources().getStringArray(R.array.industry11));

		if (BusinessCirSearchActivity.REQUEST_CODE_IND == request_code_ind) {//显示所有行业
			// The extra entry goes in at index 0 of both lists, so group and child positions stay
			// aligned.
			mIndustryArray.add(0, new BaseKeyValue("", "所有行业"));
			ArrayList<SubIndustry> subIndustries = new ArrayList<SubIndustry>();
			subIndustries.add(new SubIndustry("","所有行业", false));
			mSubIndustryArray.add(0, subIndustries);


		} else if (JoinOrCreateGroupActivity.REQUEST_CODE_IND == request_code_ind){ //创建圈子
			mode = Mode.CREATE_GROUP;
		} else {
			mode = Mode.REGISTER;
		}

		mElvAdapter = new EListViewAdapter(this, mIndustryArray, mSubIndustryArray);
		mEListView.setAdapter(mElvAdapter);
	}

	private void addSubInd(String[] subIndArray) {
		ArrayList<SubIndustry> subArray = new ArrayList<SubIndustry>();
		for (String subInd: subIndArray) {
			subArray.add(new SubIndustry("", subInd, false));
		}
		mSubIndustryArray.add(subArray);
	}

	@Override
	protected void initTitleBar() {
		mAbt = (AppTitleBar) findViewById(R.id.atb);
		mAbt.setTitle(getString(R.string.choose_industry)).setLeftBtn("");
	}

	private void initView() {
		mEListView = (ExpandableListView) findViewById(R.id.elv_content);
		mEListView.setGroupIndicator(null); //去掉前面默认的箭头
	}

	private String select_ind;
	private String select_ind_parent;
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Tapping the child that is already chosen returns false and changes nothing.
		if (mCurGroupIndex == groupPosition && mCurChildIndex == childPosition) { //同一个选择
			return  false;
		} else {
			// The new child is marked before the old one is cleared. The -1 check skips the
			// clearing on the very first pick.
			mSubIndustryArray.get(groupPosition).get(childPosition).setIsSelected(true);
			if (mCurChildIndex != -1 && mCurGroupIndex !=-1) { //首次点击不需要设置
				mSubIndustryArray.get(mCurGroupIndex).get(mCurChildIndex).setIsSelected(false);
			}
			mElvAdapter.setDataChanged(mIndustryArray, mSubIndustryArray, mEListView);

			select_ind = mSubIndustryArray.get(groupPosition).get(childPosition).getName();
			// The parent label comes from the group's BaseKeyValue value, and the child label
			// comes from the SubIndustry name.
			select_ind_parent = mIndustryArray.get(groupPosition).getValue();

			// The picked indexes are stored so the next click can unmark this child and spot a
			// repeat tap.
			mCurGroupIndex = groupPosition;
			mCurChildIndex = childPosition;


			if (mode == Mode.CREATE_GROUP) {
				LogUtil.i(TAG, "你选择了 : " + select_ind_parent + select_ind);

				Intent intent = new Intent(this, FillinGroupInfoActivity.class);
				intent.putExtra("ind", select_ind);

				startAct(intent);
			}

			// The result carries both labels under "select_ind_parent" and "select_ind", after
			// which the screen finishes.
			if (mode == Mode.REGISTER) {
				Intent intent = new Intent();

				intent.putExtra("select_ind_parent", select_ind_parent);
				intent.putExtra("select_ind", select_ind);

				setResult(RESULT_OK, intent);
				finishWithAnim(this);
			}

			return true;
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every other expanded group, so opening one group closes whichever was open
		// before.
		for (int i = 0; i < mElvAdapter.getGroupCount(); i++) {
			if (mEListView.isGroupExpanded(i) && i != groupPosition) {
				mEListView.collapseGroup(i);
			}
		}
	}

	private enum Mode {
		CREATE_GROUP, REGISTER
	}

	/** 注册: 返回所选行业 */
	View.OnClickListener mRBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			// Shows a toast while no child has been picked; otherwise returns the same two labels
			// as a register-mode child click and finishes.
			if (TextUtils.isEmpty(select_ind)) {
				showToastShort(IndustryOfRegisterActivity.this, getString(R.string.please_choose_your_industry));
			} else {
				intent.putExtra("select_ind_parent", select_ind_parent);
				intent.putExtra("select_ind", select_ind);

				setResult(RESULT_OK, intent);
				finishWithAnim(IndustryOfRegisterActivity.this);
			}
		}
	};

	View.OnClickListener mRBtnClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs the current pick and opens FillinGroupInfoActivity without passing any extras.
			LogUtil.i(TAG, "你选择了 : " + select_ind_parent + select_ind);

			startAct(IndustryOfRegisterActivity.this, FillinGroupInfoActivity.class);
		}
	};
}
