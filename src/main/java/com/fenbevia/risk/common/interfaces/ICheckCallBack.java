/*
 * Reports a check's success or failure, each with a Class argument.
 */
package com.fenbevia.risk.common.interfaces;

public interface ICheckCallBack {
    void onSuccess(Class<?> clazz);
    void onFailure(Class<?> clazz);
}
