/*
 * Shows the server's about page in a WebView under a title bar, keeps link navigation inside that
 * view, and makes the back key step through the page history before it closes the screen.
 */
package com.belmedor.jiaxin.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.config.AppConfig;
import com.belmedor.jiaxin.widget.AppTitleBar;

public class AboutJXActivity extends BaseActivity {

    private AppTitleBar mAtb;
    private WebView mView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_jx);
        initView();
    }

    private void initView() {
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mView = (WebView) findViewById(R.id.view);
        mAtb.setLeftBtn("设置").setTitle("关于加信");
        mView.loadUrl(AppConfig.BASE_URL + "/sys/about");//WebView载入网页
        // Loads each clicked link in this same WebView and returns true to mark the navigation as
        // already handled.
        mView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page first; the screen closes with its animation only when no
        // history is left, and the key still reaches the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mView.canGoBack()) {
                mView.goBack();
                return true;
            } else {
                finishWithAnim(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
