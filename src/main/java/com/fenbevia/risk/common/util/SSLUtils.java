package com.fenbevia.risk.common.util;

import javax.net.ssl.SSLSocketFactory;

public class SSLUtils {

    /**
     * Below Lollipop TLS 1.1/1.2 must be switched on by hand; the SDK runs on API 21 and up, where
     * the platform factory already offers them, so it is returned as it is.
     */
    public static SSLSocketFactory fixSSLLowerThanLollipop(SSLSocketFactory factory) {
        return factory;
    }
}
