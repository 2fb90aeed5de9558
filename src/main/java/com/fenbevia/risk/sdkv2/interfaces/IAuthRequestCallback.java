package com.fenbevia.risk.sdkv2.interfaces;

/**
 * 服务器请求相关回调
 */
public interface IAuthRequestCallback {

    //联网授权失败
    public void onAuthRemoteError(Throwable throwable);

    //授权失败
    public void onAuthError(Exception e);

    //本地授权成功
    public void onAuthLocalSuccess();
}
