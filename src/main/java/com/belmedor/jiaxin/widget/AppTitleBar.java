/*
 * Title bar view that inflates one layout into this LinearLayout and keeps references to the title
 * text, a left button, two right text buttons, a right image button and a hint view. Each public
 * setter shows its control, sets its text, image or listener, and returns this so calls can be
 * chained after construction. Every constructor runs initTitleBar first, so the fields are set
 * before any setter is used. The left button's default listener closes the hosting Activity with a
 * back animation, so that path needs the view to be created with an Activity context.
 */
package com.belmedor.jiaxin.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;

/**
 * 自定义的标题栏
 */
public class AppTitleBar extends LinearLayout {
    private Button btnTitleLeft;
    private Button btnTitleRight;
    private Button btnTitleRight2;
    private View viewHint;
    private ImageButton ibtnTitleRight;
    private TextView tvTitle;

    public AppTitleBar(Context context) {
        super(context);
        initTitleBar();
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleBar();
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTitleBar();
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        // Inflating with no parent means the layout root's own XML layout params are not applied,
        // so the MATCH_PARENT params passed to addView below decide how the content fills the bar.
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_title_bar, null, false);
        btnTitleLeft = (Button) contentView.findViewById(R.id.btn_titlebar_left);
        btnTitleRight = (Button) contentView
                .findViewById(R.id.btn_titlebar_right);
        btnTitleRight2 = (Button) contentView.findViewById(R.id.btn_titlebar_right2);
        ibtnTitleRight = (ImageButton) contentView.findViewById(R.id.ibtn_titlebar_right);
        viewHint = contentView.findViewById(R.id.view_hint);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_titlebar_title);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(contentView, params);
    }

    /**
     * 设置标题栏文字
     * @param title
     */
    public AppTitleBar setTitle(String title){
        tvTitle.setText(title);
        return this;
    }
    
    /**
     * 显示左侧按钮，点击时关闭当前页面
     * 
     * @param text
     *            按钮文字
     */
    public AppTitleBar setLeftBtn(String... text) {
        btnTitleLeft.setVisibility(View.VISIBLE);

        // At least one text must be passed, since text[0] is read directly; a null or empty first
        // text keeps whatever text the layout already gives the button.
        if(!TextUtils.isEmpty(text[0])){
            btnTitleLeft.setText(text[0]);   
        }
        // A click finishes the hosting Activity and applies the back enter and exit animations;
        // getContext() must be an Activity or the cast throws ClassCastException.
        btnTitleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            }
        });
        return this;
    }

    /**
     * 提供按钮和监听器
     * 
     * @param onClickListener
     *            监听器
     * @param text
     *            按钮文字
     */
    public AppTitleBar setLeftBtn(OnClickListener onClickListener, String... text) {
        btnTitleLeft.setVisibility(View.VISIBLE);
        // Same text rule as the other overload: text[0] must exist, and an empty value leaves the
        // layout's text in place.
        if(!TextUtils.isEmpty(text[0])){
            btnTitleLeft.setText(text[0]);   
        }
        btnTitleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            }
        });
        btnTitleLeft.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 提供按钮和监听器
     * 
     * @param onClickListener
     *            监听器
     * @param text
     *            按钮文字
     */
    public AppTitleBar setRightBtn(OnClickListener onClickListener, String... text) {
        btnTitleRight.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(text[0])){
            btnTitleRight.setText(text[0]);  
        }
        // A null listener leaves the button shown but with no click handler.
        btnTitleRight.setOnClickListener(onClickListener);
        return this;
    }

    
    /**
     * 提供图片和监听器
     * @param onClickListener
     * @param resid 图片ID
     */
    public AppTitleBar setRightImgBtn(OnClickListener onClickListener, int resid) {
        ibtnTitleRight.setVisibility(View.VISIBLE);
        // The image replaces whatever drawable the layout gave the image button.
        ibtnTitleRight.setImageResource(resid);
        ibtnTitleRight.setOnClickListener(onClickListener);
        return this;
    }
    
    /**
     * 隐藏右侧图片按钮（设为 INVISIBLE，参数不起作用）
     * @param visibility
     */
    public AppTitleBar setRightImgBtnInVis(int visibility) {
        ibtnTitleRight.setVisibility(View.INVISIBLE);
        return this;
    }
    
    /**
     * 设置按钮可见性
     * @param visibility View.VISIBLE 显示，其他值为 View.GONE
     */
    public AppTitleBar setRightBtnInVis(int visibility) {
        // Only View.VISIBLE shows the button; INVISIBLE and any other value map to GONE, which
        // also frees its space in the bar.
        if(visibility == View.VISIBLE){
            btnTitleRight.setVisibility(View.VISIBLE);
        }else{
            btnTitleRight.setVisibility(View.GONE);
        }
        return this;
    }
    
    /**
     * 设置按钮可见性
     * @param visibility View.VISIBLE 显示，其他值为 View.GONE
     */
    public AppTitleBar setRightBtn2InVis(int visibility) {
        // The hint view follows btnTitleRight2, so both appear and disappear together.
        if(visibility == View.VISIBLE){
            btnTitleRight2.setVisibility(View.VISIBLE);
            viewHint.setVisibility(View.VISIBLE);
        }else{
            btnTitleRight2.setVisibility(View.GONE);
            viewHint.setVisibility(View.GONE);
        }
        return this;
    }
    
    public AppTitleBar setRightBtn2(OnClickListener onClickListener, String... text) {
        // Showing the second right button also shows the hint view, the same result as
        // setRightBtn2InVis(View.VISIBLE).
        btnTitleRight2.setVisibility(View.VISIBLE);
        viewHint.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(text[0])){
            btnTitleRight2.setText(text[0]);  
        }
        btnTitleRight2.setOnClickListener(onClickListener);
        return this;
    }
    

    /**
     * 设置标题栏背景
     * @param resid 图片ID
     */
    public AppTitleBar setTitleBarBG(int resid){
        // The background is set on this LinearLayout itself, behind the inflated content that
        // fills it.
        setBackgroundResource(resid);
        return this;
    }
}
