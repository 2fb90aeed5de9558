/*
 * Static entry point over one lazily created instance that sets up the bridge and hands most calls
 * to AppBridge. init must run first: it keeps the application context, records the version name,
 * initialises AppBridge, adds an AppBridgeInterceptor and stores the config. The instance keeps an
 * ordered list of URL interceptors that a WebViewClient consults through interceptUrl, stopping at
 * the first that claims the URL. Method registration, JS calls and WebView setup pass unchanged to
 * AppBridge.
 */
package com.cyvonex.vkhybridge;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.INativeCallBack;
import com.cyvonex.vkhybridge.interceptor.AppBridgeInterceptor;
import com.cyvonex.vkhybridge.interceptor.IWebUrlInterceptor;
import com.cyvonex.vkhybridge.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VkHybridge {

    private static VkHybridge mInstance;
    /**
     * Set only by init; setAppName reads it when no name is given.
     */
    private static Context mContext;

    /**
     * The inner null check stops two threads that both saw null from each building an instance.
     */
    public static VkHybridge getInstance() {
        if (mInstance == null) {
            synchronized (VkHybridge.class) {
                if (mInstance == null) {
                    mInstance = new VkHybridge();
                }
            }
        }
        return mInstance;
    }

    private VkHybridge() {
    }

    /**
     * Stays null until the first addInterceptor; interceptUrl and removeInterceptor treat null as
     * empty.
     */
    private ArrayList<IWebUrlInterceptor> mInterceptors;
    /**
     * Null until init runs.
     */
    private HybridgeConfig mHybridgeConfig;


    /**
     * ===================================================================
     * 初始化
     * <p>
     * {@link #init(Context)}初始化，将使用默认的配置
     * <p>
     * {@link #init(Context, HybridgeConfig)}初始化，可传入配置类，可通过{@link #getHybridgeConfig()}获得该配置对象引用
     * ===================================================================
     */
    public static void init(Context context) {
        // Uses the default config, so isShouldRegistJsEvent is false.
        init(context, HybridgeConfig.getDefaultConfig());
    }


    public static void init(Context context, HybridgeConfig hybridgeConfig) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold a short-lived Activity.
        mContext = context.getApplicationContext();
        Constants.appVersion = AppUtils.getVersionName(mContext);
        AppBridge.getInstance().init(context);
        // addInterceptor compares by reference, so each init call adds another fresh
        // AppBridgeInterceptor to the list.
        VkHybridge.getInstance().addInterceptor(new AppBridgeInterceptor());
        VkHybridge.getInstance().mHybridgeConfig = hybridgeConfig;
    }

    /**
     * ===================================================================
     * 暴露给外部的一些动态配置接口
     * {@link #setAppName(String)}设置AppName，为空时使用应用自身的名称
     * {@link #setDebug(boolean)}设置是否是debug模式，如果不设置，默认为false
     * {@link #addInterceptSourceUrlRegex(List)}传入要拦截资源类型的正则
     * {@link #addInterceptSourceUrlRegex(String)} 单一url正则方式配置
     * {@link #setReplaceMap(Map)} 传入静态资源正则表达式以及对应的本地路径
     * {@link #addUserAgentInfo(String)}添加UserAgent信息
     * ===================================================================
     */
    public static void setAppName(String appName) {
        // A null or empty name falls back to the app's own name read through mContext, so init
        // must have run before this.
        if (TextUtils.isEmpty(appName)) {
            Constants.appName = AppUtils.getAppName(mContext);
        } else {
            Constants.appName = appName;
        }
    }

    public static void setDebug(boolean isDebug) {
        Constants.isDebug = isDebug;
    }

    public static void addInterceptSourceUrlRegex(List<String> regexList) {
        AppBridge.getInstance().addInterceptSourceUrlRegex(regexList);
    }

    public static void addInterceptSourceUrlRegex(String regex) {
        AppBridge.getInstance().addInterceptSourceUrlRegex(regex);
    }

    public static void setReplaceMap(Map<String, String> replaceMap) {
        AppBridge.getInstance().setReplaceMap(replaceMap);
    }

    /**
     * ===================================================================
     * URL拦截
     * 如果需要自行添加拦截器，只需要创建一个拦截类并继承自{@link IWebUrlInterceptor}接口，
     * 在{@link WebViewClient#shouldOverrideUrlLoading(WebView, String)}添加一句：
     * <p>
     * <br/>
     * <br/>if (VkHybridge.getInstance().interceptUrl(view, url)) return true;
     * <br/>
     * <br/>
     * 任一拦截器拦截该地址时返回true，
     * 此时不再执行super.shouldOverrideUrlLoading(view, url)
     * ===================================================================
     */
    public boolean interceptUrl(WebView view, String url) {
        // With no interceptors the method returns false, and the WebView loads the URL as usual.
        if (mInterceptors == null || mInterceptors.size() == 0) return false;
        // Interceptors run in the order they were added, and the first to return true ends the
        // loop. With A then B, if A claims the URL, B is never asked.
        for (IWebUrlInterceptor interceptor : mInterceptors) {
            if (interceptor.intercept(view, url)) {
                return true;
            }
        }
        return false;
    }

    public void addInterceptor(IWebUrlInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        if (mInterceptors == null) {
            mInterceptors = new ArrayList<>();
        }

        // Checks identity, not equals, so adding the same object twice keeps one entry.
        for (IWebUrlInterceptor i : mInterceptors) {
            if (interceptor == i) {
                return;
            }
        }
        mInterceptors.add(interceptor);
    }

    public void removeInterceptor(IWebUrlInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        if (mInterceptors == null || mInterceptors.size() == 0) {
            return;
        }
        // List.remove(Object) matches by equals and drops only the first match.
        mInterceptors.remove(interceptor);
    }

    /**
     * The list object is kept for later adds; clearing also drops the AppBridgeInterceptor that
     * init added.
     */
    public void clearInterceptors() {
        if (mInterceptors != null) {
            mInterceptors.clear();
        }
    }

    /**
     * Returns null if init has not run.
     */
    public HybridgeConfig getHybridgeConfig() {
        return mHybridgeConfig;
    }

    /**
     * ===================================================================
     * 以下代码为JSBridge
     * 用于Js与Native之间交互
     * ------------------------------------------
     * 如需要添加JsBridge，新建类并继承{@link IAppMethod}
     * Sample：
     * <br/>
     * <br/>
     * new IAppMethod("app/env/check", webView){
     *    public void onCalledFromJs(JSONObject params, JsCallBack callBack){
     *    }
     * }
     * <p>
     * <br/>
     * <br/>
     * ------------------------------------------
     * 然后在你的代码中注册
     * Sample:
     *  VkHybridge.registMethod(new EnvCheckMethod());
     * ===================================================================
     */

    public static void registMethod(IAppMethod appMethod) {
        AppBridge.getInstance().registMethod(appMethod);
    }

    public static void unRegistMethod(IAppMethod appMethod) {
        AppBridge.getInstance().unRegistMethod(appMethod);
    }

    /**
     * Returns AppBridge's result; data and callBack may both be null.
     */
    public static boolean callJsMethod(WebView webView, String jsMethodName, @Nullable JSONObject data, @Nullable INativeCallBack callBack) {
        return AppBridge.getInstance().callJsMethod(webView, jsMethodName, data, callBack);
    }

    public static void removeAllMessageIn(WebView webView) {
        AppBridge.getInstance().removeAllMessageIn(webView);
    }

    /**
     * Either client may be null.
     */
    public static void registWeb(WebView webView, @Nullable WebViewClient webViewClient, @Nullable WebChromeClient webChromeClient) {
        AppBridge.getInstance().registWeb(webView, webViewClient, webChromeClient);
    }

    public static void setCustomToast(ICustomToast customToast) {
        AppBridge.getInstance().setCustomToast(customToast);
    }

    public static void addUserAgentInfo(String userAgentInfo) {
        AppBridge.getInstance().addUserAgentInfo(userAgentInfo);
    }

}
