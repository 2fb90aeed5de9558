/*
 * Carries one bridge request's callback id and sends the native result back to the page that made
 * the call. Every outcome builds {"responseId": id, "responseData": {"code", "message", "data"}}
 * and hands it to WebUtils.callVKAppBridgeJs. The code is 200 for success, 400 for bad parameters,
 * 403 for a page not allowed, 404 for no such method, 500 for a native exception, or whatever code
 * onFail is given.
 */
package com.cyvonex.vkhybridge.appbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cyvonex.vkhybridge.utils.WebUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallBack {

    private String mCallbackId;
    /**
     * Held weakly so a pending reply does not keep the WebView alive. Each reply method returns
     * silently once the WebView has been collected.
     */
    private WeakReference<WebView> mView;

    public JsCallBack(String callbackId, WebView view) {
        mCallbackId = callbackId;
        mView = new WeakReference<>(view);
    }

    public void onSuccess(JSONObject data) {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        JSONObject result = generateJsCallbackMsg(200, null, data);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    public void methodNotFound() {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        JSONObject result= generateJsCallbackMsg(404, "the method is not find!", null);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    public void onFail(int code, String errorMsg) {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        JSONObject result = generateJsCallbackMsg(code, errorMsg, null);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    public void onErrorParams() {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        JSONObject result = generateJsCallbackMsg(400, "the params for method is error!", null);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    public void onWebForbidden() {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        JSONObject result = generateJsCallbackMsg(403, "the webpage is forbidden by the hybridge!", null);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    public void onNativeMethodException(String msg) {
        WebView view = mView.get();
        if (view == null) {
            return;
        }
        // A null or empty message falls back to a generic text, unlike onFail, which passes its
        // message through as given.
        JSONObject result = generateJsCallbackMsg(500, TextUtils.isEmpty(msg)? "There is unknown exception occurred on the native method": msg, null);
        WebUtils.callVKAppBridgeJs(view, result.toString());
    }

    /**
     * 生成向H5回调的消息
     * @param code 结果的code码
     * @param msg  结果信息
     * @param data 向H5传递的数据
     */
    private JSONObject generateJsCallbackMsg(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            // A null id, from a bridge URL with no fragment, removes the key, so that reply has no
            // "responseId".
            result.put("responseId", mCallbackId);
            JSONObject responseData = new JSONObject();
            responseData.put("code", code);
            // The message key is always present, and a null message is sent as an empty string.
            responseData.put("message", msg == null ? "" : msg);
            // A null data removes the key, so every error reply omits "data".
            responseData.put("data", data);
            result.put("responseData", responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
