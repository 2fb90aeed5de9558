package cn.com.cyvonex.libs.hybooster.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebResourceResponse;

import cn.com.cyvonex.libs.hybooster.HitMonitor;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Packages;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry;
import cn.com.cyvonex.libs.hybooster.filemanager.TrackListener;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyBoosterWebViewClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer cdn = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private Process process;

    @Before
    public void setUp() throws Exception {
        process = Packages.mainProcess();
        cdn.start();
        HyBooster.init(app, null, null);
        // The monitor and the track listener write to one list, so the final assertion checks both
        // what was reported and in what order.
        HyBooster.INSTANCE.setHitMonitor(new HitMonitor() {
            @Override
            public void onHit(String resKey, String localPath) {
                events.add("hit " + resKey + " " + localPath);
            }

            @Override
            public void onMiss(String resKey) {
                events.add("miss " + resKey);
            }
        });
        HyBooster.INSTANCE.setTrackListener(new TrackListener() {
            @Override
            public void onResourceCountTrack(String module, int successCount, int failCount) {
                events.add("count " + module + " " + successCount + " " + failCount);
            }

            @Override
            public void onDownloadTrack(DownloadEntry entry, int code, String errorInfo, long consume, String fileFlag) {
            }
        });
        // The installed package points its CDN at the mock server's /cdn path, so a file not in
        // the package is fetched from there.
        Packages.install(app, "m", "1.0.0", cdn.url("/cdn").toString());
    }

    @After
    public void tearDown() throws Exception {
        cdn.shutdown();
        process.destroy();
    }

    private static String text(WebResourceResponse response) throws Exception {
        // The stream is closed after reading.
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesInstalledFilesCountsAndFallsBackToCdn() throws Exception {
        cdn.enqueue(new MockResponse().setBody("body{}"));
        File dir = Packages.offlineDir(app, "m", "1.0.0");
        HyBoosterWebView view = new HyBoosterWebView(app);
        HyBoosterWebViewClient client = new HyBoosterWebViewClient();

        view.loadUrl(Packages.BASE + "/home?tab=1");
        // loadUrl rewrites an installed page to its file URL and keeps the query, so "/home?tab=1"
        // becomes ".../pages/home.html?tab=1".
        assertEquals("file://" + dir + "/pages/home.html?tab=1", shadowOf(view).getLastLoadedUrl());

        client.onPageStarted(view, Packages.PAGE, null);
        WebResourceResponse page = client.shouldInterceptRequest(view, Packages.PAGE);
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html>home 1.0.0</html>", text(page));
        // The "?v=2" query does not stop the match with js/app.js, and the hit event keeps the
        // full requested URL.
        WebResourceResponse script = client.shouldInterceptRequest(view, Packages.SCRIPT + "?v=2");
        assertEquals("application/javascript", script.getMimeType());
        assertEquals("var version = '1.0.0';", text(script));
        // The stylesheet is served from the CDN copy at /cdn/css/site.css and raises no hit event.
        WebResourceResponse style = client.shouldInterceptRequest(view, Packages.STYLE);
        assertEquals("text/css", style.getMimeType());
        assertEquals("body{}", text(style));
        assertEquals("/cdn/css/site.css", cdn.takeRequest().getPath());
        // A URL outside the package yields null, so the WebView loads it itself, and it is
        // reported as a miss.
        assertNull(client.shouldInterceptRequest(view, "http://h5.example/other/logo.png"));
        client.onPageFinished(view, Packages.PAGE);
        // a later page with nothing installed is not counted as served locally
        client.onPageStarted(view, "http://h5.example/other/page.html", null);
        client.shouldInterceptRequest(view, "http://h5.example/other/page.html");
        client.onPageFinished(view, "http://h5.example/other/page.html");

        // The count line is reported at onPageFinished as 2 served locally and 1 not. The later
        // page produces only its miss and no count line.
        assertEquals(List.of(
                "hit " + Packages.PAGE + " " + dir + "/pages/home.html",
                "hit " + Packages.SCRIPT + "?v=2 " + dir + "/js/app.js",
                "miss http://h5.example/other/logo.png",
                "count " + Packages.PAGE + " 2 1",
                "miss http://h5.example/other/page.html"), events);
    }

    @Test
    public void pageLeftBeforeItsTimingsAreReadIsNotMeasured() {
        HyBoosterWebView view = new HyBoosterWebView(app);
        HyBoosterWebViewClient client = new HyBoosterWebViewClient();
        client.onPageStarted(view, Packages.PAGE, null);
        client.onPageFinished(view, Packages.PAGE);
        // Answering the timing read with "null" stands for a page left early. The last evaluated
        // script must still be the loadEventEnd read, so nothing further is run.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("javascript:window.performance.timing.loadEventEnd", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void inflatedViewKeepsFileScriptsFromOtherFiles() {
        HyBoosterWebView view = new HyBoosterWebView(app);
        // onFinishInflate is called directly, as inflation would. Afterwards file pages must not
        // reach other files.
        view.onFinishInflate();
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
