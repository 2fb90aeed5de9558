/*
 * Holds one constant flag; while it is false, code guarded by DEBUG does not run.
 */
package com.cyvonex.app.dbysdk;

public class DebugUtils {
    public static final boolean DEBUG = false;
}
