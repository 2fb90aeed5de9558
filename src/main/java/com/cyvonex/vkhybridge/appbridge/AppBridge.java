/*
 * Routes calls between web pages and native code in Android WebViews. A page calls native code by
 * loading a bridge-scheme URL. interceptUrl reads host plus path as a "module/method" name, the
 * fragment as a callback id and the query as parameters. It then handles bridge messages itself or
 * runs the matching registered IAppMethod objects, which reply through JsCallBack. callJsMethod
 * sends to the page only after the page has registered that event or reported ready, and it keeps
 * any INativeCallBack until the page's reply URL arrives. Per-WebView state lives in CommonWebView
 * itself, or otherwise in maps here keyed by the WebView.
 */
package com.cyvonex.vkhybridge.appbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.Constants;
import com.cyvonex.vkhybridge.HybridgeConfig;
import com.cyvonex.vkhybridge.ICustomToast;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appBrigdgeContainer.CommonWebView;
import com.cyvonex.vkhybridge.appBrigdgeContainer.HWebChromeClient;
import com.cyvonex.vkhybridge.appBrigdgeContainer.HWebViewClient;
import com.cyvonex.vkhybridge.utils.AppUtils;
import com.cyvonex.vkhybridge.utils.OtherUtils;
import com.cyvonex.vkhybridge.utils.ToastUtil;
import com.cyvonex.vkhybridge.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collections below are created lazily on first use, so each may still be null, and every
 * reader checks for that before use.
 */
public class AppBridge {

    /**
     * interceptUrl returns false for any URL whose scheme differs from this one, so only bridge
     * URLs are consumed here.
     */
    private String bridgeScheme = Constants.SCHEME_APP_BRIDGE;
    private String jsCallBackHost = Constants.HOST_JS_CALLBACK;  // JS回调native时的url Host值
    private String jsFunctionHost = Constants.HOST_JS_METHOD;   // JS注册自己的Event时JS向Native发起调用的URL Host
    private String jsEventParamKey = Constants.PARAMETER_NAME_JS_REGIST_EVENT;   // JS注册事件发起调用时，传的参数key
    private String jsBridgeReadyHost = Constants.HOST_JS_READY;   // JS向Native通知Bridge初始化完毕

    private static AppBridge mInstance;

    private Context mContext;
    private Handler mMainHandler;

    /**
     * These host rules apply to the page that makes the call. While this list is null or empty,
     * isInWhitelisting rejects every page, so every bridge call gets the 403 reply.
     */
    private List<String> mInterceptSourceUrlRegexlist;  // 白名单URL列表
    /**
     * Keys are host plus path, e.g. key "module/method" for a bridge URL with host "module" and
     * path "/method". The caller's map is held as given, not copied.
     */
    private Map<String, String> mReplaceMap;            // 替换url的map
    private List<String> mUserAgentInfoList;            // web使用userAgentInfo

    /**
     * IAppMethod keeps Object identity for equality, so two objects with the same name both stay
     * in this set and both run for one request.
     */
    private Set<IAppMethod> mAppMethods;                // 注册的Android的method
    private Map<View, Set<String>> mJsEvents;           // 注册的JS Event
    /**
     * The inner map goes from callback id to the waiting callback, and backFromJs removes each
     * entry when its reply arrives.
     */
    private Map<View, Map<String, INativeCallBack>> mNativeCallBacks;   // 调用JS方法，有callback时，native保存这个回调的数据结构

    private Map<View, Boolean> mIsJsBridgeReady; // 非CommonWebView时，用此数据结构存储JS初始化是否完成

    private ICustomToast mCustomToast;

    private AppBridge(){

    }

    /**
     * Creates the instance lazily on the first call. The second null check inside the lock stops
     * two threads that race here from both constructing one.
     */
    public static AppBridge getInstance() {
        if(mInstance == null) {
            synchronized (AppBridge.class) {
                if (mInstance == null)
                    mInstance = new AppBridge();
            }
        }
        return mInstance;
    }

