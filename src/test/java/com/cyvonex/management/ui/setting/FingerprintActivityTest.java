package com.cyvonex.management.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.R;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FingerprintActivityTest extends AppTestCase {
    /**
     * Answer to checkIsLogin that accepts user 42 as STAFF_SALES, i.e. the CC role.
     */
    static final String USER = "{\"code\":0,\"data\":{\"id\":42,\"username\":\"amy\",\"roles\":[\"STAFF_SALES\"]}}";

    /** A device with a fingerprint sensor, one enrolled finger and the app allowed to use it. */
    public static ShadowFingerprintManager sensor() {
        // Feature, permission, detected hardware and one enrolled finger are set together.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Opens the screen as the first one of the app; the risk SDK's restart from the launcher (for
     * the first screen of a process) is passed over.
     */
    public static FingerprintActivity open(int type) {
        Intent intent = new Intent(app(), FingerprintActivity.class).putExtra(FingerprintActivity.EXTRA_TYPE, type);
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class, intent).setup().get();
        // Drops what the screen started so far, so that nextStarted sees only later starts.
        shadowOf(app()).clearNextStartedActivities();
        return activity;
    }

    /** The app started from the launcher with a stored login and fingerprint/gesture on. */
    private FingerprintActivity loginAuth() throws Exception {
        kv().putString("token_key", "sso_token");
        kv().putString("sso_token", "t-42");
        kv().putBoolean("login_status", true);
        kv().putBoolean("fingerprint_status", true);
        // The stored login sends the login screen to fingerprint auth. The screen is built from
        // that intent.
        Robolectric.setupActivity(LoginActivity.class);
        Intent auth = nextStarted();
        assertEquals(FingerprintActivity.TYPE_LOGIN_AUTH, auth.getIntExtra(FingerprintActivity.EXTRA_TYPE, -1));
        return Robolectric.buildActivity(FingerprintActivity.class, auth).setup().get();
    }

    /** A finger drawn over the cells (0-8, row by row) of a 3x3 pattern view. */
    public static void draw(View view, int... cells) {
        // Idles first so the view is laid out. A zero width would put every touch in cell 0.
        shadowOf(Looper.getMainLooper()).idle();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Touches the middle of each cell: cell 5 is column 2, row 1, so x = 2.5w and y =
            // 1.5h. All events share one time t, and a single UP follows the last cell.
            float x = (cells[i] % 3 + 0.5f) * w;
            float y = (cells[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void loginAuthSuccessOpensMainAfterTheServerCheck() throws Exception {
        answers.put("/sso/sso/external/checkIsLogin", json(USER));
        ShadowFingerprintManager sensor = sensor();
        FingerprintActivity activity = loginAuth();
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(kv().getString("userInfo", "").contains("amy"));
        assertEquals("CC", kv().getString("user_role", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveFailuresGoToLogin() throws Exception {
        ShadowFingerprintManager sensor = sensor();
        FingerprintActivity activity = loginAuth();
        // Four failures start nothing. The fifth logs out and returns to login.
        for (int i = 0; i < 4; i++) {
            sensor.authenticationFails();
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        sensor.authenticationFails();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(kv().getBoolean("login_status", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedLoginAfterFingerprintOrGestureGoesToLogin() throws Exception {
        kv().putString("userInfo", "{\"id\":42,\"roles\":[\"STAFF_SALES\"]}");
        kv().putBoolean("gesture_pwd_state", true);
        // "0124" is the cells to draw: the top row, then the centre.
        kv().putString("gesture_pwd", "0124");
        answers.put("/sso/sso/external/checkIsLogin", json("{\"code\":401,\"message\":\"expired\"}"));
        ShadowFingerprintManager sensor = sensor();
        loginAuth();
        sensor.authenticationSucceeds();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The gesture path ends the same way on a rejected login.
        draw(loginAuth().findViewById(R.id.gesture_view), 0, 1, 2, 4);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(kv().getBoolean("login_status", true));
        // Waits 2.5 seconds and idles so any delayed start would run. None may follow the one
        // already seen.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void gestureLoginAuthWithTheRightAndAWrongPattern() throws Exception {
        kv().putBoolean("gesture_pwd_state", true);
        kv().putString("gesture_pwd", "0124");
        answers.put("/sso/sso/external/checkIsLogin", json(USER));
        FingerprintActivity activity = loginAuth();
        View gesture = activity.findViewById(R.id.gesture_view);
        assertTrue(activity.findViewById(R.id.layout_gesture).isShown());

        draw(gesture, 0, 1, 2, 5);
        // Waits out a wrong pattern: it must start nothing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        draw(gesture, 0, 1, 2, 4);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(kv().getString("userInfo", "").contains("amy"));
    }

    @Test
    public void forgetGestureClearsTheLogin() throws Exception {
        kv().putString("userInfo", "{\"id\":42}");
        kv().putString("user_role", "CC");
        kv().putBoolean("gesture_pwd_state", true);
        FingerprintActivity activity = loginAuth();
        // The dialog shown over the screen has to go before the forget link can be clicked.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.forget_gesture_pwd).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", kv().getString("userInfo", ""));
        // Forgetting removes the role and both security flags, and sets first_login again, so the
        // next login offers setup.
        assertFalse(kv().contains("user_role") || kv().contains("gesture_pwd_state") || kv().contains("fingerprint_status"));
        assertTrue(kv().getBoolean("first_login", false));
        assertTrue(activity.isFinishing());
    }
}
