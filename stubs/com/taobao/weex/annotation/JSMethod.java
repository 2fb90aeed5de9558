/*
 * Stand-in for Weex's com.taobao.weex.annotation.JSMethod (no Weex runtime here): marks a module
 * method that pages may call. Read at run time by HyperWebView's method matcher.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
}