    /**
     * Must run before the built-in methods are used, because they read the application context
     * stored here. Each call adds new objects for the three built-in methods, so calling it twice
     * leaves duplicates that all answer one request.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(mContext.getMainLooper());
        registGetAppEnv();
        registShowToast();
        registGetAppAvailable();
    }

    /**
     * 添加白名单规则列表，只有host符合这些规则的页面才能调用hybridge
     * @param regexList 正则表达式
     */
    public void addInterceptSourceUrlRegex(List<String> regexList) {
        if (regexList == null || regexList.size() == 0) {
            return;
        }
        for (String regex : regexList) {
            addInterceptSourceUrlRegex(regex);
        }
    }

    /**
     * 添加白名单规则，只有host符合这个规则的页面才能调用hybridge
     * @param regex 正则表达式
     */
    public void addInterceptSourceUrlRegex(String regex) {
        if (TextUtils.isEmpty(regex)) {
            return;
        }
        if (mInterceptSourceUrlRegexlist == null) {
            mInterceptSourceUrlRegexlist = new ArrayList<>();
        }
        // Rules are compared as strings, so an exact repeat is ignored, but two spellings of the
        // same pattern are both kept.
        if (mInterceptSourceUrlRegexlist.contains(regex)) {
            return;
        }
        mInterceptSourceUrlRegexlist.add(regex);
    }

    /**
     * 设置H5页面调用时需要替换的URL信息.
     * @param replaceMap key值为 host + path的url值（不包括params和fragment），value为替换后的url
     */
    public void setReplaceMap(Map<String, String> replaceMap) {
        // Passing null turns replacement off, since replaceUrl then returns each URL unchanged.
        mReplaceMap = replaceMap;
    }

    /**
     * 为web设置userAgentInfo，用于和web交流平台信息。
     * @param userAgentInfo
     */
    public void addUserAgentInfo(String userAgentInfo) {
        if (TextUtils.isEmpty(userAgentInfo)) {
            return;
        }
        if (mUserAgentInfoList == null) {
            mUserAgentInfoList = new ArrayList<>();
        }
        if (mUserAgentInfoList.contains(userAgentInfo)) {
            return;
        }
        mUserAgentInfoList.add(userAgentInfo);
    }

    /**
     * 获取所有userAgentInfo
     * @return
     */
    public List<String> getUserAgentInfo() {
        // Returns the live list, or null if nothing was ever added.
        return mUserAgentInfoList;
    }

    /**
     * 注册WebView，App侧所属的WebView需要注册后web页面才可以和其交互信息
     * @param webView
     * @param webViewClient
     * @param webChromeClient
     */
    public void registWeb(WebView webView, @Nullable WebViewClient webViewClient, @Nullable WebChromeClient webChromeClient) {
        if (webView == null) {
            return;
        }
        // User agent info is applied to the WebView at this point, so it has to be added before
        // the WebView is registered.
        WebUtils.setUserAgent(webView.getSettings(), mUserAgentInfoList);
        webView.getSettings().setJavaScriptEnabled(true);
        // The given clients may be null. They are passed into the bridge's wrapper clients, which
        // replace whatever clients the WebView had.
        webView.setWebViewClient(new HWebViewClient(webViewClient));
        webView.setWebChromeClient(new HWebChromeClient(webChromeClient));
    }

