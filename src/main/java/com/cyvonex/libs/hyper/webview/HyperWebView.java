package com.cyvonex.libs.hyper.webview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebView;
import cn.com.cyvonex.libs.hybooster.webview.HyBoosterWebViewClient;

import com.cyvonex.libs.hyper.DebugUtil;
import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.LoadingListener;
import com.cyvonex.libs.hyper.Param;
import com.taobao.weex.bridge.JSCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面通过 vkappbridge://module/method?key=value#callbackId 调用 HyperEngine 注册的桥模块,
 * 结果由 HyperJSCallback 回给页面; 其它 url 先交给 UrlInterceptor.
 * 已安装离线包里的页面和资源由 HyBooster 从本地文件读取.
 */
public class HyperWebView extends HyBoosterWebView implements HyperContainer {
    /**
     * Urls with this scheme are bridge calls and never load as pages.
     */
    public static final String SCHEME = "vkappbridge";

    private FinishListener mFinishListener;
    private LoadingListener mLoadingListener;
    private UrlInterceptor mUrlInterceptor;

    public HyperWebView(Context context) {
        this(context, null);
    }

    public HyperWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // The engine's tag is appended, so the default agent stays in front.
        settings.setUserAgentString(settings.getUserAgentString() + HyperEngine.getUserAgent());
        setWebViewClient(new HyBoosterWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge urls and intercepted urls stop here. Everything else falls through to
                // HyBooster.
                return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request form delegates to the string form, so both paths behave alike.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
    }

    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (SCHEME.equals(uri.getScheme())) {
            // The uptime clock is used so a wall-clock change does not skew the measured duration.
            long start = SystemClock.uptimeMillis();
            DebugUtil.trackUrl(url, getUrl());
            String error = invokeBridge(url, uri);
            if (error != null) {
                DebugUtil.trackErrorMessage(url, error);
            }
            DebugUtil.trackEnd(url, SystemClock.uptimeMillis() - start);
            // The url is consumed even on error. The page gets the error through its callback.
            return true;
        }
        return intercept(url);
    }

    /** @return the error sent to the page, or null */
    private String invokeBridge(String url, Uri uri) {
        String module = uri.getHost();
        String method = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        String callbackId = uri.getFragment();
        DebugUtil.trackParse(url, module, method, callbackId);
        HyperJSCallback callback = new HyperJSCallback(this, url, module, method, callbackId);

        Guard guard = HyperEngine.getGuard();
        // The guard runs first, so a forbidden page gets 403 even for an unknown method.
        if (guard != null && !guard.check(getUrl())) {
            return answer(callback, 403, "the webpage is forbidden by the hybridge!");
        }
        Class<? extends HyperModule> moduleClass = HyperEngine.getModules().get(module);
        // An unknown module and an unknown method both give 404.
        Method target = moduleClass == null ? null : HyperEngine.getMethodMatchStrategy().match(moduleClass, method);
        if (target == null) {
            return answer(callback, 404, "the method is not find!");
        }
        Object[] args;
        try {
            args = bindParams(target, uri, callback);
        } catch (RuntimeException | JSONException e) {
            return answer(callback, 400, "the params for method is error!");
        }
        try {
            // A fresh module instance is made per call. The class needs an accessible no-argument
            // constructor, or the call answers 500.
            HyperModule instance = moduleClass.getDeclaredConstructor().newInstance();
            instance.setWebView(this);
            instance.setCaller(HyperModule.Caller.WEBVIEW);
            target.invoke(instance, args);
        } catch (InvocationTargetException e) {
            return answer(callback, 500, String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            return answer(callback, 500, String.valueOf(e));
        }
        // Success sends nothing from here. Only a method with a JSCallback parameter can answer
        // the page.
        return null;
    }

    /**
     * Sends the error to the page and returns the same text for tracking.
     */
    private static String answer(HyperJSCallback callback, int code, String message) {
        callback.invoke(new ResponseBody(code, message, null));
        return message;
    }

    private static Object[] bindParams(Method method, Uri uri, JSCallback callback) throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // The callback is bound by parameter type, whatever annotation the parameter carries.
            if (types[i] == JSCallback.class) {
                args[i] = callback;
                continue;
            }
            String value = null;
            // Without @Param the value stays null. If there are several, the last one wins.
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    value = uri.getQueryParameter(((Param) annotation).value());
                }
            }
            if (types[i] == int.class) {
                // A missing int becomes 0. Text such as "abc" throws NumberFormatException, which
                // answers 400.
                args[i] = value == null ? 0 : Integer.parseInt(value);
            } else if (types[i] == boolean.class) {
                // parseBoolean is true only for "true", in any letter case. A missing value or any
                // other text gives false.
                args[i] = Boolean.parseBoolean(value);
            } else if (value == null || types[i] == String.class) {
                args[i] = value;
            } else if (types[i] == Map.class) {
                args[i] = toJava(new JSONObject(value));
            } else if (types[i] == List.class) {
                args[i] = toJava(new JSONArray(value));
            } else {
                throw new IllegalArgumentException("unsupported parameter type " + types[i]);
            }
        }
        return args;
    }

    /** JSONObject -> Map, JSONArray -> List, 其它值原样 */
    private static Object toJava(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSON null becomes Java null. Numbers, strings and booleans pass through as parsed.
        return json == JSONObject.NULL ? null : json;
    }

    /** @return true when the interceptor stopped the url */
    private boolean intercept(String url) {
        UrlInterceptor interceptor = getAvailableInterceptor();
        if (interceptor == null) {
            return false;
        }
        UrlInterceptor.Url result = interceptor.intercept(new UrlInterceptor.Url(url));
        // A null result means the interceptor let the url through.
        return result != null && !result.isShouldContinueProcess();
    }

    public void loadWithInterceptor(String url) {
        if (!intercept(url)) {
            // Loads only when no interceptor stopped the url.
            loadUrl(url);
        }
    }

    @Override
    public UrlInterceptor getAvailableInterceptor() {
        // An interceptor set on this view wins over the engine's default.
        return mUrlInterceptor != null ? mUrlInterceptor : HyperEngine.getUrlInterceptor();
    }

    @Override
    public void load(String urlString) {
        loadUrl(urlString);
    }

    @Override
    public FinishListener getFinishListener() {
        return mFinishListener;
    }

    @Override
    public void setFinishListener(FinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    public LoadingListener getLoadingListener() {
        return mLoadingListener;
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public UrlInterceptor getUrlInterceptor() {
        return mUrlInterceptor;
    }

    @Override
    public void setUrlInterceptor(UrlInterceptor interceptor) {
        mUrlInterceptor = interceptor;
    }

    /**
     * These lifecycle methods run automatically only while the view is registered as a lifecycle
     * observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Override
    public void onResume() {
        super.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Override
    public void onPause() {
        super.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void destroy() {
        super.destroy();
    }
}
