/*
 * Gives fragments shared helpers: looking up the common title bar, starting activities with
 * slide-in animations, finishing with a back animation, showing toasts, and one loading dialog.
 * The loading dialog is built on the first showProgressDialog call and then reused, and
 * dismissProgressDialog hides that same instance. The Context passed to the navigation helpers is
 * cast to Activity, so callers must pass the hosting Activity.
 */
package com.belmedor.jiaxin.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {
    String tag = BaseFragment.class.getSimpleName();
    /**
     * Stays null until initTitleBar runs, so subclasses must call it before using the title bar.
     */
    protected AppTitleBar mATitleBar;
    /**
     * Created on the first showProgressDialog call and kept for the fragment's lifetime.
     */
    private Dialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The support Fragment default returns null, so subclasses override this to inflate their
        // own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初使化通用 title bar
     */
    protected void initTitleBar(View inflateView) {
        // The layout must contain an AppTitleBar with id atb; any other view type with that id
        // fails the cast.
        mATitleBar = (AppTitleBar) inflateView.findViewById(R.id.atb);
    }

    /**
     * Empty hook that subclasses override to bind their views.
     */
    protected void initView(View view){}

    /**
     * 用于Activity 或 Fragment 页面之间的单独跳转
     * @param mContext 上下文
     * @param clazz 目标Class
     */
    public void startAct(Context mContext, Class clazz) {
        // If mContext is not an Activity, the cast on the transition line throws after the new
        // screen has already been started.
        Intent intent = new Intent(mContext, clazz);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     *  用于Activity 或 Fragment 页面之间的单向跳转中需用intent传递参数的页面跳转
     * @param mContext 上下文
     * @param intent 提前设置好传递的参数+目标Class
     */
    public void startAct(Context mContext, Intent intent) {
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * @param mContext 上下文
     * @param clazz 目标Class
     * @param requestCode 请求码
     */
    public void startActForResult(Context mContext, Class clazz, int requestCode){
        Intent intent = new Intent(mContext, clazz);
        // Started through the fragment, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
        ((Activity)mContext).overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * 用于Activity 或 Fragment 页面之间的单向跳转后的后退，带后退动画效果
     * @param mContext 上下文
     */
    public void finishWithAnim(Context mContext) {
        ((Activity) mContext).finish();
        ((Activity) mContext).overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * 自定义短Toast
     * @param context 上下文
     * @param msg 提示文字
     */
    public void showToastShort(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 自定义长Toast
     * @param context 上下文
     * @param msg 提示文字
     */
    public void showToastLong(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示通用 progressDialog
     */
    protected void showProgressDialog() {
        // Uses getActivity(), so the first call must happen while the fragment is attached.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(getActivity(), R.style.loading_dialog);
            ProgressBar pBar = new ProgressBar(getActivity());
            mProgressDialog.setContentView(pBar);
            // Lets the back key close the dialog without a dismissProgressDialog call.
            mProgressDialog.setCancelable(true);
            WindowManager.LayoutParams lp = mProgressDialog.getWindow().getAttributes();
            // Dims the screen behind the spinner to 70%, and FLAG_DIM_BEHIND below makes that dim
            // take effect.
            lp.dimAmount = 0.7f;
            mProgressDialog.getWindow().setAttributes(lp);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mProgressDialog.show();
    }

    /**
     * 隐藏通用 progressDialog
     */
    protected void dismissProgressDialog() {
        // Safe to call when no dialog was ever built or it is already hidden.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
