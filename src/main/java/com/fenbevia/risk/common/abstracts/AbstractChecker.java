package com.fenbevia.risk.common.abstracts;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenbevia.risk.common.Logger;

/**
 * Base for security checks; name is the checker's class name, which SecurityManager.getChecker
 * looks up.
 */
public abstract class AbstractChecker {
    public Context context;

    protected long startTime;
    protected long lastTime;

    public String name;

    public AbstractChecker(Context context) {
        this.context = context;
        // Uses the runtime class name, so each subclass is found under its own name.
        this.name = getClass().getName();
    }

    public void initializer() {
        Logger.info(String.format(">>> Thread:%s, %40s initializer() OK.", Thread.currentThread().getName(), name));
    }

    public void before() {
        startTime = System.currentTimeMillis();
    }

    public void after() {
        lastTime = System.currentTimeMillis();
        // Elapsed ms since before(). If before() was never called, startTime is 0 and the figure
        // is the whole current epoch time.
        Logger.err(String.format(">>> Thread:%s, take %dms on '%s'", Thread.currentThread().getName(), (lastTime - startTime), name));
    }

    public void finalizer() {
        Logger.info(String.format(">>> Thread:%s, %40s finalizer() OK.", Thread.currentThread().getName(), name));
    }

    /**
     * Subclasses may throw NameNotFoundException from package lookups.
     */
    public void start() throws PackageManager.NameNotFoundException {
        Logger.info(String.format(">>> Thread:%s, %40s start() OK.", Thread.currentThread().getName(), name));
    }

    public void stop() {
        Logger.info(String.format(">>> Thread:%s, %40s stop() OK.", Thread.currentThread().getName(), name));
    }
}
