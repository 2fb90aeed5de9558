/*
 * Keeps the Application passed to init in a static field; getApplication returns null until init
 * runs.
 */
package com.cyvonex.management.app;

import android.app.Application;

public class ApplicationHolder {
    private static Application sApplication;

    static void init(Application application){
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
