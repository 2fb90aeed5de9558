package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * Failures of DownloadService, each with the entry's fileUrl.
 */
public interface DownloadAndReleaseMonitor {

    void onDownloadError(String bsPath);

    void onBsPathError(String bsPath);

    void onMD5CheckError(String bsPath, String md5);

    void onUnZipFileError(String bsPath);

    void onRouterConfigFileNoExist(String bsPath);
}
