package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appbridge.AppBridge;

/**
 * Wraps the caller's client: bridge URLs go to the interceptors of VkHybridge, a new page resets
 * the bridge state of the view, everything else is handed to the inner client.
 */
public class HWebViewClient extends WebViewClient {

    private WebViewClient mClient;

    public HWebViewClient(@Nullable WebViewClient client) {
        mClient = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge URLs are consumed here and never reach the inner client.
        if (VkHybridge.getInstance().interceptUrl(view, url)) return true;
        return mClient != null ? mClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Checks the same way as the string overload, using the URL text of the request.
        if (VkHybridge.getInstance().interceptUrl(view, request.getUrl().toString())) return true;
        return mClient != null ? mClient.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bridge state is reset before the inner client sees the new page.
        AppBridge.getInstance().notifyWebPageChanged(view, url);
        if (mClient != null) mClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mClient != null) mClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mClient != null) mClient.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return mClient != null ? mClient.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mClient != null) mClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (mClient != null) mClient.onReceivedHttpError(view, request, errorResponse);
    }
}
