/*
 * Label view that inflates a layout holding a text label and a delete image button, and exposes
 * the label text, the delete button's listener and its visibility. Delete visibility is switched
 * across a whole list of labels at once. Each delete button carries its position as a tag, so one
 * shared listener can tell which label was tapped.
 */
package com.belmedor.jiaxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;

import java.util.ArrayList;

/**
 * @desc 文本标签
 */
public class DeleteTextView extends LinearLayout{
    private TextView tvLabel;
    private ImageButton ivDel;
    
    public DeleteTextView(Context context){
        super(context);
        initView();
    }
    
    public DeleteTextView(Context context,AttributeSet attrs){
        super(context,attrs);
        initView();
    }
    
    public DeleteTextView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    /**
     * init the widget
     */
    private void initView() {
        // Added with WRAP_CONTENT params because inflating with no parent drops the layout root's
        // own params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_label_red, null, false);
        tvLabel = (TextView)view.findViewById(R.id.tv_label);
        ivDel = (ImageButton)view.findViewById(R.id.ib_delete);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(view, layoutParams);
    }
    
    /**
     * @desc 显示的标签文字
     */
    public void setLabelText(String label){
        tvLabel.setText(label);
    }

    /**
     * 
     * @desc 设置删除按钮是否可见 初始状态都是普通状态，长按后进入删除状态，所有的删除按钮均可见.点击其中一个删除按钮删除当前
     *       所有的删除按钮均不可见，点击标签的空白地方所有的删除按钮重新可见
     * @param visibility
     */
    public void setIvDelVisible(int visibility, ArrayList<DeleteTextView> views) {
        // A null or empty list does nothing, and this instance changes only if it is in the list.
        if (null == views || views.size() == 0) {
            return;
        }
        for (DeleteTextView tmp : views) {
            // visibility is passed straight to setVisibility.
            tmp.ivDel.setVisibility(visibility);
        }
    }
    
    /**
     * @desc 设置按钮的点击事件
     */
    public void setDelBtnListener(OnClickListener onClickListener, int position){
        ivDel.setOnClickListener(onClickListener);
        // The position is stored as a boxed Integer tag, so the listener can read v.getTag() to
        // find which label's delete button was clicked.
        ivDel.setTag(position);
    }
    
    /***
     *  获取当前标签文字
     */
    public String getText(){
        return tvLabel.getText().toString();
    }
}
