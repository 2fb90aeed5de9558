/*
 * Lifecycle implemented by AbstractVerify, with the same six steps as IApply.
 */
package com.fenbevia.risk.common.interfaces;

public interface IVerify {
    void initializer();
    void before();
    void start();
    void stop();
    void after();
    void finalizer();
}
