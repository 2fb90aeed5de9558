/*
 * Runs a screen that either verifies the user by fingerprint (or by a stored gesture pattern) or
 * turns fingerprint unlock on, picked by the int extra under EXTRA_TYPE. initView reads the mode
 * and calls showFingerprintDialog at once, which opens a dialog and starts a scan whose events
 * come back through CCAuthenticationCallback into the AuthenticationListener methods. On success
 * the setting modes store the fingerprint flag. The other modes run a countdown in one-second
 * steps, after a login check for TYPE_LOGIN_AUTH, before intoMainOrFinish leaves. mType, the
 * dialog views and the countdown subscription are shared state, and onDestroy stops the timer,
 * cancels the scan and, for TYPE_SET, reports the result.
 */
package com.cyvonex.management.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.R;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.hybrid.CallBackHolder;
import com.cyvonex.management.model.repository.LoginRepository;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.TrackUtil;
import com.cyvonex.management.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 指纹验证界面
 */
public class FingerprintActivity extends BaseActivity implements AuthenticationListener, OnPatternChangeListener {

    /**
     * Key of the int extra that selects one of the four TYPE_ modes below; a missing extra falls
     * back to TYPE_AUTH in initView.
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * TYPE_AUTH and TYPE_LOGIN_AUTH are the verifying modes and TYPE_SET and TYPE_SET_AFTER_LOGIN
     * the setting modes; the branches below test mType against these values.
     */
    public static final int TYPE_AUTH = 0;
    public static final int TYPE_SET = 1;
    public static final int TYPE_LOGIN_AUTH = 2;
    public static final int TYPE_SET_AFTER_LOGIN = 3;

    private int mType = TYPE_AUTH;


    public static void startLoginAuth(Activity activity) {
        Intent intent = new Intent(activity, FingerprintActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_LOGIN_AUTH);
        activity.startActivity(intent);
    }

