/*
 * Gives scripts a string key-value store backed by the MMKV instance that KVUtil.getStorageKV
 * returns when the bridge is constructed. Values go in and come out as strings under the caller's
 * key.
 */
package com.cyvonex.management.hybrid.bridge;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mmkv.MMKV;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.util.KVUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Module
 * bridge name: storage
 * for Weex
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "storage", forWebView = true, forWeex = true)
@Keep
public class StorageBridge extends HyperModule {

  private MMKV mmkv;

  public StorageBridge() {
    mmkv = KVUtil.INSTANCE.getStorageKV();
  }

  // {key: "yyy", value: xxx, callback}
  @JSMethod
  public void setValue(@Param("key") String key, @Param("value") String value, JSCallback callback) {
    // Any existing value under key is overwritten, and the reply is 200 with an empty object.
    mmkv.putString(key, value);
    JSONObject jsonObject = new JSONObject();
    ResponseBody responseBody = new ResponseBody(200, jsonObject);
    callback.invoke(responseBody);
  }

  // {key: "yyy", callback}
  @JSMethod
  public void getValue(@Param("key") String key, JSCallback callback) {
    // A missing key reads as "", so callers cannot tell it apart from a stored empty string.
    String value = mmkv.getString(key, "");
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("value", value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ResponseBody responseBody = new ResponseBody(200, jsonObject);
    callback.invoke(responseBody);
  }

  // {key: "yyy"}
  @JSMethod
  public void deleteValue(@Param("key") String key) {
    // No callback is taken, so the script gets no confirmation of the removal.
    mmkv.remove(key);
  }
}
