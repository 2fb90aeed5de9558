/*
 * Shared constants: the key under which a custom config string is delivered, the fallback channel
 * id used when none is configured, header keys, and service and business ids.
 */
package cn.com.cyvonex.libs.rookieconfig;

public class Constants {

    public static final String ORANGE_SERVICE_ID = "orange";

    static final String DEFAULT_CHANNEL_ID = "vk_Android_default_channel";

    /**
     * Converter stores the whole custom config string under this key when a listener is registered
     * without key-value mode.
     */
    public static final String CUSTOM_CONFIG_KEY = "rookie_custom_config_key";

    static final String REMOTE_CONFIG_CHANNEL_KEY = "orange";

    static final String REMOTE_CONFIG_CHANNEL_NAME = "com.taobao.orange.accssupport.OrangeAccsService";

    public static final String HTTP_SERVICE_ID = "laf_dev";

    public static final String LONG_CHAIN_HEADER_KEY = "long_chain";

    public static final String LONG_CHAIN_HEADER = "long_chain:true";

    /**
     * Negative, so it cannot collide with a real HTTP status code.
     */
    public static final int HTTP_CODE_DEGRADATION = -1;

    public static final String BUSINESS_ID_API_GATEWAY = "API_GATEWAY";

}