    /**
     * App主动调用js的方法
     * @param webView
     * @param jsMethodName js方法
     * @param data 传递给js的参数
     * @param nativeCallBack 调用Js后，Js可以通过callBack向native传数据。这个callBack就是用于接收js的回调。可以为null，表示js不会向native回调数据。
     * @return
     */
    public boolean callJsMethod(WebView webView, String jsMethodName, @Nullable JSONObject data, @Nullable INativeCallBack nativeCallBack){
        // Bad arguments throw, while a page that is not ready to receive the call yields false
        // instead.
        if (webView == null) {
            throw new NullPointerException("the webview can not be null");
        }
        if (TextUtils.isEmpty(jsMethodName)) {
            throw new IllegalArgumentException("the jsMethodName argument can not be enpty");
        }
        HybridgeConfig hybridgeConfig = VkHybridge.getInstance().getHybridgeConfig();

        // When the config asks for registered JS events, the method name must be one the page
        // registered for this WebView. Otherwise it is enough that the page reported its bridge
        // ready. If the check fails, the method returns false and nothing is sent.
        if (hybridgeConfig.isShouldRegistJsEvent) {
            if (webView instanceof CommonWebView) {
                boolean flag = ((CommonWebView)webView).containsEvent(jsMethodName);
                if (!flag) {
                    return false;
                }
            } else {
                if (mJsEvents == null || mJsEvents.size() == 0) {
                    return false;
                }
                Set<String> eventSet = mJsEvents.get(webView);
                if (eventSet == null || eventSet.size() == 0) {
                    return false;
                }
                if (!eventSet.contains(jsMethodName)) {
                    return false;
                }
            }
        } else {
            if (webView instanceof CommonWebView) {
                boolean flag = ((CommonWebView)webView).isJsBridgeReady();
                if (!flag) {
                    return false;
                }
            } else {
                // A missing map or entry counts as not ready, so a call made before the page's
                // ready URL arrives returns false.
                Boolean flag = mIsJsBridgeReady == null ? null : mIsJsBridgeReady.get(webView);
                if (flag == null || !flag) {
                    return false;
                }
            }
        }

        // A fresh id is made for every call, even one without a callback, since the id is always
        // sent to the page in the message.
        String callBackId = OtherUtils.generateNativeCallBackId(jsMethodName);

        // 如果用的是CommonWebView，callBack由其自己保存
        if (webView instanceof CommonWebView) {
            ((CommonWebView)webView).addNativeCallBack(callBackId, nativeCallBack);
        } else { // 如果用的是第三方的Web管理，app自己存储callBcak引用
            // For a plain WebView a null callback is not stored, so a later reply with this id
            // finds no entry and backFromJs drops it.
            if (nativeCallBack != null) {
                if (mNativeCallBacks == null) {
                    mNativeCallBacks = new HashMap<>();
                }

                Map<String, INativeCallBack> nativeCallBackList = mNativeCallBacks.get(webView);
                if (nativeCallBackList == null) {
                    nativeCallBackList = new HashMap<>();
                    mNativeCallBacks.put(webView, nativeCallBackList);
                }

                nativeCallBackList.put(callBackId, nativeCallBack);
            }
        }

        // Builds {"method", "data", "callbackId"}. org.json's put removes the key for a null
        // value, so a call without data sends no "data" field.
        JSONObject result = generateCallJsData(jsMethodName, data, callBackId);
        if (Constants.isDebug) {
            Log.d("AppBridge", "callJsMethod:  result = " + result);
        }
        WebUtils.callVKAppBridgeJs(webView, result.toString());    // 将调用数据发送给js

        return true;
    }

    /**
     * Drops the callbacks, registered events and ready flag kept here for the WebView. These maps
     * key on the WebView itself, so entries stay until this runs. State kept inside a
     * CommonWebView is not touched.
     */
    public void removeAllMessageIn(WebView webView) {
        if (mNativeCallBacks != null) {
            mNativeCallBacks.remove(webView);
        }
        if (mJsEvents != null) {
            mJsEvents.remove(webView);
        }
        if (mIsJsBridgeReady != null) {
            mIsJsBridgeReady.remove(webView);
        }
    }

