package com.cyvonex.management.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.util.List;

/**
 * Sets the gesture password: drawn twice (at least 4 cells), then stored in gesture_pwd with
 * gesture_pwd_state on. After login it then opens the main screen.
 */
public class GesturePasswordActivity extends BaseActivity implements OnPatternChangeListener {

    public static final String EXTRA_AFTER_LOGIN = "after_login";
    /**
     * Shorter patterns are refused before they are compared.
     */
    private static final int MIN_CELLS = 4;

    private TextView mHint;
    private String mFirst;

    public static void startAfterLogin(Activity activity) {
        activity.startActivity(new Intent(activity, GesturePasswordActivity.class).putExtra(EXTRA_AFTER_LOGIN, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        mNavigationBar = findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(R.string.gesture_set_title);
        mHint = findViewById(R.id.hint_message);
        ((PatternLockerView) findViewById(R.id.gesture_view)).setOnPatternChangedListener(this);
    }

    @Override
    public void onComplete(PatternLockerView view, List<Integer> ids) {
        String pwd = Utils.toPassword(ids);
        // A pattern that is too short leaves mFirst as it is. A first drawing already made still
        // waits for its repeat.
        if (ids.size() < MIN_CELLS) {
            mHint.setText(R.string.gesture_too_short);
        } else if (mFirst == null) {
            mFirst = pwd;
            mHint.setText(R.string.gesture_draw_again);
        } else if (!mFirst.equals(pwd)) {
            // A mismatch starts over from the first drawing.
            mFirst = null;
            mHint.setText(R.string.gesture_not_match);
        } else {
            // The pattern is written before the state is turned on, so the state is never on
            // without a stored pattern.
            KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.GESTURE_PWD, pwd);
            KVUtil.INSTANCE.getStorageKV().putBoolean(ManagementConstants.GESTURE_PWD_STATE, true);
            // Right after login the user goes on to the main screen. Opened from elsewhere, the
            // screen just closes.
            if (getIntent().getBooleanExtra(EXTRA_AFTER_LOGIN, false)) {
                Utils.startMain(this);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart(PatternLockerView view) {
    }

    @Override
    public void onChange(PatternLockerView view, List<Integer> ids) {
    }

    @Override
    public void onClear(PatternLockerView view) {
    }

    @Override
    public boolean enableFingerAuth() {
        return false;
    }
}
