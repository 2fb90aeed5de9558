/*
 * A WebView base that, when built, sets up its settings for script-driven pages and adds helpers
 * to run JavaScript and to tear the view down. Script calls are chosen by API level: up to 18 a
 * script runs as a javascript: URL through loadUrl, and later it runs through evaluateJavascript.
 * callJs posts the call to the view's message queue, so any thread may use it. callJsWithoutPost
 * runs the call at once, so it must be called on the view's thread. release must be the last call,
 * since it ends with destroy.
 */
package com.cyvonex.app.playback.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvonex.app.playback.BuildConfig;
import com.cyvonex.app.playback.utils.L;

public class BaseDSWebView extends WebView {

    public BaseDSWebView(Context context) {
        this(context, null);
    }

    public BaseDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        // Pages are always loaded from the network and never from the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media in the page start playing without a user tap.
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
        webSetting.setLoadsImagesAutomatically(true);
        // Remote debugging of page contents is turned on only in debug builds on API 19 and up.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        //移除JavaScript Bridge可能引起的安全漏洞
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }


    public void release() {
        // An empty document replaces the current page first, which unloads its scripts and media.
        // Caches, history and form data are then cleared and the view is destroyed.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearCache(true);
        clearHistory();
        clearFormData();
        removeAllViews();
        destroy();
    }

    public void callJs(String url) {
        callJs(url, true);
    }

    public void callJs(final String url, final boolean log) {

        // API 18 and below have no evaluateJavascript, so the script runs as a javascript: URL and
        // nothing is logged. The log flag has no effect there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        } else {
            post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // The log flag only picks info or debug level for the script and its
                            // result.
                            if (log) {
                                L.i("evaluateJavascript", url + "\n" + value);
                            } else {
                                L.d("evaluateJavascript", url + "\n" + value);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the script at once on the calling thread and ignores its result. DynamicSlideView's
     * handler calls it from inside its own message loop.
     */
    public void callJsWithoutPost(String url) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            loadUrl(url);
        } else {
            evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

}
