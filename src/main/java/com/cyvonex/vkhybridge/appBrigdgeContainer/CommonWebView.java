/*
 * WebView that turns on JavaScript, wraps every client it gets in HWebViewClient or
 * HWebChromeClient, and keeps bridge state for each page. That state is the pending native
 * callbacks keyed by id, the event names JS has registered, and a ready flag. While attached to a
 * window it registers three JS-callable methods tied to itself (loading start, loading stop,
 * history back). These report to an OnJsCalledListener and are unregistered on detach.
 * onWebLinkChange resets all page state, so callbacks and events from one page do not reach the
 * next.
 */
package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.Constants;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.INativeCallBack;
import com.cyvonex.vkhybridge.appbridge.JsCallBack;
import com.cyvonex.vkhybridge.utils.WebUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonWebView extends WebView {

  private OnJsCalledListener mOnJsCalledListener;
  /**
   * Pending callbacks by call id; each one is removed as it is answered.
   */
  private Map<String/*callid*/, INativeCallBack> mNativeCallBackMap;
  private Set<String/*事件名*/> mJsEventList;
  /**
   * False until notifyJsBridgeReady; onWebLinkChange sets it back to false.
   */
  private boolean isJsBridgeReady;

  public CommonWebView(Context context) {
    super(context);
    init();
  }

  public CommonWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {

    WebSettings webSettings = getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Passing null still goes through the overrides below, so the wrappers are installed even when
    // the caller never sets a client.
    setWebChromeClient(null);
    setWebViewClient(null);
    // The extra user agent info is read here, when the view is built.
    WebUtils.setUserAgent(webSettings, AppBridge.getInstance().getUserAgentInfo());
  }

  @Override public void setWebChromeClient(WebChromeClient client) {
    // Any client set later is wrapped too; the raw client is never installed directly.
    super.setWebChromeClient(new HWebChromeClient(client));
  }

  @Override public void setWebViewClient(WebViewClient client) {
    super.setWebViewClient(new HWebViewClient(client));
  }

  /******************************************* JS交互 start **********************************************/

  private IAppMethod loadingStartMethod;
  private IAppMethod loadingStopMethod;
  private IAppMethod historyBackMethod;

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // New method objects are made and registered on each attach; the fields keep them so detach
    // can unregister the same objects.
    registLoadingStart();
    registLoadingStop();
    registHistoryBack();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    VkHybridge.unRegistMethod(loadingStartMethod);
    VkHybridge.unRegistMethod(loadingStopMethod);
    VkHybridge.unRegistMethod(historyBackMethod);
  }

  private void registLoadingStart() {
    loadingStartMethod = new IAppMethod(Constants.LOADING_START, this) {

      @Override public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
        if (mOnJsCalledListener != null) {
          mOnJsCalledListener.onLoadingStart();
        }
      }
    };
    VkHybridge.registMethod(loadingStartMethod);
  }

  private void registLoadingStop() {
    loadingStopMethod = new IAppMethod(Constants.LOADING_STOP, this) {

      @Override public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
        if (mOnJsCalledListener != null) {
          mOnJsCalledListener.onLoadingStop();
        }
      }
    };
    VkHybridge.registMethod(loadingStopMethod);
  }

  private void registHistoryBack() {
    historyBackMethod = new IAppMethod(Constants.HISTORY_BACK, this) {

      @Override public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
        // Goes back in the WebView's own history when it can. Only when there is no history does
        // it tell the listener the page wants to finish.
        if (canGoBack())
          goBack();
        else {
          if (mOnJsCalledListener != null) {
            mOnJsCalledListener.onWebFinish();
          }
        }
      }
    };
    VkHybridge.registMethod(historyBackMethod);
  }

  public void addNativeCallBack(String callBackId, INativeCallBack nativeCallBack) {
    // An empty id or a null callback is ignored.
    if (TextUtils.isEmpty(callBackId) || nativeCallBack == null) {
      return;
    }
    if (mNativeCallBackMap == null) {
      mNativeCallBackMap = new HashMap<>();
    }
    // A second callback under the same id replaces the first.
    mNativeCallBackMap.put(callBackId, nativeCallBack);
  }

  public void callBackFormJs(String callbackId, JSONObject data) {
    if (mNativeCallBackMap == null || mNativeCallBackMap.isEmpty() || TextUtils.isEmpty(callbackId)) {
      return;
    }
    // Removing before calling means each callback runs at most once; a repeated answer for the
    // same id finds nothing.
    INativeCallBack nativeCallBack = mNativeCallBackMap.remove(callbackId);
    if (nativeCallBack != null) {
      nativeCallBack.onCallBackFormJs(data);
    }
  }

  /// handle interface event
  public void addJsEvent(String eventName) {
    if (TextUtils.isEmpty(eventName)) return;
    // The set is created on first use; names already present are not stored twice.
    if (mJsEventList == null) mJsEventList = new HashSet<>();
    mJsEventList.add(eventName);
  }

  public boolean containsEvent(String eventName) {
    if (TextUtils.isEmpty(eventName)) return false;
    if (mJsEventList == null || mJsEventList.size() == 0) return false;
    return mJsEventList.contains(eventName);
  }

  public void notifyJsBridgeReady() {
    isJsBridgeReady = true;
  }

  public boolean isJsBridgeReady() {
    return isJsBridgeReady;
  }

  public void onWebLinkChange(String url) {
    if (mJsEventList != null) {
      // Events, pending callbacks and the ready flag all belong to the page that is being left.
      mJsEventList.clear();
    }
    if (mNativeCallBackMap != null) {
      mNativeCallBackMap.clear();
    }
    isJsBridgeReady = false;
  }

  public void setOnJsCalledListener(OnJsCalledListener onJsCalledListener) {
    mOnJsCalledListener = onJsCalledListener;
  }

  public interface OnJsCalledListener {
    void onLoadingStart();

    void onLoadingStop();

    void onWebFinish();
  }

/******************************************* JS交互 end **********************************************/
}
