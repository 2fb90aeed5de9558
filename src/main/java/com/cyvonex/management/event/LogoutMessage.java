package com.cyvonex.management.event;

import android.app.Activity;

/** Posted when the user leaves for the login screen. */
public class LogoutMessage {
    /**
     * The activity passed when posting; nothing here checks it for null.
     */
    public final Activity activity;

    public LogoutMessage(Activity activity) {
        this.activity = activity;
    }
}
