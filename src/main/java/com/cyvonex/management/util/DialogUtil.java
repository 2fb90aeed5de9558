/*
 * Shows a non-cancelable alert dialog whose buttons are described by string maps from the web
 * bridge, using the keys text, id, router and dismiss. Each click first runs handlerClick, which
 * may send the id back to the activity's web view and may start the update service. The button's
 * dismiss value then decides whether the dialog closes or stays on screen.
 */
package com.cyvonex.management.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.service.UpdateAppService;

import java.util.List;
import java.util.Map;

/**
 * 确定支持的弹窗样式类型，与前端对齐
 */
public class DialogUtil {

    /**
     * Time of the last event sent to the web view, shared by all dialogs; starting at -1 lets the
     * first click always pass the 500 ms check.
     */
    private static long mLastClickTime = -1;

    /**
     * Expects one or two buttons: index 0 becomes the negative button and index 1 the positive
     * one; an empty list fails at buttons.get(0).
     */
    public static void showDialogByBridge(final Context context, String title, String content, final List<Map<String, String>> buttons) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .create();

        // This listener only takes effect where no click listener replaces it after show(), as
        // with a single-button dialog; the dialog then closes on its own, so a dismiss of "false"
        // builds and shows an identical dialog to keep it visible.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttons.get(0).get("text"), (dia, which) -> {
            handlerClick(context, buttons, 0);
            String dis = buttons.get(0).get("dismiss");
            if ("false".equalsIgnoreCase(dis)) {
                showDialogByBridge(context, title, content, buttons);
            }
        });
        if (buttons.size() == 2) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons.get(1).get("text"), (dia, which) -> {
                handlerClick(context, buttons, 1);
                String dis = buttons.get(1).get("dismiss");
                if ("false".equalsIgnoreCase(dis)) {
                    showDialogByBridge(context, title, content, buttons);
                }
            });
        }

        // Together with setCancelable(false), back presses and outside touches cannot close the
        // dialog, so only a button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // A listener set on a shown button replaces the dialog's default handler, which closes it
        // on every click, so closing is left to doDismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            handlerClick(context, buttons, 1);
            doDismiss(buttons, dialog, 1);

        });

        if (buttons.size() == 2) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                handlerClick(context, buttons, 0);
                doDismiss(buttons, dialog, 0);
            });
        }
    }

    private static void doDismiss(List<Map<String, String>> buttons, AlertDialog dialog, int index) {
        String dismiss = buttons.get(index).get("dismiss");
        if (!TextUtils.isEmpty(dismiss)) {
            // Boolean.valueOf is true only for "true" in any letter case, so a missing, empty or
            // other value leaves the dialog open.
            if (Boolean.valueOf(dismiss)) {
                dialog.dismiss();
            }
        }
    }

    /**
     * An id is passed to the web view first; a non-empty router then starts UpdateAppService with
     * a fixed download address, while an empty router ends the click here.
     */
    private static void handlerClick(Context context, List<Map<String, String>> buttons, int i) {
        if (buttons.get(i).containsKey("id")) {
            dispatchEvent(context, buttons.get(i).get("id"));
        }
        String router = buttons.get(i).get("router");
        if (TextUtils.isEmpty(router)) {
            return;
        }
        Intent intent = new Intent(context, UpdateAppService.class);
        intent.putExtra(UpdateAppService.Companion.getDOWNLOAD_URL(),
                "https://www.pgyer.com/apiv2/app/install?appKey=<PGYER_APP_KEY>&_api_key=<PGYER_API_KEY>");
        context.startService(intent);
    }

    private static void dispatchEvent(Context context, String indication) {
        if (context instanceof BaseActivity && ((BaseActivity) context).getWebView() != null) {
            // Drops events within 500 ms of the last one sent; for clicks at 1000 and 1300 ms only
            // the first goes through, and the time is stored before loading.
            if (System.currentTimeMillis() - mLastClickTime > 500) {
                mLastClickTime = System.currentTimeMillis();
                ((BaseActivity) context).getWebView().load(com.cyvonex.libs.hyper.webview.Utils.buildFullUrl(Utils.buildJSON(indication)));
            }
        }
    }
}
