package com.cyvonex.management.ui.login;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mmkv.MMKV;
import com.cyvonex.management.R;
import com.cyvonex.management.app.AppGsonHolder;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.hybrid.webview.CustomWebChromeClient;
import com.cyvonex.management.model.repository.LoginRepository;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * First screen: shows the current splash, then a stored login goes to fingerprint/gesture auth
 * when it is on, else is checked with the server and opens the main screen; without a (valid)
 * login the login page is shown, whose login bridge opens the main screen.
 */
public class LoginActivity extends BaseActivity {

    public static final String LOGIN_URL = "https://management.example/login?portal=management-app";
    private static final long SPLASH_TIME_MS = 2000;

    private ImageView mSplash;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mNavigationBar = findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(R.string.login_title);
        mSplash = findViewById(R.id.splash);
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebChromeClient(new CustomWebChromeClient(null));
        getLifecycle().addObserver(mWebView);
        MMKV kv = KVUtil.INSTANCE.getStorageKV();
        // The first launch is tracked under its own event. The flag is cleared right after, so
        // later launches count as ordinary ones.
        Utils.trackLaunch(kv.getBoolean(ManagementConstants.FIRST_LAUNCH, true)
                ? ManagementConstants.EVENT_ID_FIRST_LAUNCH : ManagementConstants.EVENT_ID_LAUNCH, null);
        kv.putBoolean(ManagementConstants.FIRST_LAUNCH, false);
        // With a stored splash picture, it is shown for SPLASH_TIME_MS (2 s) before routing. With
        // an empty path, routing starts at once.
        mSubscription = LoginRepository.INSTANCE.getShowSplash()
                .flatMap(path -> {
                    if (TextUtils.isEmpty(path)) {
                        return Observable.just(path);
                    }
                    mSplash.setImageBitmap(BitmapFactory.decodeFile(path));
                    return Observable.timer(SPLASH_TIME_MS, TimeUnit.MILLISECONDS).map(it -> path);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> route(), Throwable::printStackTrace);
    }

    private void route() {
        MMKV kv = KVUtil.INSTANCE.getStorageKV();
        // The token is stored under a key that is itself kept under TOKEN_KEY. When that entry is
        // missing, TOKEN_KEY itself is used as the key. An empty token counts as no login.
        String token = kv.getString(kv.getString(ManagementConstants.TOKEN_KEY, ManagementConstants.TOKEN_KEY), "");
        if (!kv.getBoolean(ManagementConstants.LOGIN_STATUS, false) || TextUtils.isEmpty(token)) {
            showLoginPage();
            return;
        }
        // With fingerprint or gesture on, the local check takes the place of the server check.
        // This screen is finished so that back does not return to it.
        if (kv.getBoolean(ManagementConstants.FINGERPRINT_STATUS, false)
                || kv.getBoolean(ManagementConstants.GESTURE_PWD_STATE, false)) {
            FingerprintActivity.startLoginAuth(this);
            finish();
            return;
        }
        // This replaces mSubscription, so onDestroy cancels whichever request is running.
        mSubscription = LoginRepository.INSTANCE.checkLogin(token).subscribe(user -> {
            // A null user means the token is no longer accepted, so the stored login is dropped.
            if (user == null) {
                kv.putBoolean(ManagementConstants.LOGIN_STATUS, false);
                showLoginPage();
                return;
            }
            kv.putString(ManagementConstants.USER_INFO, AppGsonHolder.getGson().toJson(user));
            Utils.startMain(this);
        }, e -> {
            e.printStackTrace();
            showLoginPage();
        });
    }

    private void showLoginPage() {
        mSplash.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.load(LOGIN_URL);
    }

    @Override
    public boolean enableFingerAuth() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cancels the splash timer or the server check, so route() cannot run after the activity
        // is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
