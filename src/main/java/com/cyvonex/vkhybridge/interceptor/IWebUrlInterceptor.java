package com.cyvonex.vkhybridge.interceptor;

import android.webkit.WebView;

/**
 * Description:
 * 网页url拦截器定义
 */

public interface IWebUrlInterceptor {

    /**
     * return true表示拦截，不会再传递至别的拦截器处理
     * @param url
     * @return true表示拦截，
     */
    boolean intercept(WebView webView, String url);
}
