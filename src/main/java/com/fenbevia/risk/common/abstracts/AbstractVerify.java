/*
 * Base for IVerify checks that logs each lifecycle call and times the work between before and
 * after. Calling initializer first sets the name shown in all later messages, and before must come
 * ahead of after or the elapsed time starts from zero.
 */
package com.fenbevia.risk.common.abstracts;

import android.content.Context;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IVerify;

public abstract class AbstractVerify implements IVerify {
    public Context context;

    protected Thread currentThread;

    protected long startTime;
    protected long lastTime;

    public String name;

    public AbstractVerify(Context context) {
        this.context = context;
    }

    @Override
    public void initializer() {
        currentThread = Thread.currentThread();
        // Reads the class of a frame a fixed depth up the stack; wrapping this call in another
        // layer shifts which class gets recorded.
        name = currentThread.getStackTrace()[3].getClassName();
        Logger.info(String.format(">>> Thread:%s, %40s initializer() OK.", Thread.currentThread().getName(), name));
    }

    @Override
    public void before() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void after() {
        lastTime = System.currentTimeMillis();
        // Example: before at 200 ms and after at 230 ms logs take 30ms, at error priority.
        Logger.err(String.format(">>> Thread:%s, take %dms on '%s'", Thread.currentThread().getName(), (lastTime - startTime), name));
    }

    @Override
    public void finalizer() {
        Logger.info(String.format(">>> Thread:%s, %40s finalizer() OK.", Thread.currentThread().getName(), name));
    }

    @Override
    public void start() {
        Logger.info(String.format(">>> Thread:%s, %40s start() OK.", Thread.currentThread().getName(), name));
    }

    @Override
    public void stop() {
        Logger.info(String.format(">>> Thread:%s, %40s stop() OK.", Thread.currentThread().getName(), name));
    }
}
