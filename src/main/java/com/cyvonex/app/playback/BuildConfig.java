package com.cyvonex.app.playback;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.cyvonex.app.playback";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String SDK_NAME = "Hercules-1V1-Parent";
    public static final String SDK_VERSION_NAME = "1.3.4";
    public static final boolean DEBUG = false;
}
