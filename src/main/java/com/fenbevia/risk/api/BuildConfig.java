package com.fenbevia.risk.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenbevia.risk.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String ENDPOINT_LOCAL = "172.23.96.77:8012";
  public static final String ENDPOINT_PROD = "api.example";
}
