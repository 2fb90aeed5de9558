package cn.com.cyvonex.libs.hybooster;

/**
 * Told of every web request HyBoosterWebViewClient answers from a local file (hit) or leaves to
 * the network (miss).
 */
public interface HitMonitor {

    /**
     * localPath is the file the request was answered from; a miss has no file to report.
     */
    void onHit(String resKey, String localPath);

    void onMiss(String resKey);
}
