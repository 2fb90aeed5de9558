package cn.com.cyvonex.libs.hybooster.filemanager;

/**
 * Reports of HyBooster: local hits and misses of a page, and the outcome of each download
 * (code 0 or an ERROR_CODE_* of Constants).
 */
public interface TrackListener {

    void onResourceCountTrack(String module, int successCount, int failCount);

    /**
     * Utils.getZipFlag yields the fileFlag values "patch" and "full".
     */
    void onDownloadTrack(DownloadEntry entry, int code, String errorInfo, long consume, String fileFlag);
}
