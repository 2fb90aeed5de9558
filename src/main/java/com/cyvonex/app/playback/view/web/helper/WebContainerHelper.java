/*
 * Builds the web container page address with room and user query parameters, and reads the user id
 * back out of such an address.
 */
package com.cyvonex.app.playback.view.web.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvonex.app.playback.utils.L;

public class WebContainerHelper {

    private static final String TAG = "WebContainerHelper";

    private static final String WEB_CONTAINER_URL = "https://api.duobeiyun.com/dcw/app/container";

    public static String generateContainerAddress(String roomId,String userId) {
        Uri uri = Uri.parse(WEB_CONTAINER_URL);
        if (uri == null) return WEB_CONTAINER_URL;

        Uri.Builder builder = uri.buildUpon();
        // Empty or null ids are skipped, so roomId "r1" with an empty userId gives the base
        // address plus "?roomId=r1" only.
        if (!TextUtils.isEmpty(roomId)) builder.appendQueryParameter("roomId",roomId);
        if (!TextUtils.isEmpty(userId)) builder.appendQueryParameter("uid",userId);

        String address = builder.build().toString();
        L.e(TAG,"address=" + address);
        return address;
    }

    public static String parseUidFromDbUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        Uri uri = Uri.parse(url);
        if (uri == null) return null;

        return uri.getQueryParameter("uid");
    }
}
