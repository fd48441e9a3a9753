package com.belmedor.jiaxin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框，有文字时右侧显示删除图标，点击清空
 */
public class EditTextWithDel extends EditText {
    private Drawable mImgDel;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mImgDel = getResources().getDrawable(android.R.drawable.ic_delete);
        mImgDel.setBounds(0, 0, mImgDel.getIntrinsicWidth(), mImgDel.getIntrinsicHeight());
        setDrawable();
    }

    /**
     * 有文字时显示删除图标，否则隐藏
     */
    public void setDrawable() {
        Drawable[] ds = getCompoundDrawables();
        setCompoundDrawables(ds[0], ds[1], length() > 0 ? mImgDel : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mImgDel.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
