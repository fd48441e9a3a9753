/*
 * Displays the usage-agreement layout and sets the title bar's left-button label and title inside
 * the base class's init hook.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class JiaXinAgreementActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jia_xin_agreement);

        AppTitleBar mAtb = (AppTitleBar) findViewById(R.id.atb);
        mAtb.setLeftBtn("注册").setTitle("加信使用协议");

    }
}
