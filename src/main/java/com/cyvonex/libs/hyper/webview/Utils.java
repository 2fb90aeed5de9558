package com.cyvonex.libs.hyper.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyvonex.libs.hyper.HyperEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /** 应用名称, label 为字面字符串时也可用 */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** 与 vkhybridge app/env 相同的字段 */
    public static JSONObject getAppEnv(Context context) {
        // All lookups below go through the application context instead of the caller's.
        context = context.getApplicationContext();
        JSONObject appenv = new JSONObject();
        PackageInfo info = getPackageInfo(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        try {
            appenv.put("uid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            appenv.put("app", HyperEngine.appName);
            appenv.put("vn", info == null || info.versionName == null ? "" : info.versionName);
            appenv.put("vc", info == null || info.versionName == null ? 0 : info.versionCode);
            appenv.put("os", "a");
            appenv.put("ovn", Build.VERSION.RELEASE);
            appenv.put("ovc", String.valueOf(Build.VERSION.SDK_INT));
            appenv.put("mod", Build.MODEL);
            appenv.put("man", Build.MANUFACTURER);
            // Height before width: a 1080x1920 portrait screen gives "1920_1080".
            appenv.put("dis", metrics.heightPixels + "_" + metrics.widthPixels);
            appenv.put("den", String.valueOf(metrics.density));
            // Wi-Fi reports "0", any other active network its subtype number, and no active
            // network "".
            appenv.put("net", network == null ? "" : network.getType() == ConnectivityManager.TYPE_WIFI
                    ? "0" : String.valueOf(network.getSubtype()));
            appenv.put("aid", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appenv;
    }

    /** native 发给页面的 js: VKAppBridge.receiveFromNative("json") */
    public static String buildFullUrl(JSONObject json) {
        // quote makes the JSON text one JS string literal, escaping quotes and backslashes;
        // {"a":1} becomes "{\"a\":1}", so the page receives a string to parse.
        return "javascript:VKAppBridge.receiveFromNative(" + JSONObject.quote(json.toString()) + ")";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Returns null when the lookup fails, and callers treat null as no version:
            // getVersionName gives null, getAppEnv gives "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
