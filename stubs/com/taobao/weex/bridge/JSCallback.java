/*
 * Stand-in for Weex's com.taobao.weex.bridge.JSCallback (no Weex runtime here): the answer
 * channel a module method gets as its last argument.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
