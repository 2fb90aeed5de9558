package com.cyvonex.management.hybrid.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.service.UpdateAppService;
import com.cyvonex.management.ui.main.MainActivity;
import com.cyvonex.management.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's dialog (dialog bridge, DialogUtil) and the app update its button starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogBridgeTest extends AppTestCase {
    private HyperWebView page;

    @Before
    public void openMainScreen() {
        kv().putString("user_role", "CC");
        page = Robolectric.setupActivity(MainActivity.class).getWebView();
    }

    /**
     * Checks that the bridge answers 200 and returns the latest dialog, already showing. buttons
     * is a JSON array of button items.
     */
    private AlertDialog show(String buttons) throws Exception {
        assertEquals(200, answer(callBridge(page, "dialog", "show", "title", "New class", "content", "Join now?", "buttons", buttons)).getInt("code"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void buttonWithIdSendsItsClickToThePage() throws Exception {
        AlertDialog dialog = show("[{\"text\":\"Later\",\"dismiss\":\"true\"},{\"text\":\"Join\",\"id\":\"join\",\"dismiss\":\"true\"}]");
        // The second item, "Join", sits on the positive button. It has an id, so its click goes to
        // the page, and dismiss closes the dialog. With no router, no service starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\\\"target\\\":\\\"join\\\",\\\"type\\\":\\\"click\\\""));
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(app()).getNextStartedService());
    }

    @Test
    public void updateButtonDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // The content only has to round-trip: the saved file must hold exactly these bytes.
        byte[] apk = {'P', 'K', 3, 4, 42};
        answers.put("/apiv2/app/install", new MockResponse().setBody(new Buffer().write(apk)));
        AlertDialog dialog = show("[{\"text\":\"Update\",\"router\":\"update\"}]");
        // The single update item sits on the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted click work, so the service start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
        // Started services are only recorded, not run, so the service is built and given start
        // command flags 0 and startId 1.
        Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The space in the file name appears as %20 in the content URI, while the file on disk
        // keeps the space.
        assertEquals(Uri.parse("content://com.cyvonex.management.fileprovider/download_apk/Dino%20Home.apk"), installer[0].getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(Utils.getDownloadApkDir(), "Dino Home.apk").toPath()));
        // At least one request reached the local server, so the bytes came from the download.
        assertTrue(server.getRequestCount() > 0);
    }
}
