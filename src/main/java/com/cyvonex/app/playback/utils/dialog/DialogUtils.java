package com.cyvonex.app.playback.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Cancelable alert dialogs. A button's listener runs before the dialog's dismiss listener.
 */
public class DialogUtils {

    public static AlertDialog createAndShowChooseDialog(Activity activity, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).create();
        // Dismiss fires after a button press, on back-key cancel and on dismiss() calls. Cleanup
        // placed here therefore runs for every way the dialog closes.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    public static AlertDialog createAndShowPromptDialog(Activity activity, String title, String message,
            String button, DialogInterface.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }
}
