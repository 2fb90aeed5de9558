/*
 * Fallback monitor that only logs release failures; a missing router config is logged at error
 * level under "hybooster", the others at debug level.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.util.Log;

/**
 * DEFAULT RELEASE EVENT LISTENER
 */
public final class DefaultReleaseInnerMonitor implements ReleaseInnerMonitor {
    @Override
    public void onReleaseAssetsError(String path) {
        Log.d("hybooster_monitor", "releaseAssetsError: path=" + path);
    }

    @Override
    public void onUnZipFileError(String bsPath) {
        Log.d("hybooster_monitor", "onUnZipFileError: path=" + bsPath);
    }

    @Override
    public void onRouterConfigFileNoExist(String bsPath) {
        Log.e("hybooster", "onRouterConfigFileNoExist: path=" + bsPath);
    }

}
