/*
 * Holds the shared names and codes for the offline-package code. These are the JSON keys read from
 * the route config, the directory and file names under app storage, log tags, and numeric result
 * codes. Each code matches the package-private message whose name has the same suffix. In the code
 * shown, HyBooster reads DEFAULT_VERSION, FILE_SCHEME, HY_BOOSTER_DIR, HY_BOOSTER_OFFLINE_DIR and
 * TAG.
 */
package cn.com.cyvonex.libs.hybooster;

public final class Constants {

    public static final String JSON_KEY_BASE_URL = "base_url";

    /**
     * 离线包cdn下载前缀
     */
    public static final String JSON_KEY_CDN_URL = "cdn_base";

    /**
     * 模块名称 Webview中访问路由的xxx部分
     */
    public static final String JSON_KEY_PAGE_NAME = "page_name";

    /**
     * 离线包内部，包名
     */
    public static final String JSON_KEY_LOCAL_FOLDER_NAME = "local_folder_name";

    /**
     * cn.com.cyvonex.libs.hybooster assets中配置表Json文件名
     */
    public static final String CONFIG_FILE = "vkcustomrouter.json";

    /**
     * 路由表
     */
    public static final String JSON_KEY_ASSETS = "assets";

    /**
     * 模块路由表
     */
    public static final String JSON_KEY_PAGE = "page";

    /**
     * Keys naming the local and online parts of a route entry in the config JSON.
     */
    public static final String JSON_KEY_LOCAL = "local";
    public static final String JSON_KEY_ONLINE = "online";

    /**
     * getVersion returns this when no loaded router table has the requested module name.
     */
    public static final String DEFAULT_VERSION = "0";
    public static final String FILE_SCHEME = "file://";
    public static final String BACKUP_DIR = "hybooster_baskup";

    public static final String TAG = "hybooster";
    public static final String TAG_MONITOR = "hybooster_monitor";
    public static final String LOCALFILE_KEY = "hybooster_localfile";
    public static final String CHANNEL_ID = "hybooster";
    public static final String DEFAULT_HTML_NAME = "index.html";
    public static final String DOWNLOAD_DIR = "hyboster_download";
    /**
     * Root under the app's files directory; each module gets a subdirectory named after its table.
     */
    public static final String HY_BOOSTER_DIR = "hybooster";
    /**
     * Inside a module directory, this folder holds one subdirectory per package version;
     * clearOldVersion keeps only the current one.
     */
    public static final String HY_BOOSTER_OFFLINE_DIR = "hybooster_offline";
    public static final String HY_BOOSTER_BACKUP_NAME = "base.back";

    /**
     * Success is 0 and every failure is negative.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_DOWNLOAD_ERROR = -8001;
    public static final int ERROR_CODE_UNZIP_ERROR = -8002;
    public static final int ERROR_CODE_MD5CHECK_ERROR = -8003;
    public static final int ERROR_CODE_CONFIG_MISS_ERROR = -8004;
    public static final int ERROR_CODE_VERSION_LOW_ERROR = -8005;
    public static final int ERROR_CODE_PATCH_ERROR = -8006;
    public static final int ERROR_CODE_PARAMS_ERROR = -8007;

    /**
     * Package-private, so only classes in this package can turn a code into its message.
     */
    static final String ERROR_MESSAGE_SUCCESS = "OK";
    static final String ERROR_MESSAGE_DOWNLOAD_ERROR = "下载失败";
    static final String ERROR_MESSAGE_UNZIP_ERROR = "解压失败";
    static final String ERROR_MESSAGE_MD5CHECK_ERROR = "压缩包MD5值不符";
    static final String ERROR_MESSAGE_CONFIG_MISS_ERROR = "找不到路由表文件";
    static final String ERROR_MESSAGE_VERSION_LOW_ERROR = "包版本过低";
    static final String ERROR_MESSAGE_PATCH_ERROR = "增量包合成失败";
    static final String ERROR_MESSAGE_PARAMS_ERROR = "参数不合法";
}