    public static void startAuth(Activity activity) {
        Intent intent = new Intent(activity, FingerprintActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
        activity.startActivity(intent);
    }


    /**
     * The caller chooses the mode, so any of the four TYPE_ values can be passed here, not only
     * the setting modes.
     */
    public static void startSet(Activity activity, int type) {
        Intent intent = new Intent(activity, FingerprintActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    private FingerprintManagerCompat mFingerprintManager;
    /**
     * The same signal is shared by every scan started in startValidate.
     */
    CancellationSignal mCancellationSignal = new CancellationSignal();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        mFingerprintManager = FingerprintManagerCompat.from(this);
        initView();
    }

    private TextView mForgetGesturePassword;
    private TextView mFingerprintAuth;
    private PatternLockerView mGestureView;
    private LinearLayout mGestureLayout;

    private void initView() {
        mNavigationBar = findViewById(R.id.navigation_bar);
        TextView hint = findViewById(R.id.hint_message);
        mGestureLayout = findViewById(R.id.layout_gesture);
        mGestureView = findViewById(R.id.gesture_view);
        mGestureView.setOnPatternChangedListener(this);
        mForgetGesturePassword = findViewById(R.id.forget_gesture_pwd);
        mFingerprintAuth = findViewById(R.id.fingerprint_auth);
        // The mode is read before the mode-dependent view setup. The verifying modes show the
        // gesture layout only when GESTURE_PWD_STATE was stored as true.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_AUTH);
        if (mType == TYPE_AUTH || mType == TYPE_LOGIN_AUTH) {
            mNavigationBar.setTitle(R.string.please_use_fingerprint_auth);
            hint.setText(R.string.click_fingerprint_auth);
            mNavigationBar.setVisibility(false, true);
            boolean hasGesture = KVUtil.INSTANCE.getStorageKV().getBoolean(ManagementConstants.GESTURE_PWD_STATE, false);
            if (hasGesture) {
                mGestureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNavigationBar.setTitle(R.string.please_set_fingerprint);
            hint.setText(R.string.click_to_set_fingerptint);
            List<Map<String, String>> list = new ArrayList<>();
            // Setting right after login replaces the right items with an empty list, while plain
            // TYPE_SET gets a back item so the user can leave.
            if (mType == TYPE_SET_AFTER_LOGIN) {
                mNavigationBar.setRightItems(list);
            }
            if (mType == TYPE_SET) {
                mNavigationBar.setLeftItems(Utils.generateBackItem());
            }
        }

        final FingerprintActivity activity = this;
        // Clicks on bar items are matched by their R.string.tag_id tag: "setDelay" opens the main
        // screen and "back_icon_id" finishes, and the interceptor returns true for every click.
        mNavigationBar.setInterceptor(v -> {
            Object tag = v.getTag(R.string.tag_id);
            if (tag instanceof String && ((String) tag).equalsIgnoreCase("setDelay")) {
                Utils.startMain(activity);
            }
            if (v.getTag(R.string.tag_id).equals("back_icon_id")) {
                finish();
                return true;
            }
            return true;
        });
        findViewById(R.id.img_fingerprint_auth).setOnClickListener(v -> {
            activity.showFingerprintDialog();
        });
        hint.setOnClickListener(v -> {
            activity.showFingerprintDialog();
        });
        // The scan starts as soon as the screen opens. The image, the hint and the
        // fingerprint_auth text each open a fresh dialog and scan again.
        showFingerprintDialog();
        mFingerprintAuth.setOnClickListener(v -> {
            activity.showFingerprintDialog();
        });
        // Forgetting the gesture logs the user out. User info and both unlock flags are removed
        // and FIRST_LOGIN is set before LoginActivity opens and this screen closes.
        mForgetGesturePassword.setOnClickListener(v -> {
            Utils.clearUserInfo();
            KVUtil.INSTANCE.getStorageKV().remove(ManagementConstants.GESTURE_PWD_STATE);
            KVUtil.INSTANCE.getStorageKV().remove(ManagementConstants.FINGERPRINT_STATUS);
            KVUtil.INSTANCE.getStorageKV().putBoolean(ManagementConstants.FIRST_LOGIN, true);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        });
    }

    private AlertDialog mDialog;
    private TextView mDialogTitle;
    private ImageView mDialogImg;
    private TextView mDialogBottom;


    /**
     * Builds a new dialog on every call and reassigns the dialog view fields, so the callbacks
     * update the latest dialog; touches outside it do not close it.
     */
    private void showFingerprintDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fingerprint, null);
        mDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        final FingerprintActivity activity = this;
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // The btn_cancel view is also mDialogBottom, whose text the countdown replaces after
            // success, so it only dismisses while it still reads the cancel text. In
            // TYPE_SET_AFTER_LOGIN, cancelling moves on to gesture setup.
            if (v instanceof TextView && ((TextView) v).getText().equals(activity.getString(R.string.cancel))) {
                activity.mDialog.dismiss();
                if (mType == TYPE_SET_AFTER_LOGIN) {
                    GesturePasswordActivity.startAfterLogin(FingerprintActivity.this);
                    finish();
                }
            }

        });
        mDialogTitle = view.findViewById(R.id.tv_title);
        mDialogImg = view.findViewById(R.id.image);
        mDialogBottom = view.findViewById(R.id.btn_cancel);
        if (mType == TYPE_AUTH || mType == TYPE_LOGIN_AUTH) {
            mDialogTitle.setText(R.string.please_auth_fingerprint);
        } else {
            mDialogTitle.setText(R.string.please_set_fingerprint);
        }
        mDialog.show();
        // Passing null starts the scan without a crypto object.
        startValidate(null);
    }

    private void startValidate(final FingerprintManagerCompat.CryptoObject cryptoObject) {
        // Without the USE_FINGERPRINT grant only a toast is shown and no scan begins, so none of
        // the listener methods are called.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            // 不能使用
            Toast.makeText(this, R.string.no_fingerprint_auth_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        // Flags are 0 and no handler is passed; the same mCancellationSignal is reused on every
        // call and is cancelled only in onDestroy.
        mFingerprintManager.authenticate(cryptoObject, 0, mCancellationSignal, new CCAuthenticationCallback(this), null);
    }


    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS are handled, each shown as a
        // success or failure toast.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.auth_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.auth_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onWaitingPress() {

    }

    @Override
    public void onAuthFingerprint() {
        // Switches the dialog to the authenticating state and hides the bottom button while the
        // finger is being read.
        if (mDialogTitle != null) {
            mDialogTitle.setText(R.string.fingerprint_authing);
        }
        if (mDialogImg != null) {
            mDialogImg.setImageResource(R.drawable.fingerprint_auth);
        }
        if (mDialogBottom != null) {
            mDialogBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Counts failed scans for the life of this activity; nothing resets it.
     */
    private int mErrorCount;
    /**
     * Holds the countdown subscription, which is replaced on each success and released through
     * cancelTimer.
     */
    private Subscription subscription;

    @Override
    public void onAuthenticationSucceeded() {
        if (mDialogTitle != null) {
            mDialogTitle.setText(R.string.fingerprint_auth_success);
        }
        // Both setting modes record the fingerprint as enabled. TYPE_SET then closes at once, so
        // onDestroy reports opened as true.
        if (mType == TYPE_SET_AFTER_LOGIN || mType == TYPE_SET) {
            KVUtil.INSTANCE.getStorageKV().putBoolean(ManagementConstants.FINGERPRINT_STATUS, true);
        }
        if (mType == TYPE_SET) {
            finish();
            return;
        }
        if (mDialogImg != null) {
            mDialogImg.setImageResource(R.drawable.fingerprint_auth);
        }
        if (mDialogBottom != null) {
            Observable<Long> ticks;
            if (mType == TYPE_LOGIN_AUTH) {
                final FingerprintActivity activity = this;
                // The token is looked up in two steps: the value stored under TOKEN_KEY (TOKEN_KEY
                // itself when absent) is used as the key whose stored value, defaulting to
                // "token", is sent to checkLogin.
                ticks = LoginRepository.INSTANCE.checkLogin(KVUtil.INSTANCE.getStorageKV().getString(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.TOKEN_KEY, ManagementConstants.TOKEN_KEY), "token"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(e -> {
                            // A 403 and any other error both send the user to login, with the
                            // second argument true only for errors other than 403. The error then
                            // also reaches the subscriber's error handler below.
                            if (e instanceof HttpException && ((HttpException) e).code() == 403) {
                                Utils.startLogin(activity, false);
                            } else {
                                Utils.startLogin(activity, true);
                            }
                        }).doOnNext(it -> {
                            // A non-null user is saved as JSON and the bottom text is shown. The
                            // flatMap that follows starts the one-second ticks only for a non-null
                            // user, so a null one ends the stream with no countdown.
                            if (it != null) {
                                KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_INFO, new Gson().toJson(it));
                                activity.setDialogBottom();

                            } else {
                                // Not logged in any more (code != 0): back to login, no countdown.
                                Utils.startLogin(activity, false);
                            }
                        })
                        .flatMap(it -> it == null ? Observable.<Long>empty() : Observable.interval(1, TimeUnit.SECONDS));
            } else {
                setDialogBottom();
                ticks = Observable.interval(1, TimeUnit.SECONDS);
            }
            // With count 1, take(2) lets ticks 0 and 1 through. setDialogBottom first shows 2,
            // tick 0 shows 1 after one second, and tick 1 shows 0 after two seconds and calls
            // intoMainOrFinish.
            int count = 1;
            // Ends any countdown left from an earlier success so it does not keep running beside
            // the new one.
            cancelTimer();
            final FingerprintActivity activity = this;
            subscription = ticks.take(count + 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(second ->
                                    {
                                        mDialogBottom.setText(String.format(activity.getString(R.string.fingerprint_auth_into_home_format), (count - second)));
                                        if ((count - second) == 0) {
                                            intoMainOrFinish();
                                        }
                                    }
                            , throwable -> {
                                // In TYPE_LOGIN_AUTH, HTTP errors have already started the login
                                // redirect in doOnError, so here they are only printed; other
                                // errors are wrapped and posted to Bugly's CrashReport.
                                if (throwable instanceof HttpException) {
                                    throwable.printStackTrace();
                                } else {
                                    IllegalStateException ce = new IllegalStateException("fingerprint activity auth error", throwable);
                                    CrashReport.postCatchedException(ce);
                                }
                            });
        }
    }

    /**
     * Dismisses the dialog before leaving. TYPE_AUTH returns to the caller, the login and
     * after-login modes open the main screen, and TYPE_SET does neither because it already
     * finished in onAuthenticationSucceeded.
     */
    private void intoMainOrFinish() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mType == TYPE_AUTH) {
            finish();
        } else if (mType == TYPE_LOGIN_AUTH || mType == TYPE_SET_AFTER_LOGIN) {
            Utils.startMain(FingerprintActivity.this);
        }
    }

    /**
     * Turns the bottom view into the countdown label starting at 2, the value shown before the
     * first tick arrives.
     */
    private void setDialogBottom() {
        mDialogBottom.setVisibility(View.VISIBLE);
        mDialogBottom.setTextColor(Color.parseColor("#ababab"));
        mDialogBottom.setTextSize(14);
        mDialogBottom.setText(String.format(getString(R.string.fingerprint_auth_into_home_format), 2));
        mDialogBottom.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAuthenticationFailed() {
        mErrorCount++;
        // In a verifying mode the fifth failure sends the user to login instead of updating the
        // dialog; in the setting modes the dialog only shows the retry state.
        if (mErrorCount == 5 && (mType == TYPE_AUTH || mType == TYPE_LOGIN_AUTH)) {
            Utils.startLogin(this, false);
            return;
        }
        if (mDialogTitle != null) {
            mDialogTitle.setText(R.string.fingerprint_auth_failed_and_retry);
        }
        if (mDialogImg != null) {
            mDialogImg.setImageResource(R.drawable.fingerprint_waiting);
        }
        if (mDialogBottom != null) {
            mDialogBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown and the scan here keeps either of them from calling back after
        // the activity is gone.
        super.onDestroy();
        cancelTimer();
        mCancellationSignal.cancel();
        // In TYPE_SET the pending CallBackHolder callback receives a 200 ResponseBody whose
        // "opened" field is the stored fingerprint flag, and is then cleared.
        if (mType == TYPE_SET) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("opened", KVUtil.INSTANCE.getStorageKV().getBoolean(ManagementConstants.FINGERPRINT_STATUS, false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallBackHolder.INSTANCE.invokeAndClear(new ResponseBody(200, jsonObject));
        }

    }

    private void cancelTimer() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    @Override
    protected void onResume() {
        // Each time the screen comes to the front, an enter-fingerprint event is tracked; a
        // failure to build or send it is only printed.
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ManagementConstants.TRIGGER_ID, ManagementConstants.EVENT_ENTER_FINGERPRINT);
            TrackUtil.INSTANCE.trackEvent(ManagementConstants.EVENT_NAME, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed when the screen stops, and a matching end-fingerprint event is
        // tracked.
        super.onStop();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ManagementConstants.TRIGGER_ID, ManagementConstants.EVENT_END_FINGERPRINT);
            TrackUtil.INSTANCE.trackEvent(ManagementConstants.EVENT_NAME, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean enableFingerAuth() {
        return false;
    }

    @Override
    public void onChange(@NotNull PatternLockerView view, @NotNull List<Integer> ids) {
    }

    @Override
    public void onClear(@NotNull PatternLockerView view) {
    }

    @Override
    public void onComplete(@NotNull PatternLockerView view, @NotNull List<Integer> ids) {
        // Utils.toPassword turns the drawn pattern into a string, which is compared to GESTURE_PWD
        // ignoring case. A mismatch does nothing and a match runs the login check.
        String realPwd = KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.GESTURE_PWD, "");
        String newPwd = Utils.toPassword(ids);
        if (newPwd.equalsIgnoreCase(realPwd)) {

            invokeCheckIsLogin();
        }
    }


    @Override
    public void onStart(@NotNull PatternLockerView view) {

    }

    /**
     * Uses the same token lookup and error routing as the TYPE_LOGIN_AUTH branch of
     * onAuthenticationSucceeded, but with no countdown: the result is acted on as soon as it
     * arrives.
     */
    private void invokeCheckIsLogin() {
        final FingerprintActivity activity = this;
        LoginRepository
                .INSTANCE
                .checkLogin(KVUtil.INSTANCE.getStorageKV().getString(KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.TOKEN_KEY, ManagementConstants.TOKEN_KEY), "token"))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(it -> {
                    if (it instanceof HttpException && ((HttpException) it).code() == 403) {
                        Utils.startLogin(activity, false);
                    } else {
                        Utils.startLogin(activity, true);
                    }
                })
                .doOnNext(it -> {
                    if (it != null) {
                        KVUtil.INSTANCE.getStorageKV().putString(ManagementConstants.USER_INFO, new Gson().toJson(it));
                    }
                })
                .subscribe(it -> {
                    // Only TYPE_AUTH returns to the previous screen; every other type opens the
                    // main screen. A null user (not logged in any more) goes to login.
                    if (it == null) {
                        Utils.startLogin(activity, false);
                    } else if (mType == TYPE_AUTH) {
                        finish();
                    } else {
                        Utils.startMain(activity);
                    }
                }, it -> it.printStackTrace());
    }
}
