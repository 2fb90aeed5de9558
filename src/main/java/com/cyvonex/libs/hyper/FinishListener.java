package com.cyvonex.libs.hyper;

public interface FinishListener {
    /**
     * The container stores this through setFinishListener, and it may be null.
     */
    void onFinish();
}
