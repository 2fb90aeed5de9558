/*
 * Encodes and decodes Base64 with Commons Codec, creating a fresh codec per call and returning
 * encoded output as a String.
 */
package com.fenbevia.risk.common.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64编码工具
 */
public class Base64Util {
    public static byte[] base64decode(byte[] bytes) {
        Base64 base64 = new Base64();
        return base64.decode(bytes);
    }
    public static String base64encode(byte[] bytes) {
        Base64 base64 = new Base64();
        return new String(base64.encode(bytes));
    }
}
