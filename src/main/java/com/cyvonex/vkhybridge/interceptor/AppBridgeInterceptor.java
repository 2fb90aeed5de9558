/*
 * Connects the app bridge to the URL interceptor chain: each URL from a web view goes to the
 * shared AppBridge, whose answer is returned.
 */
package com.cyvonex.vkhybridge.interceptor;

import android.webkit.WebView;

import com.cyvonex.vkhybridge.appbridge.AppBridge;

/**
 * Description:
 *
 * 拦截协议： {@link com.cyvonex.vkhybridge.appbridge.AppBridge}
 */

public class AppBridgeInterceptor implements IWebUrlInterceptor{

    @Override
    public boolean intercept(WebView webView, String url) {
        return AppBridge.getInstance().interceptUrl(webView, url);
    }
}
