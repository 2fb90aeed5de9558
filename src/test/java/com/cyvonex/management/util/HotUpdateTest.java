package com.cyvonex.management.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.R;
import com.cyvonex.management.event.HyBoosterUpdateSuccessMessage;
import com.cyvonex.management.ui.main.MainActivity;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import cn.com.cyvonex.libs.hybooster.Packages;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadService;
import cn.com.cyvonex.libs.rookieconfig.RookieConfigHolder;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline package named by the config centre: downloaded, then the main screen offers the restart and serves it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotUpdateTest extends AppTestCase {
    /** The app's config request (release key, the manifest's version). */
    private static final String CONFIG = "/orange/configs?appKey=YOUR_EMAS_RELEASE_APP_ID&appVersion=1.9.7";

    /** The config host names {@code packages} as cc's local files; returns once the app holds them. */
    private void configure(String packages) throws Exception {
        // content holds the package list as a JSON string inside cc_localfile. The fetch runs in
        // the background, so the test waits until the holder has it.
        answers.put(CONFIG, json(new JSONObject().put("cc_localfile", new JSONObject().put("content", packages)).toString()));
        kv().putString("user_role", "CC");
        waitFor(() -> RookieConfigHolder.getInstance().getCustomConfig("cc_localfile", null) != null);
    }

    /** The server holds {@code served} for cc 1.2.0, whose config names the md5 of {@code named}; the main screen downloads it. */
    private MainActivity download(byte[] served, byte[] named) throws Exception {
        // Serves the bytes of served, but the config names the md5 of named. Different arrays make
        // the check fail.
        answers.put("/offline/cc-1.2.0.zip", new MockResponse().setBody(new Buffer().write(served)));
        configure("[{\"module\":\"cc\",\"version\":\"1.2.0\","
                + "\"full_zip_url\":\"https://cc.management.example/offline/cc-1.2.0.zip\",\"md5\":\"" + DigestUtils.md5Hex(named)
                + "\",\"content\":\"New class pages\",\"zip_size\":\"1 KB\",\"force_update\":false}]");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The main screen only starts DownloadService. Its work is run here, in the test's thread.
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        return activity;
    }

    /** The config host names cc 1.2.0; the main screen downloads it, offers the restart and then serves it. */
    @Test
    public void downloadedPackageShowsTheUpdateDialogAndServesThePages() throws Exception {
        byte[] zip = Packages.zip(Packages.files("1.2.0", "https://cdn.example"));
        MainActivity activity = download(zip, zip);

        // A finished download offers the restart with the config's content and version.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New class pages", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.version_info)).getText().toString().contains("1.2.0"));
        // Cancelling only closes the dialog. The package is still served below.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        HyperWebView page = activity.getWebView();
        File dir = Packages.offlineDir(app(), "cc", "1.2.0");
        page.load(Packages.BASE + "/home?tab=2");
        assertEquals("file://" + dir + "/pages/home.html?tab=2", shadowOf(page).getLastLoadedUrl());
        // The script request is answered from the package as JavaScript.
        WebResourceResponse script = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, Packages.SCRIPT);
        assertEquals("application/javascript", script.getMimeType());
        assertEquals("var version = '1.2.0';", new String(script.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A download that is not the package the config names (here an older build) is not installed. */
    @Test
    public void packageNotMatchingItsMd5IsNotInstalled() throws Exception {
        // A 1.1.0 build is served under the md5 of 1.2.0, so no dialog opens and no dir is made.
        download(Packages.zip(Packages.files("1.1.0", "https://cdn.example")), Packages.zip(Packages.files("1.2.0", "https://cdn.example")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Packages.offlineDir(app(), "cc", "1.2.0").exists());
    }

    @Test
    public void configWithoutPackagesOpensTheMainScreenWithoutDownload() throws Exception {
        // An empty package list starts no download.
        configure("[]");
        Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void whenTheConfigHostFailsThereIsNoDownloadAndNoDialog() throws Exception {
        answers.put(CONFIG, new MockResponse().setResponseCode(500));
        kv().putString("user_role", "CC");
        // Skips requests until the config one. A 10-second timeout with no request gives null and
        // fails here.
        while (!server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith(CONFIG)) {
            // passes over the other start-up calls
        }
        Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(app()).getNextStartedService());
        // Even an update event shows no dialog without a downloaded package.
        EventBus.getDefault().post(new HyBoosterUpdateSuccessMessage());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
