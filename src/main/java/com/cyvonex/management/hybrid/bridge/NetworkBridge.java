/*
 * Answers a script's request for the current network type. The value comes from
 * NetworkUtil.getNetworkType for the bridge's context and is returned as {"type": ...} with 200,
 * or 500 "context is null" when there is no context.
 */
package com.cyvonex.management.hybrid.bridge;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Module
 * bridge name: network
 * for Weex
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "network", forWebView = true, forWeex = true)
public class NetworkBridge extends HyperModule {

  @JSMethod
  public void getNetworkType(JSCallback callback) {
    ResponseBody responseBody;
    if (getContext() != null) {
      String network = NetworkUtil.getNetworkType(getContext());
      JSONObject object = new JSONObject();
      try {
        // If getNetworkType returns null, org.json's put removes the key, so the body is an empty
        // object; the catch only logs and the reply stays 200.
        object.put("type", network);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      responseBody = new ResponseBody(200, object);
    } else {
      responseBody = new ResponseBody(500, "context is null", null);
    }
    callback.invoke(responseBody);
  }
}
