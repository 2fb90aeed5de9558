/*
 * Holds the process-wide static registry and configuration for the hybrid bridge. initialize fills
 * in the app name and version, optionally enables debug tracing and WebView remote debugging, and
 * registers the four built-in modules. Other code then reads the module map, message receivers,
 * guard, interceptor, user agent and callbacks through the static getters. All state lives in
 * static fields, so a setter changes behaviour for every later reader.
 */
package com.cyvonex.libs.hyper;

import android.app.Application;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.cyvonex.libs.hyper.module.Exporter;
import com.cyvonex.libs.hyper.module.History;
import com.cyvonex.libs.hyper.module.Loading;
import com.cyvonex.libs.hyper.module.Notice;
import com.cyvonex.libs.hyper.webview.DefaultMethodMatcher;
import com.cyvonex.libs.hyper.webview.Guard;
import com.cyvonex.libs.hyper.webview.IMessageReceiver;
import com.cyvonex.libs.hyper.webview.MethodMatchStrategy;
import com.cyvonex.libs.hyper.webview.SpeedMonitor;
import com.cyvonex.libs.hyper.webview.UrlInterceptor;
import com.cyvonex.libs.hyper.webview.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HyperEngine {

    public static final String TAG = "hyper";

    public static final String HYBRID_NAME = "vkhybrid";
    public static final String HYBRID_VERSION = "1.0";

    public static String appName;
    public static String appVersion;

    @Keep
    private static Map<String, Class<? extends HyperModule>> modules = new HashMap<>();
    private static Guard guard;
    private static UrlInterceptor interceptor;
    private static String userAgent;
    private static Map<String, Class<? extends IMessageReceiver>> messageReceiver = new HashMap<>();
    private static SpeedMonitor sSpeedMonitor;
    private static GoBackCallBack sGoBackCallBack;
    /**
     * The default callback ignores every routing event, so getNavigationCallBack returns null only
     * if null is set explicitly.
     */
    private static NavigationCallback sNavigationCallBack = new NavigationCallback() {
        @Override
        public void onFound(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
        }

        @Override
        public void onArrival(Postcard postcard) {
        }

        @Override
        public void onInterrupt(Postcard postcard) {
        }
    };
    private static MethodMatchStrategy methodMatchStrategy = new DefaultMethodMatcher();

    public static void initialize(Application app, boolean isDebug) {
        appName = Utils.getAppName(app);
        appVersion = Utils.getVersionName(app);

        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KitKat), hence the
        // version check.
        if (isDebug) {
            DebugUtil.initDebug(app);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        registerBuildInModules();

        // 在后台线程预先初始化 StringEscapeUtils
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.e("hybrid", "init : StringEscapeUtils");
                // Translating an empty string forces StringEscapeUtils to load and initialize its
                // static state off the main thread before its first real use.
                StringEscapeUtils.UNESCAPE_JSON.translate("");
            }
        });
    }

    public static void registerMessageReceiver(Class<? extends IMessageReceiver> receiver) {
        // Keyed by simple class name, so two receiver classes with the same simple name in
        // different packages overwrite each other.
        messageReceiver.put(receiver.getSimpleName(), receiver);
    }

    public static Map<String, Class<? extends IMessageReceiver>> getMessageReceivers() {
        return messageReceiver;
    }

    private static void registerBuildInModules() {
        addModule(Exporter.class);
        addModule(History.class);
        addModule(Loading.class);
        addModule(Notice.class);
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static void setNavigationCallBack(NavigationCallback callBack) {
        sNavigationCallBack = callBack;
    }

    public static NavigationCallback getNavigationCallBack() {
        return sNavigationCallBack;
    }

    public static void setSpeedMonitor(SpeedMonitor monitor) {
        sSpeedMonitor = monitor;
    }

    public static SpeedMonitor getSpeedMonitor() {
        return sSpeedMonitor;
    }

    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        // Without an explicit user agent, builds a string that starts with a space, e.g. "
        // vkhybrid/1.0 Demo/2.1 android/9"; before initialize or setAppName, the app fields are
        // null and print as "null".
        return " " + HYBRID_NAME + "/" + HYBRID_VERSION + " " + appName + "/" + appVersion + " android/" + Build.VERSION.RELEASE;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    /**
     * Returns the map field itself, so callers see later registrations.
     */
    public static Map<String, Class<? extends HyperModule>> getModules() {
        return modules;
    }

    public static void setGuard(Guard guard) {
        if (guard == null) {
            throw new IllegalArgumentException("Guard can`t be null");
        }
        HyperEngine.guard = guard;
    }

    public static Guard getGuard() {
        return guard;
    }

    public static void setUrlInterceptor(UrlInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("Interceptor can`t be null");
        }

        HyperEngine.interceptor = interceptor;
    }

    public static UrlInterceptor getUrlInterceptor() {
        return interceptor;
    }

    public static void addModule(Class<? extends HyperModule> moduleClass) {
        // Registration requires the @Module annotation; its name and forWebView values decide the
        // key and whether the class is stored at all.
        Module anno = moduleClass.getAnnotation(Module.class);
        if (anno == null) {
            throw new IllegalArgumentException(moduleClass + " should annotated Module()");
        }

        String name = anno.name();
        boolean forWebView = anno.forWebView();

        addModule(name, moduleClass, forWebView);
    }

    public static void addModule(String name, Class<? extends HyperModule> moduleClass, boolean forWebView) {
        if (forWebView) {
            // 检查方法是否重载
            methodMatchStrategy.detectOverload(moduleClass);
            modules.put(name, moduleClass);
        }
    }

    public static void setMethodMatchStrategy(MethodMatchStrategy strategy) {
        // Set the strategy before initialize or addModule if it should also check the built-in
        // modules, since each module is checked only when it is added.
        methodMatchStrategy = strategy;
    }

    public static MethodMatchStrategy getMethodMatchStrategy() {
        return methodMatchStrategy;
    }

    public static void setGoBackCallBack(GoBackCallBack callBack) {
        sGoBackCallBack = callBack;
    }

    public static GoBackCallBack getGoBackCallBack() {
        return sGoBackCallBack;
    }
}
