/*
 * Reports debug mode; debuggable() returns true on every call.
 */
package com.fenbevia.risk.common.util;

public class DebugUtil {
    public static boolean debuggable() {
        return true;
    }
}
