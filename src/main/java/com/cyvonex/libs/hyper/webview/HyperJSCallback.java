package com.cyvonex.libs.hyper.webview;

import com.cyvonex.libs.hyper.DebugUtil;
import com.taobao.weex.bridge.JSCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把桥方法的结果以 {responseId, responseData:{code,message,data}} 发回页面的 VKAppBridge.receiveFromNative
 */
public class HyperJSCallback implements JSCallback {
    /**
     * The reference is weak so a pending callback does not keep a closed web view alive. Once the
     * view is gone, the result is dropped.
     */
    private final WeakReference<HyperWebView> mView;
    private final String mUrl;
    private final String mPageUrl;
    private final String mModule;
    private final String mMethod;
    private final String mCallbackId;

    public HyperJSCallback(HyperWebView view, String url, String module, String method, String callbackId) {
        mView = new WeakReference<>(view);
        mUrl = url;
        // The page url is captured when the call arrives, not when the result is sent.
        mPageUrl = view.getUrl();
        mModule = module;
        mMethod = method;
        mCallbackId = callbackId;
    }

    public String getCurrentPageUrl() {
        return mPageUrl;
    }

    @Override
    public void invoke(Object data) {
        HyperWebView view = mView.get();
        if (view == null) {
            return;
        }
        // A bare JSONObject is wrapped as a 200 success. A ResponseBody keeps its own code.
        JSONObject responseData = data instanceof ResponseBody ? ((ResponseBody) data).toJSON()
                : new ResponseBody(200, (JSONObject) data).toJSON();
        JSONObject result = new JSONObject();
        try {
            result.put("responseId", mCallbackId);
            result.put("responseData", responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = Utils.buildFullUrl(result);
        DebugUtil.trackH5Callback(mCallbackId, responseData);
        DebugUtil.trackInvokeJs(mUrl, text, mModule, mMethod, mCallbackId);
        view.loadUrl(text);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Same as invoke: every result is delivered the same way.
        invoke(data);
    }
}
