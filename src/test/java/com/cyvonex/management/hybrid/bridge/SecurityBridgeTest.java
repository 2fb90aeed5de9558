package com.cyvonex.management.hybrid.bridge;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.ui.main.MainActivity;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.ui.setting.FingerprintActivityTest;
import com.cyvonex.management.util.Utils;
import com.fenbevia.risk.sdkv2.SDKEntryv2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device and security bridges called from the main screen's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecurityBridgeTest extends AppTestCase {
    private HyperWebView page;

    @Before
    public void openMainScreen() {
        kv().putString("user_role", "CC");
        page = Robolectric.setupActivity(MainActivity.class).getWebView();
        // Drops what setup started, so nextStarted returns the fingerprint screen.
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * Asserts code 200 before unwrapping, so a failed call fails here and not as a missing data
     * key.
     */
    private JSONObject data(String answer) throws Exception {
        JSONObject response = answer(answer);
        assertEquals(200, response.getInt("code"));
        return response.getJSONObject("data");
    }

    @Test
    public void setFingerprintFromAPageAnswersOpened() throws Exception {
        ShadowFingerprintManager sensor = FingerprintActivityTest.sensor();
        // Support is reported with a secure keyguard set. opened stays false until the set flow
        // succeeds.
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        JSONObject support = data(callFromPage(page, "device", "supportFingerprint"));
        assertTrue(support.getBoolean("support"));
        assertFalse(support.getBoolean("opened"));

        callFromPage(page, "device", "openFingerprint");
        Intent set = nextStarted();
        assertEquals(FingerprintActivity.TYPE_SET, set.getIntExtra(FingerprintActivity.EXTRA_TYPE, -1));
        ActivityController<FingerprintActivity> screen = Robolectric.buildActivity(FingerprintActivity.class, set).setup();
        sensor.authenticationSucceeds();
        assertTrue(screen.get().isFinishing());
        // The screen is driven to destroy before the page's last answer is read. opened must then
        // be true both there and in fingerprint_status.
        screen.pause().stop().destroy();
        assertTrue(data(shadowOf(page).getLastLoadedUrl()).getBoolean("opened"));
        assertTrue(kv().getBoolean("fingerprint_status", false));
    }

    @Test
    public void securityCallsAnswerThePage() throws Exception {
        SDKEntryv2.INSTANCE().setDeviceFingerprintSession("dfps-7");
        assertEquals("dfps-7", data(callFromPage(page, "security", "fingerprint")).getString("fingerprint"));

        // encodeFlag of "true" gives a six-character flag that decodeFlag maps back to true. The
        // five-digit "12345" is rejected with 400.
        String flag = data(callFromPage(page, "security", "encodeFlag", "flag", "true")).getString("flag");
        assertEquals(6, flag.length());
        assertTrue(data(callFromPage(page, "security", "decodeFlag", "flag", flag)).getBoolean("flag"));
        assertEquals(400, answer(callFromPage(page, "security", "decodeFlag", "flag", "12345")).getInt("code"));

        // Encryption must change the text, and decryption must restore it exactly.
        String secret = data(callFromPage(page, "security", "encrypt", "content", "grade 3")).getString("content");
        assertNotEquals("grade 3", secret);
        assertEquals("grade 3", data(callFromPage(page, "security", "decrypt", "content", secret)).getString("content"));

        // Same rule as the request header: 32 upper-case hex characters, equal to Utils.getSign
        // over GET/api/classesVK-FPSdfps-7VK-CFLAG followed by the flag.
        String signature = data(callFromPage(page, "security", "signature", "method", "GET", "URI", "/api/classes",
                "headers", "{\"VK-FPS\":\"dfps-7\",\"VK-CFLAG\":\"" + flag + "\"}")).getString("signature");
        assertTrue(signature.matches("[0-9A-F]{32}"));
        assertEquals(Utils.getSign("GET/api/classesVK-FPSdfps-7VK-CFLAG" + flag), signature);
    }
}
