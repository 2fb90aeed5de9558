package com.fenbevia.risk.common.abstracts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.ICollector;

/**
 * Base for collectors: a receiver (collectors register themselves for broadcasts) with the same
 * lifecycle logging as AbstractApply, under the collector's own class name.
 */
public abstract class AbstractCollector extends BroadcastReceiver implements ICollector {
    public Context context;

    protected long startTime;
    protected long lastTime;

    public String name;

    public AbstractCollector(Context context) {
        this.context = context;
        this.name = getClass().getName();
    }

    @Override
    public void initializer() {
        Logger.info(String.format(">>> Thread:%s, %40s initializer() OK.", Thread.currentThread().getName(), name));
    }

    @Override
    public void before() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void after() {
        lastTime = System.currentTimeMillis();
        // Elapsed ms since before(). If before() was never called, startTime is 0 and the figure
        // is meaningless.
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

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
