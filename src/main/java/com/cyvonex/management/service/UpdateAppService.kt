package com.cyvonex.management.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.support.v4.content.FileProvider
import com.cyvonex.management.base.ProgressResponseBody
import com.cyvonex.management.model.ServiceFactory
import com.cyvonex.management.util.Utils
import okhttp3.Request
import java.io.File

/**
 * Downloads the APK at DOWNLOAD_URL with the file client into the download folder, then opens
 * the installer.
 */
class UpdateAppService : Service() {

    companion object {
        val DOWNLOAD_URL = "download_url"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a URL there is nothing to download. START_NOT_STICKY keeps the system from
        // restarting the service with a null intent.
        val url = intent?.getStringExtra(DOWNLOAD_URL) ?: return START_NOT_STICKY
        // execute() blocks, so the download and install run off the main thread.
        Thread {
            try {
                val file = File(Utils.getDownloadApkDir(), Utils.generateDownloadApkFileName())
                download(url, file)
                install(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // stopSelf(startId) stops the service only if no newer start has come in since. A
            // download still running for a later start keeps the service alive.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    private fun download(url: String, file: File) {
        val response = ServiceFactory.getInstance().fileClient.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val body = it.body()
            // A failed HTTP status or a missing body ends the update before anything is written or
            // installed.
            if (!it.isSuccessful || body == null) throw IllegalStateException("download failed: " + it.code())
            val progress = ProgressResponseBody(body, object : ProgressResponseBody.ProgressListener {
                override fun update(bytesRead: Long, totalLength: Long, done: Boolean) {}
            })
            file.outputStream().use { out -> progress.byteStream().copyTo(out) }
        }
    }

    private fun install(file: File) {
        // The APK is shared through the app's FileProvider authority. getUriForFile throws unless
        // the download folder is among that provider's paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // NEW_TASK is required to start an activity from a service. The read grant lets the
        // installer open the content URI.
        startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
