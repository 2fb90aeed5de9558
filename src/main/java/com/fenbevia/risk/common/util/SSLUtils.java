package com.fenbevia.risk.common.util;

import javax.net.ssl.SSLSocketFactory;

public class SSLUtils {

    /**
     * Below Lollipop TLS 1.1/1.2 had to be switched on by hand; from API 21 on the platform's
     * factory offers them, so it is returned as it is.
     */
    public static SSLSocketFactory fixSSLLowerThanLollipop(SSLSocketFactory factory) {
        // The given factory is returned unchanged, null included.
        return factory;
    }
}
