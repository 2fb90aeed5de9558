package com.cyvonex.management.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cyvonex.management.R;
import com.cyvonex.management.model.bean.Splash;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.util.Utils;

import cn.com.cyvonex.nymph.Nymph;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login screen: the page's login bridge, the check of a stored login, the splash and launch
 * tracking.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest extends AppTestCase {

    /** The security setup of a first login is followed in GesturePasswordActivityTest. */
    @Before
    public void notTheFirstLogin() {
        // With this flag unset, a page login leads to security setup instead of the main screen.
        kv().putBoolean("first_login", false);
    }

    /**
     * Waits out the splash until the WebView is visible, then checks that the login page was
     * loaded. Other tests use it as their start.
     */
    public static LoginActivity showLoginPage() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> activity.getWebView().getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.LOGIN_URL, shadowOf(activity.getWebView()).getLastLoadedUrl());
        return activity;
    }

    /**
     * Logs in user 42 with token t-42. The roles text is spliced in unchanged as a JSON array,
     * e.g. "[\"STAFF_SALES\"]". Returns the bridge's answer.
     */
    public static String login(LoginActivity activity, String roles) throws Exception {
        return callBridge(activity.getWebView(), "login", "login", "token", "t-42",
                "userInfo", "{\"id\":42,\"username\":\"amy\",\"roles\":" + roles + "}");
    }

    @Test
    public void pageLoginStoresTheLoginAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = showLoginPage();
        assertEquals(200, answer(login(activity, "[\"STAFF_SALES\"]")).getInt("code"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // STAFF_SALES maps to the CC role.
        assertEquals("CC", kv().getString("user_role", ""));
        // The token is stored under the key that token_key names, not under token_key itself.
        assertEquals("t-42", kv().getString(kv().getString("token_key", ""), ""));
        assertTrue(kv().getString("userInfo", "").contains("amy"));
    }

    @Test
    public void loginWithoutNumericIdIsAnsweredAndGoesOn() throws Exception {
        // Without an id the login is still answered with 200 and goes on.
        String answer = callBridge(showLoginPage().getWebView(), "login", "login", "token", "t-42",
                "userInfo", "{\"username\":\"amy\",\"roles\":[\"STAFF_SALES\"]}");
        assertEquals(200, answer(answer).getInt("code"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchesAreTrackedFromTheApplicationStart() throws Exception {
        // Two launches of the login screen and one of the main screen give three app_launch
        // events. Only the home launch carries a business, the stored role.
        Robolectric.setupActivity(LoginActivity.class);
        Robolectric.setupActivity(LoginActivity.class);
        kv().putString("user_role", "CC");
        Robolectric.setupActivity(MainActivity.class);
        List<String> ids = new ArrayList<>();
        for (JSONObject event : SensorsDataAPI.sharedInstance(app()).queued) {
            JSONObject properties = event.getJSONObject("properties");
            if ("app_launch".equals(event.getString("event"))) {
                ids.add(properties.getString("launch_id") + ":" + properties.optString("business"));
                assertTrue(properties.getLong("launch_time") >= 0);
            }
        }
        assertEquals(List.of("management_app_first_launch:", "management_app_launch:", "management_app_home_launch:CC"), ids);
    }

    @Test
    public void bothRolesChooseAndAnUnsupportedRoleReturnsToLogin() throws Exception {
        // A user with both supported roles has to choose one.
        login(showLoginPage(), "[\"STAFF_SALES\",\"STAFF_CHINESE_LEAD_TEACHER\"]");
        assertEquals(SelectRoleActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An unsupported role returns to login with a toast, and the stored user is cleared.
        login(showLoginPage(), "[\"STAFF_ACCOUNTANT\"]");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("您的角色暂不支持，仅支持LP和CC哦～", ShadowToast.getTextOfLatestToast());
        assertEquals("", kv().getString("userInfo", ""));
    }

    /**
     * A login as the app finds it at start: the token reached through token_key, with login_status
     * on.
     */
    private void storeLogin() {
        kv().putString("token_key", "sso_token");
        kv().putString("sso_token", "t-42");
        kv().putBoolean("login_status", true);
    }

    @Test
    public void returningUserIsCheckedWithTheServerAndOpensTheMainScreen() throws Exception {
        storeLogin();
        // Code 0 accepts the stored login. STAFF_CHINESE_LEAD_TEACHER maps to the LP role.
        answers.put("/sso/sso/external/checkIsLogin", json(
                "{\"code\":0,\"data\":{\"id\":42,\"username\":\"amy\",\"roles\":[\"STAFF_CHINESE_LEAD_TEACHER\"]}}"));
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("LP", kv().getString("user_role", ""));
        // Skips the other start-up requests. takeRequest has no timeout here, so it blocks if the
        // check never comes.
        RecordedRequest check = server.takeRequest();
        while (!check.getPath().startsWith("/sso/sso/external/checkIsLogin")) {
            check = server.takeRequest();
        }
        assertEquals("t-42", check.getHeader("x-cyvonex-ssoToken"));
        // The Nymph store file has to mention the check call.
        assertTrue(new String(Files.readAllBytes(Nymph.getStore().getFile().toPath())).contains("checkIsLogin"));
    }

    @Test
    public void storedLoginWithFingerprintOnGoesToFingerprintAuth() throws Exception {
        storeLogin();
        // With fingerprint on, the stored login goes to fingerprint auth instead.
        kv().putBoolean("fingerprint_status", true);
        Robolectric.setupActivity(LoginActivity.class);
        Intent auth = nextStarted();
        assertEquals(FingerprintActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(FingerprintActivity.TYPE_LOGIN_AUTH, auth.getIntExtra(FingerprintActivity.EXTRA_TYPE, -1));
    }

    @Test
    public void currentSplashShowsBeforeTheLoginPage() throws Exception {
        Splash splash = new Splash();
        splash.id = "3";
        // An end time of Long.MAX_VALUE keeps the splash current. The file name must come from
        // generateSplashFileName, or the app won't find the image.
        splash.endTime = Long.MAX_VALUE;
        kv().putString("splash_config_key", new Gson().toJson(Collections.singletonList(splash)));
        try (FileOutputStream out = new FileOutputStream(new File(Utils.getSplashDir(), Utils.generateSplashFileName(splash)))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ImageView image = activity.findViewById(R.id.splash);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The WebView stays gone while the splash shows. Afterwards the splash is hidden.
        assertEquals(View.GONE, activity.getWebView().getVisibility());
        waitFor(() -> activity.getWebView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void rejectedTokenShowsTheLoginPage() throws Exception {
        storeLogin();
        answers.put("/sso/sso/external/checkIsLogin", json("{\"code\":401,\"message\":\"expired\"}"));
        showLoginPage();
        // A missing key would read as true, so only a stored false passes.
        assertEquals(false, kv().getBoolean("login_status", true));
    }
}
