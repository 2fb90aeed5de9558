/*
 * WebView built on CommonWebView that loads course pages and reports their progress to one
 * WebLoadCallback. waitForCallback posts a delayed time-out message on a WebHandler.
 * onPageFinished and onReceivedError remove that message; otherwise the handler calls
 * onPageTimeOut after TIME_OUT ms. The handler reaches the view through a SoftReference and drops
 * pending time-outs once the view is gone. setLoadCallback is needed before a page loads, since
 * the client callbacks call mLoadCallback directly.
 */
package com.cyvonex.playbacksdk.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.playbacksdk.utils.L;
import com.cyvonex.vkhybridge.appBrigdgeContainer.CommonWebView;
import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.utils.WebUtils;

import java.lang.ref.SoftReference;

public class VKCourseView extends CommonWebView {
    /**
     * Message code for the time-out message; TIME_OUT is its delay in milliseconds (30000 ms is 30
     * s).
     */
    public static final int CASE_TIME_OUT = 10;
    public static final int TIME_OUT = 30000;
    private WebHandler mHandler;
    private WebLoadCallback mLoadCallback;

    public VKCourseView(Context context) {
        this(context, null);
    }

    public VKCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mHandler = new WebHandler(this);
        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // The user agent comes from the AppBridge singleton, so pages see the bridge's agent info.
        WebUtils.setUserAgent(webSettings, AppBridge.getInstance().getUserAgentInfo());
        setWebViewClient(new WebClient());
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void release() {
        // Cancels any pending time-out before destroy, so onPageTimeOut cannot fire for a
        // destroyed view.
        finishWaitCallback();
        this.clearCache(true);
        this.clearHistory();
        this.clearFormData();
        this.removeAllViews();
        this.destroy();
    }

    // Reports a time-out unless the page finishes or fails within TIME_OUT ms
    public void waitForCallback() {
        mHandler.sendEmptyMessageDelayed(CASE_TIME_OUT, TIME_OUT);

    }

    private void finishWaitCallback() {
        mHandler.removeMessages(CASE_TIME_OUT);
    }

    private void loadUrlTimeOut() {
        mLoadCallback.onPageTimeOut();
    }


    private static class WebHandler extends Handler {
        SoftReference<VKCourseView> viewRef;

        private WebHandler(VKCourseView view) {
            viewRef =new SoftReference<VKCourseView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VKCourseView view = viewRef.get();
            // If the view has been reclaimed, pending time-outs are removed instead of delivered.
            if (view==null){
                removeMessages(CASE_TIME_OUT);
                return;
            }

            if (msg.what==CASE_TIME_OUT) view.loadUrlTimeOut();
        }
    }


    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadCallback.onPageStarted();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Removes the time-out; when none is pending, removing it has no effect.
            finishWaitCallback();
            L.e("course onPageFinished-------->");
            mLoadCallback.onPageFinished();

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mLoadCallback.onReceivedError();
            L.e("course onReceivedError-------->");

            finishWaitCallback();
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the page never consumes touches, leaving them for the parent view
        // to handle.
        return false;
    }

    public void setLoadCallback(WebLoadCallback loadCallback) {
        mLoadCallback = loadCallback;
    }

    public interface WebLoadCallback {
        void onPageStarted();

        void onPageTimeOut();

        void onPageFinished();

        void onReceivedError();

    }
}
