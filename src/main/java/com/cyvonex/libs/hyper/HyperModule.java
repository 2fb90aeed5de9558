/*
 * Base class for bridge modules called from a WebView or Weex. The owning HyperWebView is injected
 * through setWebView, and both getContext and getHyperContainer go through it, so they throw
 * NullPointerException if called before it is set. Caller defaults to WEBVIEW.
 */
package com.cyvonex.libs.hyper;

import android.content.Context;

import com.taobao.weex.common.WXModule;
import com.cyvonex.libs.hyper.webview.HyperWebView;

public class HyperModule extends WXModule{
    public HyperWebView webView;

    private Caller caller = Caller.WEBVIEW;

    public HyperWebView getWebView() {
        return webView;
    }

    public void setWebView(HyperWebView webView) {
        this.webView = webView;
    }

    public Context getContext() {
        return getWebView().getContext();
    }

    public HyperModule.Caller getCaller() {
        return caller;
    }

    public void setCaller(HyperModule.Caller caller) {
        this.caller = caller;
    }

    public enum Caller {
        WEBVIEW, WEEX
    }

    public HyperContainer getHyperContainer() {
        return getWebView();
    }
}
