package com.cyvonex.libs.hyper;

public interface GoBackCallBack {
    void onCallGoBack(int deltaStep);
}
