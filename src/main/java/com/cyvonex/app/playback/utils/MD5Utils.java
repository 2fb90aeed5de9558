package com.cyvonex.app.playback.utils;

import com.fenbevia.risk.common.util.MD5Util;

/**
 * Hex MD5 of a string, as the gateway token.
 */
public class MD5Utils {
    public static String string2MD5(String text) {
        // Changing the hash here changes every gateway token built from it.
        return MD5Util.encode(text);
    }
}
