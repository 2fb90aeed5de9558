package com.cyvonex.libs.hyper.webview;

/**
 * 判断当前页面是否可以调用桥, false 时回 403
 */
public interface Guard {
    /**
     * pageUrl is the web view's current url, which can be null before anything has loaded.
     */
    boolean check(String pageUrl);
}
