package com.cyvonex.management.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.R;
import com.cyvonex.management.ui.login.LoginActivityTest;
import com.cyvonex.management.ui.main.MainActivity;
import com.cyvonex.management.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.cyvonex.management.ui.setting.FingerprintActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GesturePasswordActivityTest extends AppTestCase {

    /** The first page login offers fingerprint setup, which is declined: the gesture is set instead. */
    private GesturePasswordActivity afterLogin() throws Exception {
        // No @Before clears first_login here, so this login counts as the first and asks for
        // fingerprint setup. Login then stores first_login as false.
        LoginActivityTest.login(LoginActivityTest.showLoginPage(), "[\"STAFF_SALES\"]");
        Intent setup = nextStarted();
        assertEquals(FingerprintActivity.TYPE_SET_AFTER_LOGIN, setup.getIntExtra(FingerprintActivity.EXTRA_TYPE, -1));
        assertFalse(kv().getBoolean("first_login", true));
        FingerprintActivity fingerprint = Robolectric.buildActivity(FingerprintActivity.class, setup).setup().get();
        // Declining fingerprint moves on to gesture setup and finishes the fingerprint screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Intent gesture = nextStarted();
        assertEquals(GesturePasswordActivity.class.getName(), gesture.getComponent().getClassName());
        assertTrue(fingerprint.isFinishing());
        return Robolectric.buildActivity(GesturePasswordActivity.class, gesture).setup().get();
    }

    @Test
    public void setGestureAfterLogin() throws Exception {
        GesturePasswordActivity activity = afterLogin();
        View pattern = activity.findViewById(R.id.gesture_view);
        // The same drawing twice stores its cells as text: 0, 4, 8, 5 becomes "0485".
        draw(pattern, 0, 4, 8, 5);
        assertEquals(activity.getString(R.string.gesture_draw_again), ((TextView) activity.findViewById(R.id.hint_message)).getText().toString());
        draw(pattern, 0, 4, 8, 5);
        assertEquals("0485", kv().getString("gesture_pwd", ""));
        assertTrue(kv().getBoolean("gesture_pwd_state", false));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a later login goes straight on
        Utils.clearUserInfo();
        LoginActivityTest.login(LoginActivityTest.showLoginPage(), "[\"STAFF_SALES\"]");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aShortOrDifferentRepeatIsNotStored() throws Exception {
        GesturePasswordActivity activity = afterLogin();
        View pattern = activity.findViewById(R.id.gesture_view);
        TextView hint = activity.findViewById(R.id.hint_message);
        // Three cells are too short; four are enough.
        draw(pattern, 0, 1, 2);
        assertEquals(activity.getString(R.string.gesture_too_short), hint.getText().toString());
        draw(pattern, 0, 1, 2, 5);
        // A second drawing that differs from the first is a mismatch.
        draw(pattern, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.gesture_not_match), hint.getText().toString());
        // after a mismatch both drawings start again
        draw(pattern, 0, 1, 2, 4);
        // After the mismatch this drawing is only a new first one, so nothing is stored.
        assertFalse(kv().contains("gesture_pwd"));
        assertFalse(kv().getBoolean("gesture_pwd_state", false));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
