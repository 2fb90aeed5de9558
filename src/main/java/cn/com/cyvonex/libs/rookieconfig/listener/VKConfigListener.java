package cn.com.cyvonex.libs.rookieconfig.listener;

import java.util.Map;

/**
 * 配置更新回调
 */
public interface VKConfigListener {

    void onConfigUpdate(String namespace, Map<String, String> configs);
}
