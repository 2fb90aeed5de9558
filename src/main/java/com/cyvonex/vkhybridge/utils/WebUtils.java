/*
 * Web-view helpers: one extends the user agent with hybrid, app and OS tags plus extra entries,
 * and one calls the page's VKAppBridge.receiveFromNative with a JSON string.
 */
package com.cyvonex.vkhybridge.utils;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvonex.vkhybridge.Constants;

import org.json.JSONObject;

import java.util.List;

/**
 * Description:
 */

public class WebUtils {

    public static final String JS_CALLBACK_METHOD_NAME = "receiveFromNative";

    public static void setUserAgent(WebSettings webSettings, List<String> uas) {

        String oldUAString = webSettings.getUserAgentString();

        // Appends to the existing agent, e.g. "<old> <hybrid>/<ver> <app>/<ver> android/<release>"
        // followed by each extra entry, each after one space.
        StringBuilder sb = new StringBuilder(oldUAString);
        sb.append(" ");
        sb.append(Constants.HYBRID_NAME);
        sb.append("/");
        sb.append(Constants.HYBRID_VERSION);
        sb.append(" ");
        sb.append(Constants.appName);
        sb.append("/");
        sb.append(Constants.appVersion);
        sb.append(" ");
        sb.append("android/");
        sb.append(Build.VERSION.RELEASE);
        if(uas != null && uas.size() != 0) {
            for (String info : uas) {
                sb.append(" ");
                sb.append(info);
            }
        }

        webSettings.setUserAgentString(sb.toString());
    }


    /**
     * app主动调用web js 统一调用VKAppBridge的receiveFromNative方法
     * @param webView
     * @param jsonP
     */
    public static void callVKAppBridgeJs(WebView webView, String jsonP) {

        // JSONObject.quote wraps jsonP in double quotes and escapes quotes and control characters,
        // so the page receives it as a single JavaScript string argument.
        String backUrl = "javascript:VKAppBridge."+ JS_CALLBACK_METHOD_NAME +"(" + JSONObject.quote(jsonP) +")";

        webView.loadUrl(backUrl);

    }
}
