package com.fenbevia.risk.sdkv2.listener;

import com.fenbevia.risk.common.Logger;

/**
 * UncaughtException处理类
 */
public class UncaughtExceptionListener implements Thread.UncaughtExceptionHandler {

    private static UncaughtExceptionListener uncaughtExceptionListener;
    /** 当前线程原有的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.currentThread().getUncaughtExceptionHandler();

    /**
     * 构造函数
     */
    private UncaughtExceptionListener() {

    }

    /**
     * 创建并返回新对象
     *
     * @return 对象
     */
    public static UncaughtExceptionListener INSTANCE() {

        // A new object is created on every call, replacing the stored one, so this is not a
        // singleton.
        return uncaughtExceptionListener = new UncaughtExceptionListener();
    }

    /**
     * 注册
     */
    public void register() {
        // Only the calling thread's handler is replaced; other threads are unaffected.
        Thread.currentThread().setUncaughtExceptionHandler(this);
    }

    /**
     * 注销
     */
    public void remove() {
        // If there was no earlier handler, the handler installed by register stays in place.
        if (defaultHandler != null) {
            Thread.currentThread().setUncaughtExceptionHandler(defaultHandler);
        }
    }

    /**
     * Uncaught错误事件
     *
     * @param thread 线程对象
     * @param ex     异常对象
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash goes into the log record (sent at the next start), then on to the handler
        // that was there before, so the app still ends as it would without this listener.
        Logger.printStackTrace(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            thread.getThreadGroup().uncaughtException(thread, ex);
        }
    }
}
