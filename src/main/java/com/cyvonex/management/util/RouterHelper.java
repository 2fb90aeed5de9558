/*
 * Opens an app route by handing the URL to RouterActivity under ARouter's raw-URI extra, ignoring
 * null or empty URLs.
 */
package com.cyvonex.management.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import com.cyvonex.management.hybrid.activity.RouterActivity;

public class RouterHelper {
    public static void router(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, RouterActivity.class);
        // NEW_TASK lets a non-activity context, such as an application or service, start the
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ARouter.RAW_URI, url);
        context.startActivity(intent);
    }
}
