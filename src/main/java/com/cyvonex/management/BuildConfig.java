package com.cyvonex.management;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.cyvonex.management";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.9.7";
    public static final boolean DEBUG = false;
}
