package anet.channel.c;

import com.taobao.orange.OrangeConfigListenerV1;

/**
 * Forwards config updates to its owner; the fromCache flag is dropped, so cached and fresh updates
 * look the same.
 */
class ConfigUpdateListener implements OrangeConfigListenerV1 {
    final a owner;

    ConfigUpdateListener(a owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigUpdate(String namespace, boolean fromCache) {
        this.owner.onConfigUpdate(namespace);
    }
}
