/*
 * Hosts five tab screens in one container and switches between them by hiding and showing
 * fragments, so each keeps its state while added. mFragments, mTabBtns, fragmentTags and the
 * values in mBtnMap share one index order: 0 around, 1 messages, 2 business, 3 address book, 4
 * person. mLastIndex marks the visible tab. After recreation, init recovers fragments by tag and
 * reconnects with the stored "rc_token". initView then creates any missing fragments, initData
 * attaches and shows the current one, and initAction wires the tab buttons. The title bar shows
 * only on the messages tab, an unread-count listener drives the badge, Back moves the task to the
 * background, and onDestroy disconnects and ends the process.
 */
package com.belmedor.jiaxin.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.application.JXApplication;
import com.belmedor.jiaxin.common.LocCommon;
import com.belmedor.jiaxin.common.RCCommon;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.utils.PreferencesUtils;
import com.belmedor.jiaxin.view.fragment.AddressBookFragment;
import com.belmedor.jiaxin.view.fragment.AroundFragment;
import com.belmedor.jiaxin.view.fragment.BusinessFragment;
import com.belmedor.jiaxin.view.fragment.PersonFragment;
import com.belmedor.jiaxin.widget.AppTitleBar;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	//标题
	private AppTitleBar mAtb;
	private Button mTab_btn_msg;
	private Button mTab_btn_around;
	private Button mTab_btn_person;
	private Button mTab_btn_business;
	private Button mTab_btn_address_book;
	/**
	 * Index into the parallel arrays of the tab currently shown; 0 selects the around tab.
	 */
	private int mLastIndex = 0;
	private Fragment[] mFragments;
	private Button[] mTabBtns;
	private Map<Integer, Integer> mBtnMap;
	private AroundFragment aroundFragment;
	private TextView mTv_msg_tips;
	private ConversationListFragment conversationListFragment;
	private BusinessFragment businessFragment;
	private AddressBookFragment addressBookFragment;
	private PersonFragment personFragment;
	
	//标识对应位置的fragment的tag
	private String[] fragmentTags = {"aroundFragment","conversationListFragment","businessFragment","addressBookFragment","personFragment"};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A non-null bundle means the system is rebuilding the activity and has already reattached
		// earlier fragments.
		if(savedInstanceState != null){
			//被系统回收后恢复
			mLastIndex = 0;
			//清空返回栈
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++ ){
				fragmentManager.popBackStack();
			}
			//取回系统恢复的fragment, 不再重复添加
			aroundFragment = (AroundFragment) fragmentManager.findFragmentByTag(fragmentTags[0]);
			conversationListFragment = (ConversationListFragment) fragmentManager.findFragmentByTag(fragmentTags[1]);
			businessFragment = (BusinessFragment) fragmentManager.findFragmentByTag(fragmentTags[2]);
			addressBookFragment = (AddressBookFragment) fragmentManager.findFragmentByTag(fragmentTags[3]);
			personFragment = (PersonFragment) fragmentManager.findFragmentByTag(fragmentTags[4]);
			//重新连接融云
			String rcToken = PreferencesUtils.getString(MainActivity.this, "rc_token");
			// Reconnects with the token LoginActivity stored, since the earlier connection did not
			// survive recreation.
			RCCommon.connectRC(rcToken);
		}
		initView(savedInstanceState);
		initData(fragmentManager);
		initAction();
	}
	private void initView(Bundle savedInstanceState) {

		mAtb = (AppTitleBar) findViewById(R.id.atb);
		mTab_btn_msg = (Button) findViewById(R.id.tab_btn_msg);
		mTab_btn_around = (Button) findViewById(R.id.tab_btn_around);
		mTab_btn_person = (Button) findViewById(R.id.tab_btn_person);
		mTab_btn_business = (Button) findViewById(R.id.tab_btn_business);
		mTab_btn_address_book = (Button) findViewById(R.id.tab_btn_address_book);
		mTv_msg_tips = (TextView) findViewById(R.id.tv_msg_tips);
		
		//仅消息页显示标题栏
		int visibility = mLastIndex == 1?View.VISIBLE:View.GONE;
		mAtb.setTitle("消息").setVisibility(visibility);
		

		// Built only when not recovered by tag; its URI lists each conversation type with a
		// "false" query value.
		if (conversationListFragment == null) {
			conversationListFragment = ConversationListFragment.getInstance();
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();
			conversationListFragment.setUri(uri);
		}

		if (aroundFragment == null) {
			aroundFragment = new AroundFragment();
		}
		
		if(businessFragment == null){
			businessFragment = new BusinessFragment();
		}
		
		if(addressBookFragment == null){
			addressBookFragment = new AddressBookFragment();
		}
		
		if(personFragment == null){
			personFragment = new PersonFragment();
		}
	}

	private void initData(FragmentManager fragmentManager) {
		JXApplication application = (JXApplication) getApplication();
		// Location starts as soon as the main screen opens.
		LocCommon.getInstance(this).handleLoc();//一进来就开始定位
		LocCommon.getInstance(this).setApplication(application);
		mFragments = new Fragment[] { aroundFragment, conversationListFragment, businessFragment,addressBookFragment,personFragment };
		// Button order follows mFragments, not field declaration order, so index i pairs a button
		// with its screen.
		mTabBtns = new Button[] { mTab_btn_around, mTab_btn_msg,mTab_btn_business, mTab_btn_address_book,mTab_btn_person,};
		// 关联 对应关系的map
		mBtnMap = new HashMap<Integer, Integer>();
		mBtnMap.put(R.id.tab_btn_around, 0);
		mBtnMap.put(R.id.tab_btn_msg, 1);
		mBtnMap.put(R.id.tab_btn_business, 2);
		mBtnMap.put(R.id.tab_btn_address_book, 3);
		mBtnMap.put(R.id.tab_btn_person, 4);
		FragmentTransaction tran = fragmentManager.beginTransaction();
		// 添加fragment到容器
		if (!mFragments[mLastIndex].isAdded()) {
			tran.add(R.id.fragment_content, mFragments[mLastIndex],fragmentTags[mLastIndex]);
		}

		// After recreation several fragments may already be attached, so all but the current one
		// are hidden.
		for (int i = 0; i < mFragments.length; i++) {
			if (i != mLastIndex && mFragments[i].isAdded()) {
				tran.hide(mFragments[i]);
			}
		}
		// 显示界面
		tran.show(mFragments[mLastIndex]).commit();
		// 设置当前页为选中状态
		mTabBtns[mLastIndex].setSelected(true);
	}

	private void initAction() {
		// 依次初始化界面切换按钮 事件
		for (Button btn : mTabBtns) {
			btn.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
		        Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,Conversation.ConversationType.SYSTEM};
		// Registered in onStart to count unread PRIVATE, GROUP and SYSTEM conversations for the
		// badge.
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtils.addAct(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only tab buttons use this listener, and each id is a key in mBtnMap, so the lookup finds
		// an index.
		int mCurIndex = mBtnMap.get(v.getId());
		// Tapping the tab already shown does nothing.
		if (mLastIndex != mCurIndex) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// 仅消息页面显示标题栏
			int visibility = mCurIndex == 1?View.VISIBLE:View.GONE;
			if (!mFragments[mCurIndex].isAdded()) {
				ft.add(R.id.fragment_content, mFragments[mCurIndex],fragmentTags[mCurIndex]);
			}
			// Fragments are hidden rather than removed, so switching back shows the same instance
			// with its state.
			ft.hide(mFragments[mLastIndex]).show(mFragments[mCurIndex]).commit();
			mAtb.setVisibility(visibility);
			mTabBtns[mLastIndex].setSelected(false);
			mTabBtns[mCurIndex].setSelected(true);
			// Updated last because the lines above still need the previous index.
			mLastIndex = mCurIndex;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the app to the background instead of finishing, so the tabs and
			// connection stay alive.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
    	@Override
    	public void onMessageIncreased(int count) {
    		// Zero hides the badge, 1–99 shows the number, anything else shows "99+"; for example
    		// 150 gives "99+".
    		if(count == 0){
    			mTv_msg_tips.setVisibility(View.GONE);//设置不可见, 取消显示
    		}else if(count > 0 && count< 100){
    			mTv_msg_tips.setVisibility(View.VISIBLE);//设置可见, 显示消息数量
    			mTv_msg_tips.setText(""+count);
    		}else{
    			mTv_msg_tips.setVisibility(View.VISIBLE);//设置可见, 显示消息数量
    			mTv_msg_tips.setText("99+");
    		}
    	}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current index in the bundle passed back to init on recreation.
		outState.putInt("mLastIndex", mLastIndex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy....");
		if(RongIM.getInstance() != null){
            RongIM.getInstance().disconnect(true);
		}
		
        // Ends the app process when this screen is destroyed, so static state is discarded and the
        // next launch starts fresh.
        android.os.Process.killProcess(android.os.Process.myPid());
        LocCommon.getInstance(MainActivity.this).stopLocation();
	}
}
