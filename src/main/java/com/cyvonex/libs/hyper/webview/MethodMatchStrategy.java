package com.cyvonex.libs.hyper.webview;

import com.cyvonex.libs.hyper.HyperModule;

import java.lang.reflect.Method;

/**
 * Checks a bridge module's methods at registration and finds one by name per call.
 */
public interface MethodMatchStrategy {
    /** 注册时检查, 同名的桥方法(重载)不允许 */
    void detectOverload(Class<? extends HyperModule> moduleClass);

    /** 找到页面调用的桥方法, 没有时返回 null */
    Method match(Class<? extends HyperModule> moduleClass, String methodName);
}
