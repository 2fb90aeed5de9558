/*
 * Fallback monitor that only logs each download or release failure with its package path, and for
 * MD5 errors also the digest computed from the local file; nothing is retried or cleaned up here.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

/**
 * DEFAULT DOWNLOAD EVENT LISTENER
 */
public final class DefaultDownloadAndReleaseMonitor implements DownloadAndReleaseMonitor{
    @Override
    public void onDownloadError(String bsPath) {
        Log.d("hybooster_monitor", "onDownloadError: path=" + bsPath);
    }

    @Override
    public void onBsPathError(String bsPath) {
        Log.d("hybooster_monitor", "onBsPathError: path=" + bsPath);
    }

    @Override
    public void onMD5CheckError(String bsPath, String md5) {
        Log.d("hybooster_monitor", "onMD5CheckError: path=" + bsPath + ";localMD5=" + md5);

    }

    @Override
    public void onUnZipFileError(String bsPath) {
        Log.d("hybooster_monitor", "onUnZipFileError: path=" + bsPath);
    }

    @Override
    public void onRouterConfigFileNoExist(String bsPath) {
        Log.d("hybooster_monitor", "onRouterConfigFileNoExist: path=" + bsPath);
    }
}
