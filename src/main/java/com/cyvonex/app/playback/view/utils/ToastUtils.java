package com.cyvonex.app.playback.view.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /** A short toast in the middle of the screen. */
    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Centred with zero offsets. Newer Android versions ignore gravity on plain text toasts.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
