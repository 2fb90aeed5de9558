package com.cyvonex.management.hybrid.bridge;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.ui.main.MainActivity;

import java.util.List;
import java.util.Map;

/**
 * For Module
 * bridge name: bottomnavigationbar
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "bottomnavigationbar", forWebView = true, forWeex = false)
@Keep
public class BottomNavigationBarBridge extends HyperModule {

  // {items: [{title, hash}], callback}: the main screen's tabs, each a page with its hash
  @JSMethod
  public void setup(@Param("items") List<Map<String, String>> items, JSCallback callback) {
    // Tabs exist only on the main screen; any other host answers 500 and changes nothing.
    if (!(getContext() instanceof MainActivity)) {
      callback.invoke(new ResponseBody(500, "bottom navigation bar init error", null));
      return;
    }
    ((MainActivity) getContext()).setTabs(items);
    callback.invoke(new ResponseBody(200, null));
  }

  // {index, callback}: shows the tab's page
  @JSMethod
  public void select(@Param("index") int index, JSCallback callback) {
    // index must lie in 0..size-1: with 3 tabs, 0 to 2 are shown and 3 or -1 answer 400.
    if (!(getContext() instanceof MainActivity) || index < 0 || index >= ((MainActivity) getContext()).getTabs().size()) {
      callback.invoke(new ResponseBody(400, "no tab " + index, null));
      return;
    }
    ((MainActivity) getContext()).selectTab(index);
    callback.invoke(new ResponseBody(200, null));
  }
}
