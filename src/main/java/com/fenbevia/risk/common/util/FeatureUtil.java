/*
 * Asks the context's PackageManager whether the device declares the given system feature name.
 */
package com.fenbevia.risk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class FeatureUtil {
    public static boolean hasFeature(Context context, String feature) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
    }
}
