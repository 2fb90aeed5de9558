/*
 * A WebViewClient that serves web requests from local files mapped by HyBooster, fetches from a
 * CDN when a mapped file is missing, and reports hit and miss counts and page timing.
 * shouldOverrideUrlLoading rewrites navigations through Utils.convertToReal.
 * shouldInterceptRequest resolves each http(s) URL to a local entry through
 * HyBooster.convertToLocal and counts hits and misses. onPageStarted records the start time and a
 * normalized URL. onPageFinished matches against that URL to report timing, read from
 * window.performance on KitKat and later, and to report and reset the counters.
 */
package cn.com.cyvonex.libs.hybooster.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.MImeUtils;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.apm.WebViewPerformance;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;

public class HyBoosterWebViewClient extends WebViewClient {
    /**
     * Counters for intercepted requests served locally and not served. They accumulate across a
     * page load and are reset in onPageFinished only when shouldTrack passes.
     */
    private int hitCount;
    private int missCount;
    /**
     * Holds the start time in milliseconds and the start URL reduced to protocol, host and path,
     * dropping query, fragment and port. An empty mPageStartUrl marks the page as already timed.
     */
    private long mStart;
    private String mPageStartUrl;
    /**
     * Set true by a local hit, copied into performance reports, and cleared together with the
     * counters.
     */
    public boolean localFlag = false;

