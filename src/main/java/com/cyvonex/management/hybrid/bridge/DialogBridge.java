package com.cyvonex.management.hybrid.bridge;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.util.DialogUtil;

import java.util.List;
import java.util.Map;

/**
 * For Module
 * bridge name: dialog
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "dialog", forWebView = true, forWeex = false)
@Keep
public class DialogBridge extends HyperModule {

  // {title, content, buttons: [{text, dismiss, router, id}], callback}
  @JSMethod
  public void show(@Param("title") String title, @Param("content") String content,
                   @Param("buttons") List<Map<String, String>> buttons, JSCallback callback) {
    // Null or empty buttons answer 400 and show nothing.
    if (buttons == null || buttons.isEmpty()) {
      callback.invoke(new ResponseBody(400, "buttons are required", null));
      return;
    }
    DialogUtil.showDialogByBridge(getContext(), title, content, buttons);
    // 200 means the dialog was shown; button presses are not reported through this callback.
    callback.invoke(new ResponseBody(200, null));
  }
}
