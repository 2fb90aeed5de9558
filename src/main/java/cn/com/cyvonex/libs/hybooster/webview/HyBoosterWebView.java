package cn.com.cyvonex.libs.hybooster.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.cyvonex.libs.hybooster.Utils;

import java.util.Map;

public class HyBoosterWebView extends WebView {
    public HyBoosterWebView(Context context) {
        super(context);
    }

    public HyBoosterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HyBoosterWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onFinishInflate runs only for views inflated from layout XML, so a view built in code with
     * these constructors does not get these settings.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onFinishInflate() {
        super.onFinishInflate();
        WebSettings webSettings = getSettings();
        if (webSettings != null) {
            // 允许webview对文件的操作
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // file:// 页面的脚本不可读取其它本地文件, 也不可跨域访问
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        // A null URL becomes the empty string so startsWith cannot throw. It then goes through
        // convertToReal like any other URL.
        if (url == null) {
            url = "";
        }
        if (url.startsWith("file://") || disableHyBooster()) {
            super.loadUrl(url);
        } else {
            String realUrl = Utils.convertToReal(url);
            if (!TextUtils.isEmpty(realUrl)) {
                super.loadUrl(realUrl);
            } else {
                super.loadUrl(url);
            }
        }
    }



    /**
     * Same routing as the single-argument overload, with the extra headers passed along on every
     * branch.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url == null) {
            url = "";
        }
        if (url.startsWith("file://") || disableHyBooster()) {
            super.loadUrl(url, additionalHttpHeaders);
        } else {
            String realUrl = Utils.convertToReal(url);
            if (!TextUtils.isEmpty(realUrl)) {
                super.loadUrl(realUrl, additionalHttpHeaders);
            } else {
                super.loadUrl(url, additionalHttpHeaders);
            }
        }
    }

    /**
     * 是否禁止hybooster实时拦截
     */
    public boolean disableHyBooster() {
        // Returns false, so rewriting stays on unless a subclass overrides this.
        // HyBoosterWebViewClient checks it as well.
        return false;
    }

}
