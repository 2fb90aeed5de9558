/*
 * Host contract that the bridge modules drive: History uses back navigation and the finish
 * listener, Loading uses the loading listener, and the host also loads URLs and holds URL
 * interceptors.
 */
package com.cyvonex.libs.hyper;

import android.arch.lifecycle.LifecycleObserver;

import com.cyvonex.libs.hyper.webview.UrlInterceptor;

public interface HyperContainer extends LifecycleObserver {
    UrlInterceptor getAvailableInterceptor();

    boolean canGoBack();

    void goBack();

    FinishListener getFinishListener();

    void load(String urlString);

    LoadingListener getLoadingListener();

    void setLoadingListener(LoadingListener listener);

    void setFinishListener(FinishListener listener);

    UrlInterceptor getUrlInterceptor();

    void setUrlInterceptor(UrlInterceptor interceptor);
}
