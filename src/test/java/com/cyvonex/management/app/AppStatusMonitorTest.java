package com.cyvonex.management.app;

import android.content.Intent;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.ui.main.MainActivity;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.ui.setting.FingerprintActivityTest;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStatusMonitorTest extends AppTestCase {

    /** The app in the background for the given time (the JVM's clock does not move: the time it left is moved back). */
    private static void background(ActivityController<?> screen, Duration time) {
        screen.pause().stop();
        // Runs after stop and before restart, so restart reads the shifted value. A missing key
        // reads as 0. Nine minutes moves it back 540000 ms.
        MMKV.defaultMMKV().putLong("last_into_bg", MMKV.defaultMMKV().getLong("last_into_bg", 0) - time.toMillis());
        screen.restart().resume();
    }

    /**
     * The threshold lies between 9 and 11 minutes. It needs role CC and fingerprint turned on.
     */
    @Test
    public void reAuthAfterTenMinutesInBackground() throws Exception {
        kv().putString("user_role", "CC");
        kv().putBoolean("fingerprint_status", true);
        ShadowFingerprintManager sensor = FingerprintActivityTest.sensor();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops what setup started, so the null check below refers only to the return from the
        // background.
        shadowOf(app()).clearNextStartedActivities();

        background(main, Duration.ofMinutes(9));
        assertNull(shadowOf(app()).getNextStartedActivity());

        background(main, Duration.ofMinutes(11));
        Intent auth = nextStarted();
        assertEquals(FingerprintActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(FingerprintActivity.TYPE_AUTH, auth.getIntExtra(FingerprintActivity.EXTRA_TYPE, -1));

        // verified: back to the screen the user left
        FingerprintActivity check = Robolectric.buildActivity(FingerprintActivity.class, auth).setup().get();
        sensor.authenticationSucceeds();
        waitFor(check::isFinishing);
        // After a successful check nothing else starts: the user stays on the screen they left.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Going back 3 steps, past the open screens, finishes the main screen instead of failing.
     */
    @Test
    public void historyGoPastTheOpenScreensClosesThemAll() throws Exception {
        kv().putString("user_role", "CC");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String page = shadowOf(main.getWebView()).getLastLoadedUrl();
        // go has no answer of its own: the page gets none, and no error either
        assertEquals(page, callBridge(main.getWebView(), "history", "go", "index", "-3"));
        assertTrue(main.isFinishing());
    }
}
