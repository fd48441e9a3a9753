/*
 * Shows a search screen with a title bar, a search field with a delete control, a list and a
 * cancel button. init builds the views, runs an empty initData, then wires the two listeners.
 * Every text change refreshes the field's drawable, and cancel closes the screen with
 * finishWithAnim.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.belmedor.jiaxin.widget.EditTextWithDel;

/**
 * 查找界面（所有查找功能的界面）
 * 
 */
public class SearchActivity extends BaseActivity {
    private EditTextWithDel mEtSearch;
    private ListView        mListView;
    private Button          mBtnCancel;
    private AppTitleBar     mAtb;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views must exist before initAction attaches listeners to them.
        initView();
        initData();
        initAction();
    }

    // 查找条目的数据类型
    public enum DATA_TYPE {
        PARTNER_LOC, // 附近的同行
        GROUP_LOC, // 附近的轰趴
        ACT_LOC, // 附近的活动
        PARTNER_NET, // 网络同行
        GROUP_NET, // 网络轰趴
        ACT_NET, // 网络活动
    }

    private void initView() {
        setContentView(R.layout.activity_search);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mEtSearch = (EditTextWithDel) findViewById(R.id.et_search);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mListView = (ListView) findViewById(R.id.listview);

        // The left button gets empty text, beside a fixed title.
        mAtb.setTitle("查找伙伴").setLeftBtn("");
    }

    private void initData() {
    }

    private void initAction() {
        mBtnCancel.setOnClickListener(cancelListener);
        mEtSearch.addTextChangedListener(mTextWatcher);

    }

    /**
     * Only afterTextChanged acts, refreshing the field's drawable after every edit, including one
     * that empties the field.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mEtSearch.setDrawable();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the screen through finishWithAnim instead of a plain finish.
            finishWithAnim(SearchActivity.this);
        }
    };

}
