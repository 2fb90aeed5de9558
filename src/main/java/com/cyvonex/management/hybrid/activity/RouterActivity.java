package com.cyvonex.management.hybrid.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.android.router.Router;
import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.hybrid.webview.CustomWebChromeClient;
import com.cyvonex.management.util.Utils;

/**
 * Opens the URL given in ARouter's raw-uri extra: a web address as a page here, anything else
 * through the router.
 */
public class RouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(ARouter.RAW_URI);
        // No URL means nothing to open, so the screen closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            setContentView(R.layout.activity_router);
            mNavigationBar = findViewById(R.id.navigation_bar);
            mNavigationBar.setLeftItems(Utils.generateBackItem());
            mWebView = findViewById(R.id.web_view);
            mWebView.setWebChromeClient(new CustomWebChromeClient(null));
            // The web view follows this activity's lifecycle through the observer.
            getLifecycle().addObserver(mWebView);
            mWebView.load(url);
        } else {
            Router.getInstance().build(url).navigation(this);
            // Finished after navigating so this empty screen does not stay in the back stack.
            finish();
        }
    }
}
