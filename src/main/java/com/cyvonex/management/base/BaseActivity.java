package com.cyvonex.management.base;

import android.support.v7.app.AppCompatActivity;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.ui.view.NavigationBar;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;

/**
 * Base of the app's screens: the title bar, the web view the bridges talk to, and the security
 * check (fingerprint or gesture) when the app comes back from the background.
 */
public class BaseActivity extends AppCompatActivity {

    protected NavigationBar mNavigationBar;
    protected HyperWebView mWebView;

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    public HyperWebView getWebView() {
        return mWebView;
    }

    /** Screens that are themselves the check return false. */
    public boolean enableFingerAuth() {
        return true;
    }

    /** Opens fingerprint (with the gesture fallback) auth when the user turned either on. */
    public void startSecurityAuth() {
        // Checked first so a screen that is itself the check never opens another over itself.
        if (!enableFingerAuth()) {
            return;
        }
        // Either switch is enough to open auth; unset keys read as false, so a fresh install skips
        // it.
        if (KVUtil.INSTANCE.getStorageKV().getBoolean(ManagementConstants.FINGERPRINT_STATUS, false)
                || KVUtil.INSTANCE.getStorageKV().getBoolean(ManagementConstants.GESTURE_PWD_STATE, false)) {
            FingerprintActivity.startAuth(this);
        }
    }
}
