package cn.com.cyvonex.libs.hybooster.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Packages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReleaseServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Process process;

    @Before
    public void setUp() throws Exception {
        process = Packages.mainProcess();
        HyBooster.init(app, null, null);
    }

    @After
    public void tearDown() {
        // Each test gets its own process from Packages.mainProcess, destroyed here so it does not
        // carry into the next test.
        process.destroy();
    }

    /** Adds an apk whose assets/web/m-&lt;version&gt;.zip is the package, as if the app had shipped it. */
    private void shipInAssets(String version) throws Exception {
        File apk = new File(app.getCacheDir(), "shipped-" + version + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/web/m-" + version + ".zip"));
            zip.write(Packages.zip(Packages.files(version, "http://cdn.example")));
        }
        // addAssetPath is reached by reflection so the built apk joins the app's assets, where the
        // release service then finds web/m-<version>.zip.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
    }

    private void release(String version) {
        ReleaseService.start(app, new ReleaseEntry("m", "m.zip", "web/m-" + version + ".zip", version));
        // Under Robolectric, start only records the service intent. The test runs onHandleIntent
        // itself so the release is done before the assertions.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReleaseService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void releasesNewerPackageFromAssets() throws Exception {
        shipInAssets("1.0.0");
        release("1.0.0");
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("m"));
        assertTrue(new File(Packages.offlineDir(app, "m", "1.0.0"), "pages/home.html").exists());
        assertEquals("file://" + new File(Packages.offlineDir(app, "m", "1.0.0"), "pages/home.html"),
                HyBooster.convertToLocal(Packages.PAGE));
        // The first saved table row must name the version just released.
        assertEquals("1.0.0", Packages.savedTables().get(0).version);

        // a shipped package no newer than the installed one stays in the assets
        shipInAssets("0.9.0");
        // Releasing 0.9.0 over an installed 1.0.0 must leave 1.0.0 in place and create no 0.9.0
        // directory.
        release("0.9.0");
        assertEquals("1.0.0", HyBooster.INSTANCE.getVersion("m"));
        assertFalse(Packages.offlineDir(app, "m", "0.9.0").exists());
    }
}
