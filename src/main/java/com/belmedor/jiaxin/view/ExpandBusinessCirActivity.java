/*
 * Intro screen that sends the user on to AddContactsActivity, either from the title bar's right
 * "跳过" button or from the btn_interest button. While the screen is shown, a background thread
 * calls ContactUtils.getAllContacts with this activity as its context.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.View;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.utils.ContactUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class ExpandBusinessCirActivity extends BaseActivity {

    private AppTitleBar mAtb;


    /**
     * Does the same as the btn_interest listener; finish() after startAct takes this screen off
     * the back stack, so Back from the next screen does not return here.
     */
    View.OnClickListener mRtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAct(ExpandBusinessCirActivity.this, AddContactsActivity.class);
            finish();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_expand_business_cir);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mAtb.setTitle("扩展您的生意圈").setRightBtn(mRtnClickListener, "跳过");
        // Contacts are read off the UI thread; no result is kept here, and the thread holds a
        // reference to this activity until it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactUtils.getAllContacts(ExpandBusinessCirActivity.this);
            }
        }).start();

        findViewById(R.id.btn_interest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ExpandBusinessCirActivity.this, AddContactsActivity.class);
                finish();
            }
        });
    }
}
