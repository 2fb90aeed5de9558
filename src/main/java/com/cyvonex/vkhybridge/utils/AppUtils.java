/*
 * Static helpers that read app, device and network facts from Android system services. getAppEnv
 * gathers them into one JSON object, using getNetwork and getAPNName for the connection fields.
 * getAPNName tries several sources in turn and stops at the first one that gives a non-empty name.
 * The version getters and getAppName return null when the package lookup fails.
 */
package com.cyvonex.vkhybridge.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cyvonex.vkhybridge.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 */

public class AppUtils {

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks for the basic PackageInfo only, which is enough for the label and
            // version fields.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // loadLabel reads a label resource as well as a literal string label.
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup threw NameNotFoundException, so callers must handle
        // null.
        return null;
    }


    /**
     * 获取应用程序版本名称信息
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getAppEnv(Context context) {
        // Switches to the application context so the JSON-building work does not hold on to an
        // Activity passed in.
        context = context.getApplicationContext();
        JSONObject appenv = new JSONObject();
        // ANDROID_ID is the per-device id from secure settings; it is stored under "uid".
        String uid=Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String app = Constants.appName;
        String packageName=context.getPackageName();
        PackageInfo info=null;

        try {
            info=context.getPackageManager().getPackageInfo(packageName,0);
        } catch (Exception e) {
        }

        String vn=info.versionName!=null?info.versionName:"";
        int vc=info.versionName!=null?info.versionCode:0;
        String os = "a";
        String ovn=android.os.Build.VERSION.RELEASE; //4.0.0.1
        String ovc=String.valueOf(android.os.Build.VERSION.SDK_INT);
        String mod=android.os.Build.MODEL;
        String man=android.os.Build.MANUFACTURER;
        DisplayMetrics metrics =context.getResources().getDisplayMetrics();
        // Height comes first, e.g. a 1080x1920 portrait screen gives "1920_1080".
        String dis=metrics.heightPixels+"_"+metrics.widthPixels;
        String den=String.valueOf(metrics.density);
        String net=getNetwork(context);
        String aid =context.getPackageName();
        String apn =getAPNName(context);

        // JSONObject.put only throws for keys or values it rejects, such as NaN numbers; on that
        // exception the object keeps the keys already added.
        try {
            appenv.put("uid",uid);
            appenv.put("app", app);
            appenv.put("vn", vn);
            appenv.put("vc", vc);
            appenv.put("os", os);
            appenv.put("ovn", ovn);
            appenv.put("ovc", ovc);
            appenv.put("mod", mod);
            appenv.put("man", man);
            appenv.put("dis", dis);
            appenv.put("den", den);
            appenv.put("net", net);
            appenv.put("aid",aid);
            appenv.put("apn", apn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appenv;

    }

    /**
     * Returns "0" for Wi-Fi, otherwise the numeric network subtype as text (e.g. an LTE connection
     * with subtype 13 gives "13"), and "" when there is no connectivity service or no active
     * network.
     */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "";

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null) return "";

        String networktype;
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            networktype = "0";
        } else {
            networktype = String.valueOf(activeNetworkInfo.getSubtype());
        }
        return networktype ;
    }

    /**
     * Tries the network operator name, then the SIM operator name, then a name mapped from the
     * subscriber id prefix, and returns "" if none of them yields one.
     */
    public static String getAPNName(Context context) {

        String retAPN = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return retAPN;
        }

        // The network operator name is not used for CDMA phones
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            retAPN = tm.getNetworkOperatorName();
        if (!TextUtils.isEmpty(retAPN))
            return retAPN;

        // Fall back to the SIM operator name when the SIM is ready
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            retAPN = tm.getSimOperatorName();
        if (!TextUtils.isEmpty(retAPN))
            return retAPN;

        // getSubscriberId needs READ_PHONE_STATE, so without that permission the method stops here
        // with the empty result.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return retAPN;
        }

        // Derive the operator from the subscriber id prefix
        String subscriberId = tm.getSubscriberId();
        if (subscriberId != null) {
            // The prefixes are mobile country code plus network code; only these four prefixes are
            // mapped, so any other subscriber id leaves the result empty.
            if (subscriberId.startsWith("46000") ||
                    subscriberId.startsWith("46002"))
                retAPN = "中国移动";
            else if (subscriberId.startsWith("46001"))
                retAPN = "中国联通";
            else if (subscriberId.startsWith("46003"))
                retAPN = "中国电信";
        }
        return retAPN;

    }


}
