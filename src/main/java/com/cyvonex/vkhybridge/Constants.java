/*
 * Holds the names the bridge shares: a scheme, host names, a parameter name and slash-separated
 * method names. It also holds three mutable static fields that VkHybridge writes during setup.
 */
package com.cyvonex.vkhybridge;

public class Constants {

    public static final String HYBRID_NAME = "vkhybrid";
    public static final String HYBRID_VERSION = "1.0";
    public static final String SCHEME_APP_BRIDGE = "vkappbridge";

    public static final String HOST_JS_MESSAGE = "__bridge_message__";
    public static final String HOST_JS_CALLBACK = "__bridge_callback__";
    public static final String HOST_JS_READY = "__bridge_ready__";
    public static final String HOST_JS_METHOD = "__bridge_regist_event__";
    public static final String HOST_HOST_JS_BRIDGE_READY = "__bridge_ready__";

    public static final String PARAMETER_NAME_JS_REGIST_EVENT = "event";

    /**
     * Method names that JavaScript calls the app by; CommonWebView registers its own handlers
     * under LOADING_START, LOADING_STOP and HISTORY_BACK.
     */
    public static final String APP_ENV = "app/env";
    public static final String APP_AVAILABL = "app/available";
    public static final String SHOW_TOAST = "toast/show";
    public static final String LOADING_START = "loading/start";
    public static final String LOADING_STOP = "loading/stop";
    public static final String HISTORY_BACK = "history/back";

    /**
     * Written by VkHybridge.setDebug, setAppName and init (appVersion only); appName stays null
     * until setAppName runs.
     */
    public static boolean isDebug = false;
    public static String appName = null;
    public static String appVersion = null;

}
