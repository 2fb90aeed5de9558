package cn.com.cyvonex.libs.hybooster;

import cn.com.cyvonex.libs.hybooster.apm.WebViewPerformance;

/**
 * Receives the load timings of a page when it has finished.
 */
public interface SpeedMonitor {

    void onEnd(WebViewPerformance performance);
}
