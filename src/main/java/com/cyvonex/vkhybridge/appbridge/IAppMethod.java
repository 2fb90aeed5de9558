/*
 * Base for a native method that JS can call under a "module/method" name. An optional View limits
 * it to that WebView, and onCalledFromJs receives the query parameters and the reply channel.
 */
package com.cyvonex.vkhybridge.appbridge;

import android.view.View;

import org.json.JSONObject;

public abstract class IAppMethod {

    private String mMethodName;
    private View mView;

    public IAppMethod(String methodName) {
        this(methodName, null);
    }

    public IAppMethod(String methodName, View view) {
        mMethodName = methodName;
        mView = view;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public View getView() {
        return mView;
    }

    public abstract void onCalledFromJs(JSONObject params, JsCallBack callBack);
}
