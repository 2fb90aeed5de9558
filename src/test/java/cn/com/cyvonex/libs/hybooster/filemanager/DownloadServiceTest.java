package cn.com.cyvonex.libs.hybooster.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Packages;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;

import io.sigpipe.jbsdiff.Diff;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Holds up to 10 tracks. Each download polls its own track before the next starts, so the
     * queue never fills.
     */
    private final BlockingQueue<Object[]> tracks = new ArrayBlockingQueue<>(10);
    private final MockWebServer server = new MockWebServer();
    private Process process;

    @Before
    public void setUp() throws Exception {
        process = Packages.mainProcess();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] body = served.get(request.getPath());
                // A name mapped to null, or not served at all, gets 404.
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        HyBooster.init(app, null, null);
        HyBooster.INSTANCE.setTrackListener(new TrackListener() {
            @Override
            public void onResourceCountTrack(String module, int successCount, int failCount) {
            }

            @Override
            public void onDownloadTrack(DownloadEntry entry, int code, String errorInfo, long consume, String fileFlag) {
                // Recorded as {code, errorInfo, fileFlag}, the shape the tests compare against.
                tracks.add(new Object[]{code, errorInfo, fileFlag});
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        process.destroy();
    }

    /** Serves the bytes, starts the download as the app would and waits for its track. */
    private Object[] download(String version, String name, byte[] body, boolean patch, String md5) throws Exception {
        served.put("/" + name, body);
        DownloadService.start(app, new DownloadEntry("m", name, server.url("/" + name).toString(), version, patch, md5));
        // start() only records the intent under Robolectric, so the service is created and given
        // the command here.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Returns null if no track arrives within 20 seconds.
        return tracks.poll(20, TimeUnit.SECONDS);
    }

    private static String md5(byte[] bytes) throws Exception {
        // Written to a temp file because Utils.getFileMD5 takes a File.
        File file = File.createTempFile("pkg", ".zip");
        Files.write(file.toPath(), bytes);
        return Utils.getFileMD5(file);
    }

    private File backup() {
        return new File(app.getFilesDir(), "hybooster/m/hybooster_baskup/base.back");
    }

    @Test
    public void fullDownloadInstallsPackage() throws Exception {
        byte[] zip = Packages.zip(Packages.files("1.0.0", "http://cdn.example"));
        HyBooster.INSTANCE.setEnableMD5Check(true);

        Object[] track = download("1.0.0", "m-1.0.0.zip", zip, false, md5(zip));

        assertArrayEquals(new Object[]{0, "OK", "full"}, track);
        File page = new File(Packages.offlineDir(app, "m", "1.0.0"), "pages/home.html");
        assertEquals("<html>home 1.0.0</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("m"));
        assertEquals("file://" + page, HyBooster.convertToLocal(Packages.PAGE));
        // The downloaded zip is kept byte for byte as the base that later patches apply to.
        assertArrayEquals(zip, Files.readAllBytes(backup().toPath()));
        List<RouterTable> saved = Packages.savedTables();
        assertEquals("1.0.0", saved.get(0).version);
        assertEquals("file://" + page, "file://" + saved.get(0).matcher(Packages.PAGE));
    }

    @Test
    public void patchDownloadBuildsNewPackageFromBackup() throws Exception {
        byte[] v1 = Packages.zip(Packages.files("1.0.0", "http://cdn.example"));
        byte[] v2 = Packages.zip(Packages.files("1.0.1", "http://cdn.example"));
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // bsdiff patch that turns v1 into v2.
        Diff.diff(v1, v2, patch);
        assertEquals(0, download("1.0.0", "m.zip", v1, false, "-")[0]);

        // The md5 passed is that of the rebuilt package v2, not of the patch bytes.
        Object[] track = download("1.0.1", "m.patch", patch.toByteArray(), true, md5(v2));

        assertArrayEquals(new Object[]{0, "OK", "patch"}, track);
        assertEquals("1.0.1", HyBooster.INSTANCE.getVersion("m"));
        assertEquals("file://" + new File(Packages.offlineDir(app, "m", "1.0.1"), "pages/home.html"),
                HyBooster.convertToLocal(Packages.PAGE));
        // After a patch, the backup becomes the rebuilt v2, ready for the next patch.
        assertArrayEquals(v2, Files.readAllBytes(backup().toPath()));
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        byte[] zip = Packages.zip(Packages.files("1.0.0", "http://cdn.example"));
        HyBooster.INSTANCE.setEnableMD5Check(true);
        // The declared md5 does not match, and the check is on.
        assertEquals(-8003, download("1.0.0", "a.zip", zip, false, "0123")[0]);
        HyBooster.INSTANCE.setEnableMD5Check(false);
        // The body is not a zip archive.
        assertEquals(-8002, download("1.0.0", "b.zip", "not a zip".getBytes(), false, "-")[0]);
        // a package the server does not have (404)
        assertEquals(-8001, download("1.0.0", "g.zip", null, false, "-")[0]);

        // an entry reaching out of the version folder stops the unzip
        Map<String, String> slip = Packages.files("1.0.0", "http://cdn.example");
        // Path with ".." segments, reaching two levels above the version folder.
        slip.put("../../escaped.txt", "x");
        assertEquals(-8002, download("1.0.0", "c.zip", Packages.zip(slip), false, "-")[0]);
        assertFalse(new File(app.getFilesDir(), "hybooster/m/escaped.txt").exists());

        Map<String, String> noRouter = Packages.files("1.0.0", "http://cdn.example");
        noRouter.remove("vkcustomrouter.json");
        // The package has no router file.
        assertEquals(-8004, download("1.0.0", "d.zip", Packages.zip(noRouter), false, "-")[0]);

        // a patch with no backed-up package to apply it to
        Object[] track = download("1.0.0", "e.patch", zip, true, "-");
        assertArrayEquals(new Object[]{-8006, "增量包合成失败", "patch"}, track);

        assertEquals(-8007, download("1.0.0", "f.zip", zip, false, "")[0]);
        // After all the failures, nothing is installed and no table is saved.
        assertEquals("0", HyBooster.INSTANCE.getVersion("m"));
        assertTrue(Packages.savedTables().isEmpty());
    }
}
