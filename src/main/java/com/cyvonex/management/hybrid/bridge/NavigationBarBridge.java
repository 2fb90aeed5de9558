/*
 * Exposes the host activity's navigation bar to Weex and WebView scripts under the module name
 * "navigationbar". Each method reaches the bar through getContext. It acts only when the context
 * is a BaseActivity whose getNavigationBar is non-null, and otherwise replies 500 "navigation init
 * error". On success it applies one change and answers the JSCallback with a ResponseBody status
 * of 200, or 400 or 500 on failure. No state is kept between calls; the bar itself holds the
 * result.
 */
package com.cyvonex.management.hybrid.bridge;

import android.graphics.Color;
import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.ui.view.NavigationBar;
import com.cyvonex.management.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * For Module
 * bridge name: navigationbar
 * for Weex
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "navigationbar", forWebView = true, forWeex = true)
@Keep
public class NavigationBarBridge extends HyperModule {

  /**
   * Applies any mix of title, backgroundColor, leftItems and rightItems in one call, and an absent
   * key leaves that part of the bar unchanged. The steps run in that order inside one try. A
   * failure in a later key, such as an unparsable color, still leaves an earlier title applied,
   * and the reply is 500 with the exception message.
   */
  @JSMethod
  public void setup(@Param("params") Map<String, Object> map, JSCallback callback) {
    ResponseBody responseBody = null;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      NavigationBar navigationBar = ((BaseActivity) getContext()).getNavigationBar();
      try {
        if (map.containsKey("title")) {
          navigationBar.setTitle((String) map.get("title"));
        }
        if (map.containsKey("backgroundColor")) {
          // Utils.convertToColor runs first, and its output must be a form Color.parseColor
          // accepts; otherwise parseColor throws IllegalArgumentException, which is caught below.
          int color = Color.parseColor(Utils.convertToColor((String) map.get("backgroundColor")));
          navigationBar.setBgColor(color);
        }
        if (map.containsKey("leftItems")) {
          // Unchecked cast: a non-List value throws ClassCastException here, but a List holding
          // other element types passes and fails, if at all, only inside setLeftItems.
          List<Map<String, String>> list = (List<Map<String, String>>) map.get("leftItems");
          navigationBar.setLeftItems(list);
        }
        if (map.containsKey("rightItems")) {
          List<Map<String, String>> list = (List<Map<String, String>>) map.get("rightItems");
          navigationBar.setRightItems(list);
        }
        responseBody = new ResponseBody(200, null);
      } catch (Exception e) {
        // A null map also lands here, because containsKey throws inside the try.
        responseBody = new ResponseBody(500, e.getMessage(), null);
      }
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }
    callback.invoke(responseBody);
  }

  @JSMethod
  public void setNavBarBackgroundColor(@Param("backgroundColor") String colorString, JSCallback callback) {
    ResponseBody responseBody = null;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      try {
        int color = Color.parseColor(Utils.convertToColor(colorString));
        ((BaseActivity) getContext()).getNavigationBar().setBgColor(color);
        responseBody = new ResponseBody(200, null);
      } catch (Exception e) {
        e.printStackTrace();
        // A parse failure gives 400 here, where setup gives 500 for the same input; the message is
        // the raw color string with "cannot parse" appended and no space between.
        responseBody = new ResponseBody(400, colorString + "cannot parse", null);
      }
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }
    callback.invoke(responseBody);
  }

  /**
   * hidden and animated go straight to setVisibility with no try, so an exception from the bar
   * escapes and the callback is not invoked.
   */
  @JSMethod
  public void setNavBarHidden(@Param("hidden") boolean hidden, @Param("animated") boolean animated, JSCallback callback) {
    ResponseBody responseBody;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      ((BaseActivity) getContext()).getNavigationBar().setVisibility(hidden, animated);
      responseBody = new ResponseBody(200, null);
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }

    callback.invoke(responseBody);
  }

  /**
   * Replaces the left items with the given list; any exception while the bar builds them becomes
   * 400 "params error when add view".
   */
  @JSMethod
  public void setNavBarLeftItems(@Param("items") List<Map<String, String>> items, JSCallback callback) {
    ResponseBody responseBody = null;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      try {
        ((BaseActivity) getContext()).getNavigationBar().setLeftItems(items);
        responseBody = new ResponseBody(200, null);
      } catch (Exception e) {
        e.printStackTrace();
        responseBody = new ResponseBody(400, "params error when add view", null);
      }
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }
    callback.invoke(responseBody);
  }

  /**
   * Same as setNavBarLeftItems, for the right side.
   */
  @JSMethod
  public void setNavBarRightItems(@Param("items") List<Map<String, String>> items, JSCallback callback) {
    ResponseBody responseBody = null;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      try {
        ((BaseActivity) getContext()).getNavigationBar().setRightItems(items);
        responseBody = new ResponseBody(200, null);
      } catch (Exception e) {
        e.printStackTrace();
        responseBody = new ResponseBody(400, "params error when add view", null);
      }
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }
    callback.invoke(responseBody);
  }

  /**
   * Like setNavBarHidden, this has no try around the setter.
   */
  @JSMethod
  public void setNavBarTitle(@Param("title") String title, JSCallback callback) {
    ResponseBody responseBody;
    if ((getContext() instanceof BaseActivity) && ((BaseActivity) getContext()).getNavigationBar() != null) {
      ((BaseActivity) getContext()).getNavigationBar().setTitle(title);
      responseBody = new ResponseBody(200, null);
    } else {
      responseBody = new ResponseBody(500, "navigation init error", null);
    }
    callback.invoke(responseBody);
  }
}