    private JSONObject generateCallJsData(String jsMethodName, JSONObject data, String callbackId) {
        JSONObject result = new JSONObject();
        try {
            result.put("method", jsMethodName);
            result.put("data", data);
            result.put("callbackId", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册Android可供JS调用的接口
     * @param method
     */
    public void registMethod(IAppMethod method) {
        if (method == null) {
            return;
        }

        // A name must split on "/" into exactly two parts, because getAppAvailable reads both
        // parts. An invalid name throws rather than being ignored.
        if (!checkMethodName(method.getMethodName())) {
            throw new RuntimeException("the method name: " + method.getMethodName() + " is invalid.");
        }

        if (mAppMethods == null) {
            mAppMethods = new HashSet<>();
        }
        mAppMethods.add(method);
    }

    /**
     * 取消注册的Android接口
     * @param method
     */
    public void unRegistMethod(IAppMethod method) {
        if (method == null || mAppMethods == null) {
            return;
        }

        // Removes only this exact object, since IAppMethod uses identity equality; another object
        // with the same name stays registered.
        mAppMethods.remove(method);
    }

    /**
     * 通知WebView页面改变url
     * @param webView
     * @param url 改变后的url
     */
    public void notifyWebPageChanged(WebView webView, String url) {
        // A CommonWebView handles the change itself. For other WebViews every JS event registered
        // for this view is forgotten, so the new page must register its events again before
        // callJsMethod will send them. The ready flag and waiting callbacks stay.
        if (webView instanceof CommonWebView) {
            ((CommonWebView)webView).onWebLinkChange(url);
        } else {
            if (mJsEvents == null || mJsEvents.size() == 0) {
                return;
            }
            mJsEvents.remove(webView);
        }
    }

    /**
     * 拦截URL
     * @param webView
     * @param url
     * @return true 拦截 false 不拦截
     */
    public boolean interceptUrl(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri originalUri = Uri.parse(url);
        if (originalUri == null) {
            return false;
        }

        if (!TextUtils.equals(bridgeScheme, originalUri.getScheme())) { // 非AppBridge的Scheme不能拦截
            return false;
        }

        // For example, a bridge URL with host "ui", path "/toast", query "text=hi" and fragment
        // "7" gives method name "ui/toast" and callback id "7". With no fragment the id is null.
        String host = originalUri.getHost();
        String path = originalUri.getPath();
        String methodName = host + path;

        String callBackId = originalUri.getFragment();
        // The reply channel is made before the whitelist check, so even a rejected call gets a 403
        // reply under its callback id.
        JsCallBack jsCallBack = new JsCallBack(callBackId, webView);

        // 白名单判断
        if (!isInWhitelisting(webView)) {
            // The check uses the page the WebView is currently showing, not the bridge URL, and
            // true is still returned so the URL counts as handled.
            jsCallBack.onWebForbidden();
            return true;
        }

        // 回调的信息处理
        if (TextUtils.equals(host, jsCallBackHost)) {
            // Here the page is answering an earlier callJsMethod: the fragment is the id that call
            // generated, and the query becomes the data handed to the waiting callback.
            JSONObject queryParametersJson = getParamsFromUri(originalUri);
            backFromJs(webView, callBackId, queryParametersJson);
            return true;
        }

        // JS注册事件时信息处理
        if (TextUtils.equals(host, jsFunctionHost)) {
            // The event name comes from a single query parameter, and saveJsEvent ignores a
            // missing or empty value.
            String event = originalUri.getQueryParameter(jsEventParamKey);
            saveJsEvent(webView, event);
            return true;
        }

        // js bridge初始化完成时，HybridApp会通知native
        if (TextUtils.equals(host, jsBridgeReadyHost)) {
            // After this, callJsMethod to this WebView passes the ready check whenever registered
            // events are not required.
            notifyJsBridgeReady(webView);
            return true;
        }

        // 需要替换类型的url
        String replaceUrl = replaceUrl(originalUri);
        // replaceUrl returns the original URL when no rule matches, so the common case continues
        // below with the same method name.
        Uri replaceUri = Uri.parse(replaceUrl);

        if (replaceUri == null) {
            VkHybridge.getInstance().interceptUrl(webView, replaceUrl);
            return true;
        }

        if (!TextUtils.equals(bridgeScheme, replaceUri.getScheme())) {    // 如果替换后的url不是AppBridge的，直接走提供给App的拦截逻辑
            VkHybridge.getInstance().interceptUrl(webView, replaceUri.toString());
            return true;
        }

        String replaceMethodName = replaceUri.getHost() + replaceUri.getPath();
         if (!TextUtils.equals(replaceMethodName, methodName)){    // 替换后的method变了，直接走提供给App的拦截逻辑
            VkHybridge.getInstance().interceptUrl(webView, replaceUri.toString());
            return true;
        }

        // Parameters are read from the replaced URL only. A rule that keeps the method but changes
        // the URL therefore also replaces the page's original query.
        JSONObject queryParametersJson = getParamsFromUri(replaceUri);

        // 调用Android接口
        if (mAppMethods == null || mAppMethods.size() == 0) {
            jsCallBack.methodNotFound();
            return true;
        }

        // Every registered method with this name runs, not just the first, and each gets the same
        // parameters and reply channel, so several replies can reach one callback id.
        boolean isFoundMethod = false;
        for (IAppMethod method : mAppMethods) {
            if (!TextUtils.equals(method.getMethodName(), methodName)) {
                continue;
            }

            if (method.getView() != null) {     // 如果addMethod时，没有标明相应的view，所有有相应method的页面都会执行
                if (method.getView() != webView) {  // 如果addMethod时标明相应的view，只有相应的webview相同方法才会响应
                    continue;
                }
            }
            method.onCalledFromJs(queryParametersJson, jsCallBack);
            isFoundMethod = true;
        }

        // 404 is sent only when no method ran, including the case where every match was bound to
        // another WebView.
        if (!isFoundMethod) {
            jsCallBack.methodNotFound();
        }
        return true;
    }

    /**
     * A CommonWebView stores the event itself. Other WebViews get a set here, created on the first
     * event, and adding a name twice has no effect.
     */
    private void saveJsEvent(WebView webView, String event) {
        if (!TextUtils.isEmpty(event)) {
            if (webView instanceof CommonWebView) {
                ((CommonWebView)webView).addJsEvent(event);
            } else {
                if (mJsEvents == null) {
                    mJsEvents = new HashMap<>();
                }

                Set<String> eventSet = mJsEvents.get(webView);

                if (eventSet == null) {
                    eventSet = new HashSet<>();
                    mJsEvents.put(webView, eventSet);
                }
                eventSet.add(event);
            }
        }
    }

    private void notifyJsBridgeReady(WebView webView) {
        if (webView instanceof CommonWebView) {
            ((CommonWebView)webView).notifyJsBridgeReady();
        } else {
            if (mIsJsBridgeReady == null) {
                mIsJsBridgeReady = new HashMap<>();
            }
            // Within this code the flag is only ever set to true. It is cleared by
            // removeAllMessageIn, not by notifyWebPageChanged.
            mIsJsBridgeReady.put(webView, true);
        }
    }

    public void setCustomToast(ICustomToast customToast) {
        mCustomToast = customToast;
    }

    /**
     * Returns false when no rules exist, when the WebView has no current URL, or when that URL has
     * no host.
     */
    private boolean isInWhitelisting(WebView webView) {
        String source = webView.getUrl();
        boolean isMatch = false;
        if (mInterceptSourceUrlRegexlist == null || mInterceptSourceUrlRegexlist.size() == 0) {
            return isMatch;
        }

        Uri uri = source == null ? null : Uri.parse(source);
        if (uri == null || uri.getHost() == null) {
            return isMatch;
        }

        for (String regex : mInterceptSourceUrlRegexlist) {
            // Each rule is wrapped in a group and must match the whole host, optionally after a
            // subdomain ending in a dot. For example, rule "abc\.cn" accepts "abc.cn" and
            // "m.abc.cn" but not "xabc.cn". The pattern is compiled again for each rule on every
            // call.
            Pattern pattern = Pattern.compile("(?:.+\\.)?(?:" + regex + ")");   // 该host本身或其子域名
            Matcher matcher = pattern.matcher(uri.getHost());
            if (matcher.matches()) {
                isMatch = true;
                break;
            }
        }

        return isMatch;
    }

    /**
     * Only host plus path is looked up, so query and fragment play no part in choosing a rule, and
     * the target URL is returned whole.
     */
    private String replaceUrl(Uri originalUri) {
        String host = originalUri.getHost();
        String path = originalUri.getPath();
        String methodName = host + path;

        String targetUrl = null;
        if (mReplaceMap != null && mReplaceMap.size() != 0) {
            targetUrl = mReplaceMap.get(methodName);
        }

        if (targetUrl != null) {
            return targetUrl;
        }

        return originalUri.toString();
    }

    /**
     * Groups registered names by module; e.g. "ui/toast", "ui/alert" and "app/env" give {"ui":
     * ["toast", "alert"], "app": ["env"]}. A repeated name is listed once, and the order follows
     * the HashSet, so it is not fixed.
     */
    private Map<String, List<String>> getAppAvailable() {
        Map<String, List<String>> map = new HashMap<>();
        if (mAppMethods == null || mAppMethods.size() == 0) {
            return map;
        }

        for (IAppMethod appMethod : mAppMethods) {
            // checkMethodName required exactly two parts at registration, so index 1 exists here.
            String[] strs = appMethod.getMethodName().split("/");
            String module = strs[0];
            String method = strs[1];
            List<String> methods = map.get(module);
            if (methods == null) {
                methods = new ArrayList<>();
            }
            if (!methods.contains(method)) {
                methods.add(method);
            }
            map.put(module, methods);
        }
        return map;
    }

    /**
     * "a/b" passes and "a/b/c" fails with three parts. "a/" fails because split drops the trailing
     * empty part, while "/b" passes with an empty module name.
     */
    private boolean checkMethodName(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return false;
        }
        String[]strings = methodName.split("/");
        if (strings.length != 2) {
            return false;
        }
        return true;
    }

    private void registGetAppEnv() {
        // Replies with AppUtils.getAppEnv for the stored application context, and does not read
        // the request's parameters.
        IAppMethod method = new IAppMethod(Constants.APP_ENV) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                JSONObject appEnv = AppUtils.getAppEnv(mContext);
                if (Constants.isDebug) {
                    Log.d("hybridge", "the app env is: " + appEnv.toString());
                }
                callBack.onSuccess(appEnv);
            }
        };
        registMethod(method);
    }

