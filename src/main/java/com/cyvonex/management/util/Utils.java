/*
 * Static helpers shared across the app: dp/px conversion, color-string normalization, status bar
 * text tinting, routing after login, analytics properties and launch events, merging of the splash
 * list with cleanup of cached files, and version-string comparison. Session state is kept in
 * KVUtil storage under USER_INFO (a JSON object with "id" and "roles"), USER_ROLE and
 * LOGIN_STATUS. startMain and startLogin read that state to pick the next screen, clearUserInfo
 * resets it, and the analytics helpers read the id and roles from it. The splash helpers share the
 * external files directory returned by getSplashDir and the file names from
 * generateSplashFileName.
 */
package com.cyvonex.management.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.fenbevia.risk.common.util.MD5Util;
import com.fenbevia.risk.sdkv2.SDKEntryv2;
import com.cyvonex.management.BuildConfig;
import com.cyvonex.management.R;
import com.cyvonex.management.app.AppGsonHolder;
import com.cyvonex.management.app.ApplicationHolder;
import com.cyvonex.management.app.ManagementApplication;
import com.cyvonex.management.event.LogoutMessage;
import com.cyvonex.management.model.bean.Splash;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.ui.login.SelectRoleActivity;
import com.cyvonex.management.ui.main.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Default used by generateTargetGson in place of an empty old or new list, so that Gson always
     * parses a list.
     */
    private static final String EMPTY_JSON_ARRAY = "[]";

    /***
     * 根据手机的分辨率从 dp转成为px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before truncating rounds to the nearest pixel for positive values, e.g.
        // 10.2dp at density 3 gives 30.6 + 0.5 = 31.1, which becomes 31.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /***
     * 根据手机的分辨率从 px 转成为dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding in the other direction, e.g. 31px at density 3 gives 10.33 + 0.5, which
        // truncates to 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Normalizes a color to a "#"-prefixed hex string. Comma-separated decimal components are
     * turned into hex bytes in the given order. A name is looked up among the public fields of
     * android.graphics.Color. A value that already starts with "#" is returned unchanged, and
     * empty input gives opaque black.
     */
    public static String convertToColor(@Nullable String color) {
        if (TextUtils.isEmpty(color)) return "#ff000000";
        if (color.contains(",")) {
            String[] intStr = color.split(",");
            // Only three or four components are accepted, e.g. "255,0,0" gives "#ff0000". A
            // component that is not an integer makes parseInt throw NumberFormatException, which
            // is not caught here.
            if (intStr.length != 3 && intStr.length != 4) return "#FF000000";
            StringBuilder stringBuilder = new StringBuilder("#");
            for (String s : intStr) {
                // each component needs two hex digits
                stringBuilder.append(String.format("%02x", Integer.parseInt(s)));
            }
            return stringBuilder.toString();
        }
        if (!color.startsWith("#")) {
            Class<Color> clz = Color.class;
            Field[] fields = clz.getFields();
            for (Field f : fields) {
                // The name is matched against field names ignoring case, so "red" matches
                // Color.RED and gives "#ffff0000". An unknown name falls through to opaque black.
                if (f.getName().equalsIgnoreCase(color)) {
                    try {
                        int value = (int) f.get(null);
                        return "#" + Integer.toHexString(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return "#ff000000";
        }
        return color;
    }
    /**
     * 生成加密数据的sign
     */
    public static String getSign(String origin) {
        // The origin string is passed through SDKEntryv2's encode and upper-cased, then MD5-hashed
        // and upper-cased again. The order of these steps fixes the resulting sign.
        return MD5Util.encode(SDKEntryv2.INSTANCE().encode(origin).toUpperCase()).toUpperCase();
    }

    /**
     * title字体浅色深色切换
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // setExtraFlags takes (value, mask). Passing the flag as both sets the
                    // dark-text bit, while passing 0 with the flag as mask clears only that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
                //同时设置系统API的状态栏浅色模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        // Setting 0 replaces every system UI visibility flag on the decor view,
                        // not just the light status bar one.
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Builds a one-entry item list whose icon value is "id:" followed by the integer drawable
     * resource id of the back arrow.
     */
    public static List<Map<String, String>> generateBackItem() {
        List<Map<String, String>> maps = new ArrayList<>();
        Map<String, String> backItem = new HashMap<>();
        backItem.put("id", "back_icon_id");
        backItem.put("icon", "id:" + R.drawable.ic_nav_back);
        maps.add(backItem);
        return maps;
    }

    /**
     * Routes a freshly logged-in user. The stored role is derived from USER_INFO only when user
     * info exists and no role has been saved yet. With both CC and LP roles the role picker opens,
     * with neither the session is cleared and login reopens, and otherwise the single role is
     * saved and MainActivity starts. The context must be an Activity, because it is cast to finish
     * it.
     */
    public static void startMain(Context context) {
        String userInfo = KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_INFO,"");
        String role = KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_ROLE,"");
        if (!TextUtils.isEmpty(userInfo) && TextUtils.isEmpty(role) ) {
            try {
                // getJSONArray throws JSONException when "roles" is missing or USER_INFO is not
                // valid JSON, so that case goes to the catch block below.
                JSONArray roles = new JSONObject(userInfo).getJSONArray("roles");
                //如果roles json数组中既没有CC也没有LP，提示改角色不支持
                if (roles == null || doubleNoExist(roles)) {
                    Toast.makeText(context.getApplicationContext(), "您的角色暂不支持，仅支持LP和CC哦～", Toast.LENGTH_LONG).show();
                    clearUserInfo();
                    //跳登录页面
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                    return;
                }
                //如果roles json数组中同时包含CC和LP需要跳出选择角色界面
                if (doubleRole(roles)) {
                    //双重角色
                    startSelectRole(context);
                    return;
                }else {
                    //判断角色
                    if (roles.toString().contains(ManagementConstants.STAFF_SALES)) {
                        KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_ROLE, ManagementConstants.USER_TYPE_CC);
                    }else if (roles.toString().contains(ManagementConstants.STAFF_CHINESE_LEAD_TEACHER)) {
                        KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_ROLE, ManagementConstants.USER_TYPE_LP);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On unparseable user info the user is sent to choose a role, and the current
                // activity is not finished.
                startSelectRole(context);
                return;
            }
        }
        context.startActivity(new Intent(context, MainActivity.class));
        ((Activity) context).finish();
    }

    private static void startSelectRole(Context context) {
        SelectRoleActivity.start(context);
    }

    /**
     * True when the JSON text of the array contains both the sales and the Chinese lead teacher
     * role strings, e.g. ["STAFF_SALES","STAFF_CHINESE_LEAD_TEACHER"] if those are the constant
     * values.
     */
    private static boolean doubleRole(JSONArray jsonArray) {
        if (jsonArray != null) {
            //["STAFF_SALES"]
            String array = jsonArray.toString();
            return array.contains(ManagementConstants.STAFF_SALES) && array.contains(ManagementConstants.STAFF_CHINESE_LEAD_TEACHER);
        }
        return false;
    }

    /**
     * True when neither supported role string appears. A null array also counts as having no
     * supported role.
     */
    private static boolean doubleNoExist(JSONArray jsonArray) {
        if (jsonArray != null) {
            //["STAFF_SALES"]
            String array = jsonArray.toString();
            return !array.contains(ManagementConstants.STAFF_SALES) && !array.contains(ManagementConstants.STAFF_CHINESE_LEAD_TEACHER);
        }
        return true;
    }

    /**
     * USER_ROLE is removed rather than emptied, so the next startMain derives the role again from
     * fresh user info.
     */
    public static void clearUserInfo() {
        KVUtil.INSTANCE.getStorageKV().putBoolean(ManagementConstants.LOGIN_STATUS, false);
        KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_INFO,"");
        KVUtil.INSTANCE.getStorageKV().remove(ManagementConstants.USER_ROLE);
    }

    /**
     * 注册神策超属性
     */
    public static void registerSAProps() {
        try {
            JSONObject userInfo = new JSONObject(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_INFO,""));
            String userId = userInfo.optString("id");
            JSONArray array = userInfo.optJSONArray("roles");
            String role = "";
            if (array != null) {
                // The role property is the raw JSON text of the roles array, e.g. ["STAFF_SALES"],
                // or "" when the array is absent.
                role = array.toString();
            }
            JSONObject properties = new JSONObject();
            properties.put(ManagementConstants.CUSTOM_PROP_USER_ID, userId);
            properties.put(ManagementConstants.CUSTOM_PROP_USER_ROLE, role);
            properties.put("product", "management-android");
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * app_launch with the time since the application started; business (the role) only for the
     * main screen's launch.
     */
    public static void trackLaunch(String launchId, String business) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ManagementConstants.LAUNCH_ID, launchId);
            // Launch time is the milliseconds elapsed since ManagementApplication.startTime was
            // recorded.
            jsonObject.put(ManagementConstants.EVENT_PROP_LAUNCH_TIME, System.currentTimeMillis() - ManagementApplication.startTime);
            jsonObject.put(ManagementConstants.EVENT_PROP_BUSINESS, business);
            TrackUtil.INSTANCE.trackEvent(ManagementConstants.EVENT_LAUNCHER_NAME, "", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void registerDataTrackCommonProps() {
        try {
            JSONObject userInfo = new JSONObject(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_INFO,""));
            String userId = userInfo.optString("id");
            JSONArray array = userInfo.optJSONArray("roles");
            String role = "";
            if (array != null) {
                role = array.toString();
            }
            JsonObject properties = new JsonObject();
            properties.addProperty(ManagementConstants.CUSTOM_PROP_USER_ID, userId);
            properties.addProperty(ManagementConstants.CUSTOM_PROP_USER_ROLE, role);
            properties.addProperty("product", "management-android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the decimal form of each element in list order, e.g. [1, 2, 3] gives "123" and
     * [12, 3] also gives "123".
     */
    public static String toPassword(List<Integer> password) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer integer : password) {
            stringBuilder.append(integer.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * With checkCache set and user info still stored, the user skips login and goes through
     * startMain's role routing. Otherwise the user is marked logged out, LogoutMessage is posted
     * so EventBus subscribers can react, and login opens in a new task while this activity
     * finishes. USER_INFO itself is not cleared here.
     */
    public static void startLogin(Activity activity, boolean checkCache) {
        if (checkCache && !TextUtils.isEmpty(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_INFO,""))) {
            startMain(activity);
            return;
        }
        KVUtil.INSTANCE.getStorageKV().putBoolean(ManagementConstants.LOGIN_STATUS, false);
        EventBus.getDefault().post(new LogoutMessage(activity));
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getUserId() {
        try {
            // Returns "" when no user info is stored or it is not valid JSON, and also when the
            // "id" key is missing, because optString defaults to "".
            JSONObject userInfo = new JSONObject(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_INFO,""));
            return  userInfo.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Builds {"module":"event","method":"dispatch","data":{"target":indication,"type":"click"}}, a
     * message describing a click on the given target.
     */
    public static JSONObject buildJSON(String indication) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", "event");
            jsonObject.put("method", "dispatch");
            JSONObject data = new JSONObject();
            data.put("target", indication);
            data.put("type", "click");
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Merges the cached splash list with a newly fetched one and returns the JSON of the merged
     * list in the new list's order. Entries are matched by id. A matched old entry is kept and
     * updated with the new url and times, and its cached image is deleted if the url changed. Ids
     * missing from the new list lose their files.
     */
    public static String generateTargetGson(String oldJson, String newJson) {
        if (TextUtils.isEmpty(oldJson)) {
            oldJson = EMPTY_JSON_ARRAY;
        }
        if (TextUtils.isEmpty(newJson)) {
            newJson = EMPTY_JSON_ARRAY;
        }
        List<Splash> oldSplash = AppGsonHolder.getGson().fromJson(oldJson, new TypeToken<List<Splash>>() {
        }.getType());
        if (TextUtils.isEmpty(newJson)) {
            for (Splash sp : oldSplash) {
                deleteSplashFile(generateSplashFileName(sp));
            }
            return EMPTY_JSON_ARRAY;
        }
        List<Splash> newSplash = AppGsonHolder.getGson().fromJson(newJson, new TypeToken<List<Splash>>() {
        }.getType());
        List<Splash> targetSplash = new ArrayList<>();
        // Example: old [A(url1), B] and new [A(url2), C]. A's file is deleted because its url
        // changed, and the target becomes [A(url2), C].
        for (int i = 0; !newSplash.isEmpty() && i < newSplash.size(); i++) {
            Splash newItem = newSplash.get(i);
            boolean findInOld = false;
            int j = 0;
            while (!oldSplash.isEmpty() && j < oldSplash.size()) {
                Splash oldItem = oldSplash.get(j);
                if (newItem.id.equals(oldItem.id)) {
                    if (!newItem.url.equals(oldItem.url)) {
                        deleteSplashFile(generateSplashFileName(oldItem));
                    }
                    oldItem.url = newItem.url;
                    oldItem.startTime = newItem.startTime;
                    oldItem.endTime = newItem.endTime;
                    targetSplash.add(oldItem);
                    findInOld = true;
                    break;
                }
                j++;
            }
            if (!findInOld) {
                targetSplash.add(newItem);
            }
        }
        // The reused old instances are in targetSplash, so removeAll drops them from oldSplash and
        // leaves only dropped entries, B in the example, whose files are deleted below.
        oldSplash.removeAll(targetSplash);
        for (Splash splash : oldSplash) {
            deleteSplashFile(generateSplashFileName(splash));
        }
        return AppGsonHolder.getGson().toJson(targetSplash);
    }

    /**
     * Removes both the finished image and any partial "_downloading" file with the same base name.
     */
    private static void deleteSplashFile( String fileName) {
        File file = new File(getSplashDir(), fileName);
        if (file.exists()) {
            file.delete();
        }
        file = new File(getSplashDir(), fileName + "_downloading");
        if (file.exists()) {
            file.delete();
        }
    }

    public static File getSplashDir() {
        // Splash images live in the app-specific external files directory under FILE_DIR_SPLASH.
        return ApplicationHolder.getApplication().getExternalFilesDir(ManagementConstants.FILE_DIR_SPLASH);
    }

    public static File getDownloadApkDir() {
        return ApplicationHolder.getApplication().getExternalFilesDir(ManagementConstants.FILE_DIR_DOWNLOAD_APK);
    }

    public static String generateSplashFileName(Splash splash) {
        // The name depends only on the id, e.g. id 7 gives "splash_7_.jpg", so an entry whose url
        // changes reuses the same file name.
        return "splash_" + splash.id + "_.jpg";
    }

    public static String generateDownloadApkFileName() {
        return "Dino Home.apk";
    }

    public static int getDensity() {
        float density = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
        // Only two buckets: density above 2.5 gives 3 (e.g. 2.75), and anything else gives 2 (e.g.
        // 2.0 or 1.5).
        return density > 2.5 ? 3 : 2;
    }

    /**
     * Returns true only when v1 is strictly lower than v2. Null versions count as "0". Equal
     * versions and higher v1 return false.
     */
    public static boolean versionCompare(String v1, String v2) {
        if (v1 == null) {
            v1 = "0";
        }
        if (v2 == null) {
            v2 = "0";
        }

        int v1Len = StringUtils.countMatches(v1, ".");
        int v2Len = StringUtils.countMatches(v2, ".");
        // The version with fewer dots is padded with ".0" segments so both have the same count,
        // e.g. "1.2" and "1.2.0" then compare equal.
        if (v1Len != v2Len) {
            int count = Math.abs(v1Len - v2Len);
            if (v1Len > v2Len) {
                StringBuilder v2Builder = new StringBuilder(v2);
                for (int i = 1; i <= count; i++) {
                    v2Builder.append(".0");
                }
                v2 = v2Builder.toString();
            } else {
                StringBuilder v1Builder = new StringBuilder(v1);
                for (int i = 1; i <= count; i++) {
                    v1Builder.append(".0");
                }
                v1 = v1Builder.toString();
            }
        }

        if (v1.equals(v2)) return false;

        String[] v1Str = StringUtils.split(v1, ".");
        String[] v2Str = StringUtils.split(v2, ".");
        for (int i = 0; i < v1Str.length; i++) {
            StringBuilder str1 = new StringBuilder();
            StringBuilder str2 = new StringBuilder();
            for (char c : v1Str[i].toCharArray()) {
                if (Character.isLetter(c)) {
                    // A lowercase letter becomes its alphabet position as two digits, 'a' = 01 and
                    // 'z' = 26, so "2a" turns into "201".
                    int u = c - 97 + 1;
                    if (u < 10) {
                        str1.append("0" + u);
                    } else {
                        str1.append(String.valueOf(u));
                    }
                } else {
                    str1.append(String.valueOf(c));
                }
            }
            for (char c : v2Str[i].toCharArray()) {
                if (Character.isLetter(c)) {
                    int u = c - 97 + 1;
                    if (u < 10) {
                        str2.append("0" + u);
                    } else {
                        str2.append(String.valueOf(u));
                    }
                } else {
                    str2.append(String.valueOf(c));
                }
            }
            // A leading "1" keeps leading zeros significant before parsing, e.g. "2" and "10"
            // become 12 and 110, so 1.2 is lower than 1.10 and the method returns true.
            v1Str[i] = "1" + str1;
            v2Str[i] = "1" + str2;
            int num1 = Integer.parseInt(v1Str[i]);
            int num2 = Integer.parseInt(v2Str[i]);
            if (num1 != num2) {
                return num1 > num2 ? false : true;
            }
        }
        return false;
    }

    public static String getEmasAppId() {
        // The value is chosen by build type, and debug builds get their own value.
        if (BuildConfig.DEBUG) return "YOUR_EMAS_DEBUG_APP_ID";
        return "YOUR_EMAS_RELEASE_APP_ID";
    }

    public static String getEmasSecurityKey() {
        // The key is also chosen by build type, matching getEmasAppId.
        if (BuildConfig.DEBUG) return "YOUR_EMAS_DEBUG_SECURITY_KEY";
        return "YOUR_EMAS_RELEASE_SECURITY_KEY";
    }

    public static boolean isCC() {
        // True only when the stored role equals "cc" ignoring case. Without a stored role,
        // USER_ROLE_DEFAULT is compared instead.
        return "cc".equalsIgnoreCase(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.USER_ROLE, ManagementConstants.USER_ROLE_DEFAULT));
    }

}
