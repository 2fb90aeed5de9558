/*
 * Computes MD5 digests and formats bytes as hexadecimal text, with uppercase digits from hexDigits
 * or lowercase via BigInteger.
 */
package com.fenbevia.risk.common.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5加密
 *
 */

public class MD5Util {

    /**
     * 用来将字节转换成 16 进制表示的字符
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static final String encode(String md5Str) {
        try {
            // getBytes uses the platform default charset; any failure, including a null argument,
            // becomes null.
            return encodeBytes(md5Str.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5加密
     * 16进制
     */
    public static String encodeBytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);

            byte[] bs = messageDigest.digest();
            int j = bs.length;
            char str[] = new char[j * 2];

            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bs[i];
                // The byte widens to a sign-extended int, so masking after the shift keeps only
                // the high nibble: 0xA7 gives 'A' then '7'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String byteToHexString(byte[] bs){
        StringBuilder md5str = new StringBuilder(bs.length);
        int digital;
        for (int i = 0; i < bs.length; i++) {
            digital = bs[i];
            if (digital < 0) {
                // Adding 256 maps a negative byte into 0..255, so -1 prints "FF"; values under 16
                // get a leading "0", so 5 prints "05".
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital).toUpperCase());
        }
        return md5str.toString();
    }

    public static String getHexString(byte[] src) {
        // Reads the bytes as a positive number and zero-pads to at least 32 lowercase digits, the
        // length of a 16-byte digest.
        return String.format("%032x", new BigInteger(1, src));
    }


}
