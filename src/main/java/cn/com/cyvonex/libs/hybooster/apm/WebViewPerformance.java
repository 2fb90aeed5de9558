/*
 * Holds one page's WebView load timings, each -1 until set, with the page URL and two flags;
 * isValid accepts the record only when every timing is in range, and toString prints all fields.
 */
package cn.com.cyvonex.libs.hybooster.apm;

public class WebViewPerformance {
    public String url;
    public double pageLoadTime = -1;
    public double domInteractiveTime = -1;
    public double domContentLoadTime = -1;
    public double domCompleteTime = -1;
    public double pageDownloadTime = -1;
    public boolean byJs = false;
    public boolean localFlag;

    /**
     * Each timing must lie in (0, 100000]: an unset -1 or a 0 fails, 100000 passes, 100000.5
     * fails.
     */
    public boolean isValid() {
        int TIME_LIMIT = 100000;
        return pageLoadTime > 0 && pageLoadTime <= TIME_LIMIT
                && domInteractiveTime > 0 && domInteractiveTime <= TIME_LIMIT
                && domContentLoadTime > 0 && domContentLoadTime <= TIME_LIMIT
                && domCompleteTime > 0 && domCompleteTime <= TIME_LIMIT
                && pageDownloadTime > 0 && pageDownloadTime <= TIME_LIMIT;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, each followed by "\n\r".
        return "url:" + url + "\n\r" + "pageLoadTime:" + pageLoadTime + "\n\r" +
                "domInteractiveTime:" + domInteractiveTime + "\n\r" +
                "domContentLoadTime:" + domContentLoadTime + "\n\r" +
                "domCompleteTime:" + domCompleteTime + "\n\r" +
                "pageDownloadTime:" + pageDownloadTime + "\n\r" +
                "byJs:" + byJs+ "\n\r" +
                "localFlag:" + localFlag+ "\n\r";
    }
}
