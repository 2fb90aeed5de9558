package com.cyvonex.medusa.starter;

import android.app.Application;
import android.content.res.Configuration;

/**
 * A module's share of the application's lifecycle, called by the application that starts it.
 */
public interface ApplicationLifecycleCallbacks {
    void onCreate(Application application);

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    /**
     * level is passed on from the application's own onTrimMemory.
     */
    void onTrimMemory(int level);
}
