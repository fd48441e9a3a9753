package com.belmedor.jiaxin.widget.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 仿iOS提示框：标题、内容和左右两个按钮
 */
public class AlertDialog {
    private Context mContext;
    private Dialog mDialog;
    private float mDensity;
    private TextView mTvTitle;
    private TextView mTvMsg;
    private TextView mBtnNeg;
    private TextView mBtnPos;

    public AlertDialog(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public AlertDialog builder() {
        int pad = (int) (15 * mDensity);
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * mDensity);
        content.setBackgroundDrawable(bg);

        mTvTitle = newText(18, Color.BLACK);
        mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTvTitle.setPadding(pad, pad, pad, 0);
        content.addView(mTvTitle);
        mTvMsg = newText(16, Color.DKGRAY);
        mTvMsg.setPadding(pad, pad / 2, pad, pad);
        content.addView(mTvMsg);
        content.addView(newLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(mContext);
        mBtnNeg = newButton();
        mBtnPos = newButton();
        buttons.addView(mBtnNeg);
        buttons.addView(newLine(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(mBtnPos);
        content.addView(buttons);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTvTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mTvMsg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mBtnNeg, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mBtnPos, text, listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void setButton(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
    }

    private TextView newText(int sp, int color) {
        TextView tv = new TextView(mContext);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private TextView newButton() {
        TextView btn = newText(17, Color.rgb(0x03, 0x7b, 0xff));
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (45 * mDensity), 1));
        return btn;
    }

    private View newLine() {
        View line = new View(mContext);
        line.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
        return line;
    }
}
