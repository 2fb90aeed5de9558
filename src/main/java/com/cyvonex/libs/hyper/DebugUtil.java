/*
 * Forwards hybrid-bridge tracing events (URL start, parse, errors, JS invocations, H5 callbacks,
 * timing) to a recorder class found by reflection. Every track method does nothing until initDebug
 * runs, which HyperEngine.initialize calls only when debugging is requested. After that, each call
 * looks up the recorder and invokes its static method of the matching name.
 */
package com.cyvonex.libs.hyper;

import android.app.Application;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

@Keep
public class DebugUtil {
    private static boolean isDebug = false;
    static void initDebug(Application application) {
        isDebug = true;
        invokeMethod("initDebug", application);
    }

    public static void trackUrl(String url, String href) {
        if (isDebug)
            invokeMethod("recorderUrlStart", url, href);
    }

    public  static void trackParse(String url,String moduleName,String methodName,String callBackId) {
        if (isDebug)
            invokeMethod("recorderUrlParse", url, moduleName, methodName, callBackId);
    }

    public static void trackErrorMessage(String url, String errorMsg) {
        if (isDebug)
            invokeMethod("recorderErrorMsg", url, errorMsg);
    }

    public static void trackInvokeJs(String url, String text, String moduleName,String methodName,String callBackId) {
        if (isDebug)
            invokeMethod("recorderInvokeJs", url, text, moduleName, methodName, callBackId);
    }

    public static void trackH5Callback(String callBackId, JSONObject callBackParam) {
        if (isDebug)
            invokeMethod("recorderH5Callback", callBackId, callBackParam);
    }

    public static void trackEnd(String url, long useTime) {
        if (isDebug)
            invokeMethod("recorderUrlInvokeTime", url, useTime);
    }

    // Calls the debug recorder via reflection so it stays an optional dependency
    private static void invokeMethod(String methodName, Object... args) {
        Method[] methods = null;
        try {
            // The class is looked up on every call; if it is absent, the ClassNotFoundException is
            // caught below and only logged.
            Class<?> clz = Class.forName("cn.com.cyvonex.hyper.helper.HelperRecorder");
            methods = clz.getMethods();
            for (Method me : methods) {
                // Matching is by name only: the first method getMethods returns with that name is
                // invoked statically, with null as receiver, so an argument count or type mismatch
                // surfaces as an exception caught below.
                if (me.getName().equals(methodName)) {
                    me.setAccessible(true);
                    me.invoke(null, args);
                    return;
                }
            }

        } catch (Exception e) {
            Log.e("debug", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
