package com.cyvonex.management.ui.setting;

/**
 * 指纹验证回调
 */
public interface AuthenticationListener {

    //确认指纹按钮
    void onWaitingPress();


    //已确认指纹
    void onAuthFingerprint();


    //指纹校验成功
    void onAuthenticationSucceeded();


    //验证失败
    void onAuthenticationFailed();
}
