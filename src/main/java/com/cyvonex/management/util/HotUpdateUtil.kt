/*
 * Reads a JSON list of package configs from RookieConfig and uses only the first entry;
 * Utils.isCC() chooses between the CC and LP keys. showHotUpdateDialog turns that entry into an
 * update dialog, and startDownload hands it to DownloadService. Each public method reads and
 * parses the config again. Both do nothing when the config is absent, empty or an empty list.
 */
package com.cyvonex.management.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadService
import cn.com.cyvonex.libs.rookieconfig.RookieConfigHolder
import com.google.gson.reflect.TypeToken
import com.cyvonex.management.R
import com.cyvonex.management.app.AppGsonHolder
import com.cyvonex.management.app.ManagementApplication
import com.cyvonex.management.model.bean.HotUpdateInfo
import com.cyvonex.management.model.bean.LocalFileConfig

object HotUpdateUtil {

    /**
     * The confirm button starts no download; it dismisses the dialog, finishes all activities and
     * ends the process.
     */
    fun showHotUpdateDialog(context: Activity) {
        getConfig()?.run {
            val hotUpdateInfo = HotUpdateInfo(content,version,zipSize,forceUpdate)
            val contentView = context.layoutInflater.inflate(
                R.layout.dialog_hot_update,
                null
            )
            val dialog = AlertDialog.Builder(
                context, R.style.mydialog
            ).setView(contentView).create()

            // Outside touches never close the dialog; with forceUpdate, setCancelable(false) also
            // stops the back key from cancelling it.
            dialog.setCanceledOnTouchOutside(false)
            if (forceUpdate){
                dialog.setCancelable(false)
            }
            contentView.findViewById<TextView>(R.id.content)!!.run {
                text = hotUpdateInfo.content
                movementMethod = ScrollingMovementMethod.getInstance()
            }

            contentView.findViewById<TextView>(R.id.version_info)!!.run {
                text = "最新版本：".plus(hotUpdateInfo.version).plus("\n")
                    .plus("大小：").plus(
                        hotUpdateInfo.size
                    )
            }
            contentView.findViewById<TextView>(R.id.cancel)!!.apply {
                if (hotUpdateInfo.updateImmediately) { //如果为必须更新，隐藏取消按钮
                    visibility = View.GONE
                    contentView.findViewById<View>(R.id.split_line)!!.visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                }
                setOnClickListener {
                    dialog.dismiss()
                }
            }
            contentView.findViewById<TextView>(R.id.start)!!.run {
                setOnClickListener {
                    dialog.dismiss()
                    (context.application as ManagementApplication).killAllActivty()
                    System.exit(0)

                }
            }

            dialog.show()
        }

    }
    /** Downloads the offline package the config names; HyBooster keeps only a newer version. */
    fun startDownload(context: Context) {
        getConfig()?.run {
            // The download file name is the URL's last path segment, so a URL ending in
            // /pkg/v2.zip is saved as v2.zip.
            DownloadService.start(context, DownloadEntry(module, Uri.parse(fullZipUrl).lastPathSegment, fullZipUrl, version, false, md5))
        }
    }

    private fun getConfig(): LocalFileConfig? {
        var message:String?=""
        message = if (Utils.isCC()){
            RookieConfigHolder.getInstance().getCustomConfig(ManagementConstants.CC_LOCALFILE_CONFIG,null)
        }else{
            RookieConfigHolder.getInstance().getCustomConfig(ManagementConstants.LP_LOCALFILE_CONFIG,null)
        }

        // Returning null here makes both callers skip their work instead of parsing a missing
        // config.
        if (message.isNullOrEmpty()){
            return null
        }
        // The TypeToken keeps the List element type, which a plain class literal would lose to
        // erasure.
        val type = object : TypeToken<List<LocalFileConfig>>() {}.type

        val responseBeans =
            AppGsonHolder.getGson().fromJson<List<LocalFileConfig>>(message, type)
        // Only the first entry of the config list is used; an empty list names no package.
        return responseBeans.firstOrNull()

    }


}
