package com.cyvonex.libs.hyper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 桥模块注解: name 为页面调用时的模块名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
    /**
     * RUNTIME retention is needed because the annotation is read by reflection.
     */
    String name();

    boolean forWebView();

    boolean forWeex();
}
