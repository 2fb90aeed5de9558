package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * Failures of ReleaseService, each with the asset path.
 */
public interface ReleaseInnerMonitor {

    void onReleaseAssetsError(String path);

    void onUnZipFileError(String bsPath);

    void onRouterConfigFileNoExist(String bsPath);
}
