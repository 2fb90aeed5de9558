package com.taobao.orange;

import java.util.Map;

/**
 * Stand-in for Alibaba Orange's OConfigListener: told when a namespace's config changes; the
 * args map is the listener's own, mutable copy.
 */
public interface OConfigListener {

    void onConfigUpdate(String namespace, Map<String, String> args);
}
