package com.cyvonex.libs.hyper;

public interface LoadingListener {
    void onStart();

    void onStop();
}
