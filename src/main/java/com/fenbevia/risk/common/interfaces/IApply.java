/*
 * Six-step lifecycle for apply tasks; AbstractApply gives each step a logging default, with before
 * and after timing the work.
 */
package com.fenbevia.risk.common.interfaces;

public interface IApply {
    /**
     * 申请之前处理
     * 相关变量的创建等。
     */
    void initializer();
    void before();
    /**
     * 申请主体
     * 需要异常处理、退出处理.
     */
    void start();
    void stop();
    /**
     * 申请之后处理
     * 相关变量的销毁等。
     */
    void after();
    void finalizer();
}
