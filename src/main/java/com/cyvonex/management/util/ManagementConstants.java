/*
 * Keeps the string keys, routes, event names and service addresses shared across the management
 * app. A static initializer picks the local config file names and the Bugly app ID from
 * BuildConfig.DEBUG, so the non-final fields hold their build-specific values once the class is
 * loaded.
 */
package com.cyvonex.management.util;

import com.cyvonex.management.BuildConfig;

public class ManagementConstants {


    /**
     * 选择角色的路由
     */
    public static final String SELECT_ROLE_ROUTER = "vkmanagement://management.example/home?portal=CHOOSE";

    /**
     * 打开回放
     */
    public static final String OPEN_PLAYBACK = "vkmanagement://classroom";

    /**
     * sp名称
     **/
    public static final String LOGIN_STATUS = "login_status";
    /**
     * Keys for stored login state, token, user data, gesture password and fingerprint settings.
     */
    public static final String TOKEN_KEY = "token_key";
    public static final String USER_INFO = "userInfo";
    public static final String USER_ROLE = "user_role";
    public static final String GESTURE_PWD_FIRST = "gesture_pwd_first";
    public static final String GESTURE_PWD_STATE = "gesture_pwd_state";
    public static final String GESTURE_PWD = "gesture_pwd";
    public static final String FIRST_LOGIN = "first_login";
    public static final String FINGERPRINT_STATUS = "fingerprint_status";


    /**
     * 员工身份
     */
    public static final String STAFF_SALES = "STAFF_SALES";
    public static final String STAFF_CHINESE_LEAD_TEACHER = "STAFF_CHINESE_LEAD_TEACHER";

    /**
     * 用户身份
     */
    public static final String USER_ROLE_DEFAULT = "lp";
    /**
     * The default role value is lowercase while the user type constants are uppercase; MODULE_LP
     * shares the lowercase spelling.
     */
    public static final String USER_TYPE_LP = "LP";
    public static final String USER_TYPE_CC = "CC";

    /**
     * hybrid配置
     */
    public static final String SPLASH_CONFIG_KEY = "splash_config_key";
    /**
     * Not final because the static block below sets them; debug builds use the QA variants of the
     * CC and LP files.
     */
    public static String TICKETS_LOCALFILE_CONFIG;
    public static String CC_LOCALFILE_CONFIG;
    public static String LP_LOCALFILE_CONFIG;
    public static final String CC_REMOTE_CONFIG = "cc_config";
    public static final String LP_REMOTE_CONFIG = "lp_config";
    public static final String CONFIG_KEY_TICKETS_VERSION = "TICKETSVersion";
    public static final String CONFIG_KEY_LP_VERSION = "LPVersion";
    public static final String CONFIG_KEY_CCVersion = "CCVersion";
    public static final String MODULE_TICKETS = "tickets";
    public static final String MODULE_CC = "cc";
    public static final String MODULE_LP = "lp";

    /**
     * splash 文件夹
     */
    public static final String FILE_DIR_SPLASH = "splash";

    /**
     * 下载Apk的文件夹
     */
    public static final String FILE_DIR_DOWNLOAD_APK = "download_apk";

    /**
     * 是否首次启动
     */
    public final static String FIRST_LAUNCH = "first_launch";

    public static final String LAST_INTO_BG_TIME = "last_into_bg";
    /**
     * The cast makes the product a long: 600 × 1000 = 600000, ten minutes when read as
     * milliseconds.
     */
    public static final long BG_FG_DURATION = (long) 600 * 1000;


    /*
     * event
     * */
    public static final String EVENT_LAUNCHER_NAME = "app_launch";
    public static final String EVENT_ID_FIRST_LAUNCH = "management_app_first_launch";
    public static final String EVENT_ID_LAUNCH = "management_app_launch";
    public static final String EVENT_ID_BUSINESS_LAUNCH = "management_app_home_launch";

    public static final String LAUNCH_ID = "launch_id";

    public static final String EVENT_ENTER_FINGERPRINT = "enter_fingerprint";
    public static final String EVENT_END_FINGERPRINT = "end_fingerprint";

    public static final String VK_SIGN = "VK-SIGN";
    public static final String VK_FPS = "VK-FPS";
    public static final String VK_CFLAG = "VK-CFLAG";
    public static final String DEBUG_IP_INFO = "debug_ip_info";


    public static final String WXID = "<WECHAT_APP_ID>";

    public static final String DEFAULT_PREFIX = "file:///android_asset/";


    /**
     * FingerprintUtil only checks whether this key exists in the debug store; outside debug builds
     * its presence disables fingerprint support.
     */
    public static final String DEBUG_FP = "debug_fp";



    public static final String ACTION_OPEN_FINGERPRINT_AUTH = "cn.com.cyvonex.cc.fingerprint_auth";


    public static final String EVENT_NAME = "app_trigger";
    public static final String ELK_SERVICE_NAME = "management";
    public static final String TRIGGER_ID = "trigger_id";

    public static final String EVENT_PROP_LAUNCH_TIME = "launch_time";
    public static final String EVENT_PROP_BUSINESS = "business";

    public static final String EVENT_SIGNUP = "signup-success";



    public static final String PROJECT = "default";

    /**
     * Both tracking addresses append PROJECT as the project query value, giving project=default.
     */
    public static final String CONFIG_URL = "http://tracking.example:8007/api/vtrack/config?project="+ PROJECT;
    public static final String SA_SERVER_URL = "http://tracking.example:8006/sa?project=" + PROJECT;

    public static final String CUSTOM_PROP_USER_ID = "app_user_id";
    public static final String CUSTOM_PROP_USER_ROLE = "app_user_role";

    /**
     * Starts with the debug ID; the static block replaces it in release builds.
     */
    public static String BUGLY_ID ="<BUGLY_APP_ID_DEBUG>";

    static {
        // BuildConfig.DEBUG is fixed per build, so each build carries exactly one pair of CC and
        // LP file names.
        if (BuildConfig.DEBUG) {
            CC_LOCALFILE_CONFIG = "cc_localfile_qa";
            LP_LOCALFILE_CONFIG = "lp_localfile_qa";
        } else {
            CC_LOCALFILE_CONFIG = "cc_localfile";
            LP_LOCALFILE_CONFIG = "lp_localfile";
        }
        TICKETS_LOCALFILE_CONFIG = "tickets_localfile";
        if (!BuildConfig.DEBUG){
            BUGLY_ID = "<BUGLY_APP_ID_RELEASE>";
        }
    }
}
