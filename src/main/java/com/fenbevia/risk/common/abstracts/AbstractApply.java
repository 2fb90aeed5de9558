/*
 * Base for IApply steps: each lifecycle call logs, and before and after time the work between
 * them. initializer must run first because it sets the name in every later log line, and before
 * must precede after or the time counts from zero.
 */
package com.fenbevia.risk.common.abstracts;

import android.content.Context;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IApply;

public abstract class AbstractApply implements IApply {
    public Context context;

    protected Thread currentThread;

    protected long startTime;
    protected long lastTime;

    public String name;

    public AbstractApply(Context context) {
        this.context = context;
    }

    @Override
    public void initializer() {
        currentThread = Thread.currentThread();
        // Class of the frame a fixed depth up the stack; an added call layer, such as a super call
        // from an override, changes which class is named.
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
        // Example: before at 1000 ms and after at 1250 ms logs take 250ms, at error priority.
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
