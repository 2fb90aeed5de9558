/*
 * Lifecycle implemented by AbstractManager, whose defaults log each step and time the span from
 * before to after.
 */
package com.fenbevia.risk.common.interfaces;

public interface IManager {
    /**
     * 采集之前处理
     * 相关变量的创建等。
     */
    void initializer();
    void before();
    /**
     * 采集主体
     * 需要异常处理、退出处理、同步。
     */
    void start();
    void stop();
    /**
     * 采集之后处理
     * 相关变量的销毁等。
     */
    void after();
    void finalizer();
}
