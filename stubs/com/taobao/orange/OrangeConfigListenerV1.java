package com.taobao.orange;

/**
 * Stand-in for Alibaba Orange's OrangeConfigListenerV1: told when a namespace's config changes,
 * and whether it came from the cache.
 */
public interface OrangeConfigListenerV1 {

    void onConfigUpdate(String namespace, boolean fromCache);
}
