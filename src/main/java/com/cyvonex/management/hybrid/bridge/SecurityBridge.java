/*
 * Passes values between scripts and the SDKEntryv2 singleton: a device fingerprint, encoding and
 * decoding of a boolean flag, string encode and decode, and a request signature built by
 * Utils.getSign. Each method wraps its result in a JSONObject inside a ResponseBody and invokes
 * the callback. Depending on the method, a JSONException either gives 500 or is only logged.
 */
package com.cyvonex.management.hybrid.bridge;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.fenbevia.risk.sdkv2.SDKEntryv2;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Module
 * bridge name: security
 * for Weex
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "security", forWebView = true, forWeex = true)
@Keep
public class SecurityBridge extends HyperModule {

  // {callback}
  @JSMethod
  public void fingerprint(JSCallback callback) {
    JSONObject jsonObject = new JSONObject();

    ResponseBody responseBody;
    try {
      jsonObject.put("fingerprint", SDKEntryv2.INSTANCE().getDFPS());
      responseBody = new ResponseBody(200, jsonObject);

    } catch (JSONException e) {
      e.printStackTrace();
      responseBody = new ResponseBody(500, "security sdk error", null);
    }
    callback.invoke(responseBody);
  }

  // {flag: true/false, callback}
  @JSMethod
  public void encodeFlag(@Param("flag") boolean flag, JSCallback callback) {
    JSONObject jsonObject = new JSONObject();
    // getCFlag is called before the try, so an exception from the SDK escapes without a reply.
    long cflag = SDKEntryv2.INSTANCE().getCFlag(flag);
    ResponseBody responseBody;
    try {
      // The long is sent as a decimal string, so values beyond the 2^53 range that JavaScript
      // numbers hold exactly reach the script unchanged.
      jsonObject.put("flag", String.valueOf(cflag));
      responseBody = new ResponseBody(200, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
      responseBody = new ResponseBody(500, "JSONException", null);
    }
    callback.invoke(responseBody);
  }

  // {flag: "xxx", callback}
  @JSMethod
  public void decodeFlag(@Param("flag") int flag, JSCallback callback) {
    ResponseBody responseBody;
    // only six length
    if (String.valueOf(flag).length() != 6) {
      responseBody = new ResponseBody(400, "flag length not 6", null);
      callback.invoke(responseBody);
      return;
    }
    JSONObject jsonObject = new JSONObject();
    // The SDK receives the same decimal string that passed the length check.
    boolean value = SDKEntryv2.INSTANCE().getCFlagBooleanValue(String.valueOf(flag));
    try {
      jsonObject.put("flag", value);
      responseBody = new ResponseBody(200, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
      responseBody = new ResponseBody(500, "JSONException", null);
    }
    callback.invoke(responseBody);
  }

  @JSMethod
  public void signature(@Param("method") String method, @Param("URI") String URI, @Param("headers") Map<String, String> headers, JSCallback callback) {
    // VK = method + URI + VK-FPS + VK-CFLAG
    // headers = VK-FPS + VK-CFLAG
    String origin = method + URI + "VK-FPS" + headers.get("VK-FPS") + "VK-CFLAG" + headers.get("VK-CFLAG");
    JSONObject jsonObject = new JSONObject();
    ResponseBody responseBody;
    try {
      jsonObject.put("signature", Utils.getSign(origin));
      responseBody = new ResponseBody(200, jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
      responseBody = new ResponseBody(500, "JSONException", null);
    }
    callback.invoke(responseBody);
  }

  // {content: yyy, callback}
  @JSMethod
  public void decrypt(@Param("content") String content, JSCallback callback) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("content", SDKEntryv2.INSTANCE().decode(content));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The reply is 200 even when put failed, in which case the body has no content key.
    ResponseBody responseBody = new ResponseBody(200, jsonObject);
    callback.invoke(responseBody);
  }

  // {content: yyy, callback}
  @JSMethod
  public void encrypt(@Param("content") String content, JSCallback callback) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("content", SDKEntryv2.INSTANCE().encode(content));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Same reply rule as decrypt.
    ResponseBody responseBody = new ResponseBody(200, jsonObject);
    callback.invoke(responseBody);
  }
}
