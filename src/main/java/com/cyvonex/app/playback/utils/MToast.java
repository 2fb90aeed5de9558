package com.cyvonex.app.playback.utils;

import android.content.Context;
import android.widget.Toast;

public class MToast {
    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
