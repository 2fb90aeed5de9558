package com.cyvonex.management.hybrid.bridge;

import android.app.Activity;
import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.hybrid.CallBackHolder;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.util.FingerprintUtil;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Module
 * bridge name: device
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "device", forWebView = true, forWeex = false)
@Keep
public class DeviceBridge extends HyperModule {

  // {callback} -> {support: bool, opened: bool}
  @JSMethod
  public void supportFingerprint(JSCallback callback) {
    // FingerprintUtil needs an Activity; any other context answers 500.
    if (!(getContext() instanceof Activity)) {
      callback.invoke(new ResponseBody(500, "context is not an activity", null));
      return;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("support", FingerprintUtil.from((Activity) getContext()).supportFingerprint());
      // Reads the stored switch, which is false when it was never set.
      jsonObject.put("opened", KVUtil.INSTANCE.getStorageKV().getBoolean(ManagementConstants.FINGERPRINT_STATUS, false));
    } catch (JSONException e) {
      // On a JSON error the page still gets 200 with whatever fields were set.
      e.printStackTrace();
    }
    callback.invoke(new ResponseBody(200, jsonObject));
  }

  // {callback} -> {opened: bool}, answered when the fingerprint screen closes
  @JSMethod
  public void openFingerprint(JSCallback callback) {
    if (!(getContext() instanceof Activity)) {
      callback.invoke(new ResponseBody(500, "context is not an activity", null));
      return;
    }
    // Saved before the screen opens and answered from there through CallBackHolder, not here; it
    // replaces any earlier pending callback.
    CallBackHolder.INSTANCE.setCallBack(callback);
    FingerprintActivity.startSet((Activity) getContext(), FingerprintActivity.TYPE_SET);
  }
}
