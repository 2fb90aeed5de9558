/*
 * Bridge module exposed as "app". env reports the app environment, and available lists the
 * callable bridge methods. openURL resolves a possibly relative URL against the current page, then
 * either routes it to a new screen or loads it in the current WebView.
 */
package com.cyvonex.libs.hyper.module;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.cyvonex.android.router.Router;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Module;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.HyperJSCallback;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.libs.hyper.webview.Utils;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Module(name = "app", forWebView = true, forWeex = true)
@Keep
public class Exporter extends HyperModule {

    /**
     * Prefix placed before the resolved URL to form the router path that opens it in a new
     * activity.
     */
    public static final String LOAD_URL_IN_NEW_ACTIVITY = "new_";
    private static final String TAG = "Hybrid";

    @JSMethod
    public void env(JSCallback callBack) {
        JSONObject params = Utils.getAppEnv(getContext());
        ResponseBody response = new ResponseBody(200,params);
        callBack.invoke(response);
    }

    @JSMethod
    public void available(JSCallback callBack) {
        // Responds with status 200 and a JSON object mapping each module name to an array of
        // method names.
        ResponseBody response = new ResponseBody(200,getAvailableMethods());
        callBack.invoke(response);
    }

    @JSMethod
    public void openURL(@Param("url") String url, @Param("target") String target, JSCallback callback) {
        String referer = "";
        // Only HyperJSCallback carries the current page URL; for other callbacks the referer stays
        // empty, so relative URLs fail to resolve.
        if (callback instanceof HyperJSCallback) {
            HyperJSCallback hyperJSCallback = (HyperJSCallback)callback;
            referer = hyperJSCallback.getCurrentPageUrl();
        }

        try {
            String fullUrl = getFullUrl(referer, url, callback);
            if ("_blank".equals(target)) {
                //有两种情况,一种是h5web页面自己在创建的WebView
                // 另一种情况是Native页面使用的WebView
                //都有可能需要通过Router进行跳转
                //这两种情况里,前者的callback是HyperJSCallback类型,后者是普通的JSCallback Override类
                Router.getInstance().build(LOAD_URL_IN_NEW_ACTIVITY + fullUrl).withString("referer", referer).navigation(null, HyperEngine.getNavigationCallBack());
            } else {
                // Without a HyperJSCallback and without target "_blank", nothing is loaded.
                if (callback instanceof HyperJSCallback) {
                    getWebView().loadWithInterceptor(fullUrl);
                }
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getFullUrl(String referer, String url, JSCallback callback) throws MalformedURLException {
        String fullUrl;String urlSchema = Uri.parse(url).getScheme();

        // Only URLs with no scheme or with http/https are resolved; other schemes such as tel:
        // pass through unchanged.
        if (TextUtils.isEmpty(urlSchema) || "http".equals(urlSchema) || "https".equals(urlSchema)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fullUrl = url;
            } else {
                if (url.startsWith("//")) {
                    fullUrl = Uri.parse(referer).getScheme() + ":" + url;
                } else {
                    URL refUrl = new URL(referer);
                    URL parseUrl = new URL(refUrl, url);
                    fullUrl = parseUrl.toString();
                }
            }
        } else {
            fullUrl = url;
        }
        return fullUrl;
    }

    private JSONObject getAvailableMethods() {
        JSONObject result = new JSONObject();

        Map<String, Class<? extends HyperModule>> modules = HyperEngine.getModules();

        // Each registered module contributes the names of its public @JSMethod methods, minus the
        // two Weex event-listener methods.
        for (String tag : modules.keySet()) {
            JSONArray methodObj = new JSONArray();
            Class<? extends HyperModule> moduleClass  =  modules.get(tag) ;
            Method[] methods = moduleClass.getMethods() ;

            for(Method method : methods) {
                JSMethod jsMethod = method.getAnnotation(JSMethod.class);
                if (jsMethod != null && !isWeexBuildInMethod(method.getName())) {
                    methodObj.put(method.getName());
                }
            }

            try {
                result.put(tag,methodObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        try {
            JSONArray backArray = new JSONArray();
            backArray.put("back");
            JSONArray loadingArray = new JSONArray();
            loadingArray.put("start");
            loadingArray.put("stop");
            // These fixed lists replace whatever the loop produced for history and loading, so
            // "go" is never advertised even though History defines it.
            result.put("history",backArray);
            result.put("loading",loadingArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isWeexBuildInMethod(String methodName) {
        return ("addEventListener".equals(methodName) || "removeAllEventListeners".equals(methodName));
    }
}
