/*
 * Opens a conversation screen whose title comes from the "title" query parameter of the intent's
 * data URI; the URI is logged and its "targetId" parameter is read.
 */
package com.belmedor.jiaxin.view;

import android.net.Uri;
import android.os.Bundle;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.utils.LogUtil;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class ConversationActivity extends BaseActivity {

    private static final String TAG = ConversationActivity.class.getSimpleName();
    private AppTitleBar mAtb;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setContentView(R.layout.conversation);

        mAtb = (AppTitleBar) findViewById(R.id.atb);

        // The intent must carry a data URI; without one, uri is null and the toString call throws
        // NullPointerException.
        Uri uri = getIntent().getData();
        LogUtil.i(TAG, uri.toString());
        String targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        mAtb.setLeftBtn("").setTitle(title);

    }
}
