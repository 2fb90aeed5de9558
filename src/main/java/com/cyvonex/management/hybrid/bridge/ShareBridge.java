/*
 * Shares content through the WeChat app for WebView pages only (forWeex is false), and reports
 * whether that channel is usable. Sharing is asynchronous: info parks the script's callback in
 * CallBackHolder and hands the work to Share. The reply therefore comes from whatever later reads
 * the holder, not from this class.
 */
package com.cyvonex.management.hybrid.bridge;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.hybrid.CallBackHolder;
import com.cyvonex.management.util.Clipboard;
import com.cyvonex.management.wxapi.Share;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Module
 * bridge name: share
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "share", forWebView = true, forWeex = false)
@Keep
public class ShareBridge extends HyperModule {

  @JSMethod
  public void info(@Param("title") String title,
                   @Param("description") String description,
                   @Param("type") int type,
                   @Param("channel") String channel,
                   @Param("imageUrl") String imageUrl,
                   @Param("imageData") String imageData,
                   @Param("link") String link,
                   @Param("needPasteText") boolean needPasteText,
                   @Param("miniId") String miniId,
                   @Param("miniPath") String miniPath,
                   @Param("miniHdImage") String miniHdImage,
                   @Param("miniShareTicket") boolean miniShareTicket,
                   JSCallback callback) {
    // When the app is not installed, the callback is answered at once with 500; otherwise it is
    // not invoked here.
    if (Share.Companion.getInstance().isWXAppInstalled()) {
      CallBackHolder.INSTANCE.setCallBack(callback);
      // The description is copied to the clipboard before sharing starts, so it is there whether
      // or not the share completes.
      if (needPasteText) {
        Clipboard.INSTANCE.copy(description);
      }
      Share.Companion.getInstance().share(title, description, type, channel, imageUrl, imageData, link, miniId, miniPath, miniHdImage, miniShareTicket);
    } else {
      callback.invoke(new ResponseBody(500,"客户端未安装微信", null));
    }
  }

  @JSMethod
  public void support(@Param("channel") String channel, JSCallback callback) {
    JSONObject jsonObject = null;
    // Only "wechat", in any letter case, builds a body. Any other channel replies 200 with a null
    // body, and a null channel throws here without a reply.
    if (channel.equalsIgnoreCase("wechat")) {
      jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      jsonArray.put("wechat");
      try {
        jsonObject.put("channel", jsonArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (Share.Companion.getInstance().isWXAppInstalled()) {
        try {
          // support 0 means the app is installed and 1 means it is not; in this branch channel is
          // always the one-item list ["wechat"].
          jsonObject.put("support", 0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        try {
          jsonObject.put("support", 1);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    callback.invoke(new ResponseBody(200, jsonObject));
  }

}
