/*
 * Stand-in for Weex's com.taobao.weex.common.WXModule (no Weex runtime here): the base class of
 * the Hyper modules; they use none of its members.
 */
package com.taobao.weex.common;

public class WXModule {
}
