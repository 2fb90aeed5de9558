/*
 * Bridge module "loading": start and stop forward to onStart and onStop of the container's
 * LoadingListener, and each call does nothing when the container has no listener.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.LoadingListener;
import com.cyvonex.libs.hyper.Module;

@Module(name = "loading", forWebView = true, forWeex = true)
@Keep
public class Loading extends HyperModule {
    @JSMethod
    public void start() {
        // The container is the module's HyperWebView, so the module must have its WebView set
        // first.
        HyperContainer container = getHyperContainer();
        LoadingListener listener = container.getLoadingListener();
        if (listener != null) {
            listener.onStart();
        }
    }

    @JSMethod
    public void stop() {
        HyperContainer container = getHyperContainer();
        LoadingListener listener = container.getLoadingListener();
        if (listener != null) {
            listener.onStop();
        }
    }
}
