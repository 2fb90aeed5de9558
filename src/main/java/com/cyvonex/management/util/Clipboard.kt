/*
 * Copies a string to the system clipboard as plain text and shows a long toast confirming the
 * copy.
 */
package com.cyvonex.management.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.cyvonex.management.app.ApplicationHolder
import com.cyvonex.management.app.ManagementApplication

object Clipboard {
    fun copy(value: String) {
        ApplicationHolder.getApplication().run {
            // Nothing is copied or shown unless the held application is a ManagementApplication
            // and the clipboard service resolves to a ClipboardManager.
            if (this is ManagementApplication) {
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE)
                if (cmb is ClipboardManager) {
                    val clip = ClipData.newPlainText("text", value)
                    cmb.setPrimaryClip(clip)
                    Toast.makeText(ApplicationHolder.getApplication(), "内容已复制到粘贴板", Toast.LENGTH_LONG).show()

                }
            }
        }
    }
}