    /**
     * Each script subtracts two Navigation Timing marks, and evaluateJavascript returns the result
     * as a string of milliseconds.
     */
    private static final String GET_PAGE_LOAD_TIME = "javascript:window.performance.timing.loadEventStart-window.performance.timing.navigationStart";
    private static final String GET_DOM_INTERACTIVE_TIME = "javascript:window.performance.timing.domInteractive-window.performance.timing.domLoading";
    private static final String GET_DOM_CONTENT_LOAD_TIME = "javascript:window.performance.timing.domContentLoadedEventStart-window.performance.timing.domLoading";
    private static final String GET_DOM_COMPLETE_TIME = "javascript:window.performance.timing.domComplete-window.performance.timing.domLoading";
    private static final String GET_PAGE_DOWNLOAD_TIME = "javascript:window.performance.timing.responseEnd-window.performance.timing.navigationStart";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A disabled HyBoosterWebView gets default handling. Otherwise a convertible URL is loaded
        // in its rewritten form, and returning true stops the WebView from loading the original.
        if (view instanceof HyBoosterWebView && ((HyBoosterWebView) view).disableHyBooster()) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        String realUrl = Utils.convertToReal(url);
        if (!TextUtils.isEmpty(realUrl)) {
            view.loadUrl(realUrl);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (view instanceof HyBoosterWebView && ((HyBoosterWebView) view).disableHyBooster()) {
            return super.shouldInterceptRequest(view, url);
        }
        // Only http and https URLs are looked up; all other URLs go straight to the miss path.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            URL urlPath = null;

            String pageName = url;
            try {
                urlPath = new URL(url);
                pageName = urlPath.getProtocol() + "://" + urlPath.getHost() + urlPath.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String tempPageName = pageName;
            if (!Utils.isHtml(url)) {
                if (urlPath != null) {
                    pageName = HyBooster.convertToLocal(pageName);
                    if (!TextUtils.isEmpty(pageName) && Utils.isHtml(pageName)) {

                        pageName = pageName.replaceAll("file://", "");

                        pageName = tempPageName + "/" + pageName;

                    } else {
                        pageName = tempPageName;
                    }
                }
            }


            // The full URL is tried first and the derived page name second, so an exact entry wins
            // over the folder-based one.
            String local = HyBooster.convertToLocal(url);

            if (TextUtils.isEmpty(local)) {

                local = HyBooster.convertToLocal(pageName);

            }

            if (!TextUtils.isEmpty(local) && local.startsWith("file://")) {

                String online = "";
                // Asset entries hold "local,cdnUrl". The second comma-separated part is kept as
                // the CDN address.
                if (local.contains(",")) {
                    online = local.split(",")[1];
                    local = local.split(",")[0];
                    if (!local.startsWith("file://")) {
                        local += "file://";
                    }
                }

                URL localUrl = null;
                try {
                    localUrl = new URL(local);
                    File file = new File(localUrl.getPath());
                    String mimeType = MImeUtils.guessMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "*/*";
                    }
                    // An existing file counts as a hit: the monitor is told, the counter rises,
                    // and the file stream goes to the WebView with UTF-8 declared for every type.
                    // If opening fails, control falls through to the miss path.
                    if (file.exists()) {
                        try {
                            if (HyBooster.INSTANCE.getHitMonitor() != null) {
                                HyBooster.INSTANCE.getHitMonitor().onHit(url, file.getAbsolutePath());
                            }
                            hitCount++;
                            localFlag = true;


                            // 返回response
                            return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("hybooster", file.getAbsolutePath() + ";" + e.getMessage());
                        }
                    } else {
                        // When the file is missing and a CDN URL exists, it is fetched
                        // synchronously with the shared OkHttp client on the thread that called
                        // shouldInterceptRequest. The body stream is returned without counting a
                        // hit or a miss.
                        if (!TextUtils.isEmpty(online)) {
                            try {
                                //创建Request
                                Request request = new Request.Builder().url(online).build();
                                //创建Call
                                Call call = HyBooster.INSTANCE.getOkHttpClient().newCall(request);
                                //请求执行
                                okhttp3.Response response = call.execute();

                                InputStream inputStream = response.body().byteStream();
                                return new WebResourceResponse(mimeType, "utf-8", inputStream);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }


        // Every later path that returns no response ends here. The miss is reported and counted,
        // and the WebView loads the request itself.
        if (HyBooster.INSTANCE.getHitMonitor() != null) {
            HyBooster.INSTANCE.getHitMonitor().onMiss(url);
        }

        missCount++;
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start URL is normalized the same way as pageUrl in onPageFinished, so the two
        // compare equal even when the query strings differ.
        mStart = System.currentTimeMillis();
        mPageStartUrl = url;
        try {
            URL urlPath = new URL(url);
            mPageStartUrl = urlPath.getProtocol() + "://" + urlPath.getHost() + urlPath.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        String pageUrl = url;
        try {
            URL newUrl = new URL(url);
            pageUrl = newUrl.getProtocol() + "://" + newUrl.getHost() + newUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // On KitKat and later, timing comes from the page's own performance marks. Earlier
        // versions report the wall-clock time since onPageStarted, once for each matched page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript("console.log(\"aa\")", null);

            // The timing scripts run asynchronously and clear mPageStartUrl only in their
            // callback, so the check below still sees the start URL. On older versions the branch
            // above has already cleared it when a speed monitor is set, which skips the count
            // report.
            evaluateJSGetPerformance(view, url);
        } else {
            if (HyBooster.INSTANCE.getSpeedMonitor() != null) {
                if (!TextUtils.isEmpty(mPageStartUrl) && mPageStartUrl.equals(pageUrl)) {
                    WebViewPerformance performance = new WebViewPerformance();
                    performance.url = url;
                    performance.pageLoadTime = System.currentTimeMillis() - mStart;
                    performance.localFlag = localFlag;
                    HyBooster.INSTANCE.getSpeedMonitor().onEnd(performance);
                    mPageStartUrl = "";
                }
            }
        }
        // Counters are reported and reset only for the page that was started and only when
        // shouldTrack passes. Otherwise they keep growing into the next load.
        if (!TextUtils.isEmpty(mPageStartUrl) && mPageStartUrl.equals(pageUrl) && shouldTrack(view, pageUrl)) {
            HyBooster.INSTANCE.getTrackListener().onResourceCountTrack(url, hitCount, missCount);
            //清零
            missCount = 0;
            hitCount = 0;
            localFlag = false;
        }

        super.onPageFinished(view, url);
    }

    private void evaluateJSGetPerformance(final WebView view, final String url) {

        // Nothing is measured once mPageStartUrl is empty, which keeps a page from being timed
        // twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !TextUtils.isEmpty(mPageStartUrl)) {
            final WebViewPerformance performance = new WebViewPerformance();
            performance.url = url;
            performance.localFlag = localFlag;
            performance.byJs = true;
            view.evaluateJavascript("javascript:window.performance.timing.loadEventEnd", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    if (toDouble(value) != 0) {

                        // The five scripts answer independently, and each answer calls track with
                        // the same shared object. The monitor may therefore receive it several
                        // times as fields fill in, each time subject to isValid.
                        view.evaluateJavascript(GET_PAGE_LOAD_TIME, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                                performance.pageLoadTime = toDouble(value);
                                track(performance);
                            }
                        });


                        view.evaluateJavascript(GET_DOM_INTERACTIVE_TIME, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                performance.domInteractiveTime = toDouble(value);
                                track(performance);
                            }
                        });
                        view.evaluateJavascript(GET_DOM_CONTENT_LOAD_TIME, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                performance.domContentLoadTime = toDouble(value);
                                track(performance);
                            }
                        });
                        view.evaluateJavascript(GET_DOM_COMPLETE_TIME, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                performance.domCompleteTime = toDouble(value);
                                track(performance);
                            }
                        });
                        view.evaluateJavascript(GET_PAGE_DOWNLOAD_TIME, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                performance.pageDownloadTime = toDouble(value);
                                track(performance);
                            }
                        });
                        // This is cleared right after the scripts are queued, before they answer,
                        // so a later onPageFinished for the same page does not time it again.
                        mPageStartUrl = "";
                    }
                }
            });
        }


    }


    /**
     * The number a timing script gave, or 0 when it gave none (e.g. "null" after the page was left).
     */
    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Forwards only when WebViewPerformance.isValid accepts the object and a speed monitor is set.
     */
    private void track(WebViewPerformance performance) {
        if (performance.isValid() && HyBooster.INSTANCE.getSpeedMonitor() != null) {
            HyBooster.INSTANCE.getSpeedMonitor().onEnd(performance);
        }
    }

    /**
     * True only for a HyBoosterWebView with the booster on that served at least one local file
     * during the page.
     */
    private boolean shouldTrack(WebView view, String pageUrl) {
        if (view instanceof HyBoosterWebView) {
            HyBoosterWebView booster = (HyBoosterWebView) view;
            if (!booster.disableHyBooster() && localFlag) {
                return true;
            }
        }
        return false;
    }

}
