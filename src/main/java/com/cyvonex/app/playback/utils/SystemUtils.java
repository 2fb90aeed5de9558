package com.cyvonex.app.playback.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cyvonex.app.playback.BuildConfig;
import com.cyvonex.app.playback.utils.gesture.Orientation;
import com.cyvonex.vkhybridge.Constants;
import com.cyvonex.vkhybridge.utils.AppUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app values for the common request parameters and headers, and screen sizes for the
 * gestures. The request values are never null (Retrofit refuses null query and header values): a
 * value that cannot be read is "".
 */
public class SystemUtils {

    /**
     * optString gives "" for a missing key, so a missing value never comes back as null.
     */
    private static String env(Context context, String key) {
        return AppUtils.getAppEnv(context).optString(key);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static String getUID(Context context) {
        return env(context, "uid");
    }

    /**
     * This reads the same "uid" key as getUID, so both return the same value.
     */
    public static String getDeviceId(Context context) {
        return env(context, "uid");
    }

    public static String getApp() {
        return nonNull(Constants.appName);
    }

    public static String getTn(Context context) {
        return context.getPackageName();
    }

    public static String getVN(Context context) {
        return env(context, "vn");
    }

    public static String getVC(Context context) {
        return env(context, "vc");
    }

    public static String getOS() {
        return "a";
    }

    public static String getOVN() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getOVC() {
        // The API level as a decimal string; for example, level 28 becomes "28".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getMod() {
        return nonNull(Build.MODEL);
    }

    public static String getMan() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getDis(Context context) {
        return env(context, "dis");
    }

    public static String getDen(Context context) {
        return env(context, "den");
    }

    public static String getNet(Context context) {
        return nonNull(AppUtils.getNetwork(context));
    }

    public static String getApn(Context context) {
        return nonNull(AppUtils.getAPNName(context));
    }

    public static String getSVN() {
        // Taken from this module's build config at compile time, not from the app environment.
        return BuildConfig.SDK_VERSION_NAME;
    }

    public static String getSVC() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getUserAgent(Context context) {
        // This is the runtime's default HTTP user agent, or "" when the property is unset.
        return nonNull(System.getProperty("http.agent"));
    }

    /** The first IPv4 address of this device that is not a loopback one. */
    public static String getIpAddressString() {
        try {
            // Interfaces are walked in the order the system lists them, and the first match wins,
            // so the result depends on that order.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte raw address is IPv4. IPv6 addresses have 16 bytes and are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** A swipe distance as a share of the screen width (horizontal) or height (vertical). */
    public static float getPercent(Context context, float dist, Orientation orientation) {
        Point size = getScreenSize(context);
        if (orientation == Orientation.Horizontal) {
            // For example, a 540 px swipe on a 1080 px wide screen gives 0.5. The sign of dist is
            // kept.
            return dist / size.x;
        } else if (orientation == Orientation.Vertical) {
            return dist / size.y;
        }
        // An Idle or null orientation gives 0.
        return 0f;
    }
}
