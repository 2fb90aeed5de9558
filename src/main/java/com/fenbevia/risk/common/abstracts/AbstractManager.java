/*
 * Base for IManager implementations that logs each lifecycle call and times the span from before
 * to after. initializer has to run first, as it fills stackName for every later message, and after
 * without a prior before measures from a startTime of zero.
 */
package com.fenbevia.risk.common.abstracts;

import android.content.Context;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IManager;

public abstract class AbstractManager implements IManager {
    public Context context;

    protected Thread currentThread;

    protected long startTime;
    protected long lastTime;

    public String stackName;

    public AbstractManager(Context context) {
        this.context = context;
    }

    @Override
    public void initializer() {
        currentThread = Thread.currentThread();
        // Picks the class of the frame a fixed depth above this one, so calling through an extra
        // layer, such as an override's super call, changes the name.
        stackName = currentThread.getStackTrace()[3].getClassName();
        Logger.info(String.format(">>> Thread:%s, %40s initializer() OK.", Thread.currentThread().getName(), stackName));
    }

    @Override
    public void before() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void after() {
        lastTime = System.currentTimeMillis();
        // Example: startTime 5000 and lastTime 5040 log take 40ms, at error priority.
        Logger.err(String.format(">>> Thread:%s, take %dms on '%s'", Thread.currentThread().getName(), (lastTime - startTime), stackName));
    }

    @Override
    public void finalizer() {
        Logger.info(String.format(">>> Thread:%s, %40s finalizer() OK.", Thread.currentThread().getName(), stackName));
    }

    @Override
    public void start() {
        Logger.info(String.format(">>> Thread:%s, %40s start() OK.", Thread.currentThread().getName(), stackName));
    }

    @Override
    public void stop() {
        Logger.info(String.format(">>> Thread:%s, %40s stop() OK.", Thread.currentThread().getName(), stackName));
    }
}
