/*
 * Adapts the platform dialog callbacks to one object. Subclasses implement the three abstract
 * handlers, and each getter wraps one of them in a new DialogInterface listener. That listener
 * passes the dialog and button index through unchanged.
 */
package com.cyvonex.app.playback.utils.dialog;

import android.content.DialogInterface;

public abstract class DialogListener {

    public abstract void onPositiveClick(DialogInterface dialog, int which);

    public abstract void onNegativeClick(DialogInterface dialog, int which);

    public abstract void onDialogDismiss(DialogInterface dialog);


    /**
     * Each call creates a new listener object, but all of them route to this same instance's
     * onPositiveClick.
     */
    public DialogInterface.OnClickListener getPositiveListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveClick(dialog,which);
            }
        };
    }

    public DialogInterface.OnClickListener getNegativeListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeClick(dialog,which);
            }
        };
    }

    /**
     * Lets the same subclass handle dismissal through onDialogDismiss, whichever way the dialog
     * was closed.
     */
    public DialogInterface.OnDismissListener getDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss(dialog);
            }
        };
    }

}
