package anet.channel.c;

import com.taobao.orange.OrangeConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Alibaba awcn's obfuscated anet.channel.c.a, the owner ConfigUpdateListener forwards
 * to: on an update it keeps the namespace's current Orange configs.
 */
class a {

    final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();

    void onConfigUpdate(String namespace) {
        Map<String, String> current = OrangeConfig.getInstance().getConfigs(namespace);
        if (current == null) {
            configs.remove(namespace);
        } else {
            configs.put(namespace, current);
        }
    }
}
