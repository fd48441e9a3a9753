/*
 * Base screen for the app's activities: it removes the window title, hands creation to the init
 * hook, and wraps starting and finishing activities so each uses the app's forward or back
 * transition animations. It also keeps a single, lazily built loading dialog and records the
 * resumed activity in ActivityUtils between onResume and onPause.
 */
package com.belmedor.jiaxin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.bean.event.NetStateEvent;
import com.belmedor.jiaxin.utils.ActivityUtils;
import com.belmedor.jiaxin.utils.LogUtil;

public class BaseActivity extends FragmentActivity {
	
	private Dialog mProgressDialog;
	
	private static final String TAG = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题部分功能
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init runs after requestWindowFeature, which must come before setContentView, so
		// subclasses set their layout inside init.
		init( savedInstanceState );
	}
	
	/**
	 * Hook for subclasses; it does nothing here.
	 */
	protected void init( Bundle savedInstanceState ){
		
	}
	
	
	protected void initTitleBar(){
		
	}
	
	/**
	 * 显示正在载入
	 */
	protected void showProgressDialog() {
		// Built once and then reused while it exists: a non-cancelable dialog holding only a
		// spinner, which dims the screen behind it by 0.7.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.loading_dialog);
			ProgressBar pBar = new ProgressBar(this);
			mProgressDialog.setContentView(pBar);
			mProgressDialog.setCancelable(false);

			WindowManager.LayoutParams lp = mProgressDialog.getWindow()
					.getAttributes();
			lp.dimAmount = 0.7f;
			mProgressDialog.getWindow().setAttributes(lp);
			mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		mProgressDialog.show();
	}
	
	/**
     * 隐藏正在载入窗口
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next showProgressDialog build a new dialog; a
            // dialog that is not showing is kept and reused.
            mProgressDialog = null;
        }
    }

	/**
	 * 跳转页面
	 * 
	 * @param intent
	 */
	public void startAct(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);

	}

	/**
	 * 跳转页面
	 *
	 * @param mContext
	 * @param clazz
     */
	public void startAct(Context mContext, Class clazz){
		Intent intent = new Intent(mContext,clazz);
		startAct(intent);
	}

	/**
	 * 跳转页面-回传数据
	 *
	 * @param mContext
	 * @param clazz
	 * @param requestCode
     */
	public void startActForResult(Context mContext, Class clazz,int requestCode){
		Intent intent = new Intent(mContext,clazz);
		// Same as startActForResult(Intent, int), with an intent that carries no extras.
		startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
	}

	/**
	 *跳转页面-回传数据
	 *
	 * @param intent
	 */
	public void startActForResult(Intent intent, int requestCode ) {
		startActivityForResult( intent, requestCode );
		overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
	}
	

    /**finish activity use anim
     *
     * @param mContext
     */
    public void finishWithAnim(Context mContext) {
        ((Activity) mContext).finish();
        // mContext is cast above, so it must be an Activity; back_enter and back_exit reverse the
        // enter and exit pair used when screens are started.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

	/**
	 * 显示短时间气泡
	 * @param context
	 * @param msg
     */
    public void showToastShort(Context context ,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间气泡
	 * @param context
	 * @param msg
     */
    public void showToastLong(Context context ,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back is consumed here so it closes the screen with the same back animation as
        // finishWithAnim; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        	return true;
        } else { 
        	return super.onKeyDown(keyCode, event);
        } 
    }
	
	
	// 网络状态变化事件回调
	public void onEventMainThread(NetStateEvent event) {
		// Named for EventBus main-thread delivery; it only logs whether the network is connected.
		LogUtil.d(TAG, " 网络状态发生变化 ："+event.isNetConnect);
		if(event.isNetConnect){
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		//保存这个activity的上下文
		ActivityUtils.setmCurContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so ActivityUtils holds a context only between onResume and onPause of
		// the same activity.
		ActivityUtils.setmCurContext(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
