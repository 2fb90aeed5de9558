/*
 * Copies a Bundle's entries into a URI's query string, so degrade strategies receive the route's
 * extras as parameters.
 */
package com.cyvonex.android.router;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

public class Utils {
	/**
	 * 向Uri中注入Bundle中的参数
	 *
	 * @param bundle
	 * @param uri
	 * @return
	 */
	public static Uri addBundleParemetersToUri(Bundle bundle, Uri uri) {
		if (bundle == null || uri == null) {
			return uri;
		}
		Uri curUri = uri;
		Uri.Builder builder = curUri.buildUpon();
		Object obj = null;
		for (String key : bundle.keySet()) {
			// The raw URI and the external-access flag are skipped, and null values are dropped.
			if (TextUtils.equals(key, ARouter.RAW_URI) || TextUtils.equals(key, Constant.FLAG_EXTERNAL_ACCESS)) {
				continue;
			}
			obj = bundle.get(key);
			if (obj == null) {
				continue;
			}
			builder.appendQueryParameter(key, obj.toString());
		}
		curUri = builder.build();
		return curUri;
	}
}