    private void registGetAppAvailable() {
        // Replies with getAppAvailable as JSON, one array per module. The result is built at call
        // time, so it includes methods registered after init.
        IAppMethod method = new IAppMethod(Constants.APP_AVAILABL) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                Map<String, List<String>> availableMethods = getAppAvailable();

                JSONObject jsonObject = new JSONObject();

                Iterator<Map.Entry<String, List<String>>> it = availableMethods.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, List<String>> entry = it.next();
                    String module = entry.getKey();
                    List<String> methods = entry.getValue();
                    JSONArray jsonArray = new JSONArray();
                    for (String method : methods) {
                        jsonArray.put(method);
                    }
                    try {
                        jsonObject.put(module, jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (Constants.isDebug) {
                    Log.d("hybridge", "the app available methods are: \n" + jsonObject);
                }

                callBack.onSuccess(jsonObject);
            }
        };
        registMethod(method);
    }

    private void registShowToast() {
        // Expects query parameters "text" and "duration". The duration arrives as a string and
        // getLong converts it, e.g. "2000" becomes 2000.
        IAppMethod method = new IAppMethod(Constants.SHOW_TOAST) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                String text = null;
                long duration = -1;
                try {
                    // If "text" is missing, getString throws before duration is read, which leaves
                    // duration at -1, so the check below rejects the call.
                    text = params.getString("text");
                    duration = params.getLong("duration");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Empty text, a duration of zero or less, or a duration that failed to convert all
                // answer with 400.
                if (TextUtils.isEmpty(text) || duration <= 0) {
                    callBack.onErrorParams();
                    return;
                }

                // A toast set through setCustomToast takes over the display. Neither path sends a
                // success reply.
                if (mCustomToast != null) {
                    mCustomToast.onShowToast(text, duration);
                    return;
                }

                ToastUtil.getInstance(mContext).showToast(text, duration);
            }
        };
        registMethod(method);
    }

    /**
     * A CommonWebView looks up its own callbacks; for other WebViews the callback that
     * callJsMethod stored under this WebView and id is taken.
     */
    private void backFromJs(WebView webView, String callBackId, JSONObject data) {
        if (webView instanceof CommonWebView) {
            ((CommonWebView)webView).callBackFormJs(callBackId, data);
        } else {
            if (mNativeCallBacks == null || mNativeCallBacks.size() == 0) {
                return;
            }

            Map<String, INativeCallBack> infos = mNativeCallBacks.get(webView);
            if (infos == null || infos.size() == 0) {
                return;
            }

            // Removing the entry before calling makes each callback one-shot, so a second reply
            // with the same id, or a reply for an id with no stored callback, is ignored.
            INativeCallBack nativeCallBack = infos.remove(callBackId);
            if (nativeCallBack != null) {
                nativeCallBack.onCallBackFormJs(data);
            }
        }
    }

    private JSONObject getParamsFromUri(Uri originalUri) {
        JSONObject queryParametersJson = new JSONObject();
        if (originalUri != null) {
            Set<String> params = originalUri.getQueryParameterNames();
            if (params != null && !params.isEmpty()) {
                for (String paramKey : params) {
                    // Every value is a string, and a repeated key keeps only its first value, e.g.
                    // "a=1&a=2" gives {"a": "1"}.
                    String value = originalUri.getQueryParameter(paramKey);
                    try {
                        queryParametersJson.put(paramKey, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return queryParametersJson;
    }
}
