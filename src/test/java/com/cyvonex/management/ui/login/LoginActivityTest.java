package com.cyvonex.management.ui.login;

import android.view.View;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.ui.main.MainActivity;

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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest extends AppTestCase {

    private LoginActivity showLoginPage() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> activity.getWebView().getVisibility() == View.VISIBLE);
        assertEquals(LoginActivity.LOGIN_URL, shadowOf(activity.getWebView()).getLastLoadedUrl());
        return activity;
    }

    private String login(LoginActivity activity, String roles) throws Exception {
        return callBridge(activity.getWebView(), "login", "login", "token", "t-42",
                "userInfo", "{\"id\":42,\"username\":\"amy\",\"roles\":" + roles + "}");
    }

    @Test
    public void firstLoginStoresTheLoginAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = showLoginPage();
        assertEquals(200, answer(login(activity, "[\"STAFF_SALES\"]")).getInt("code"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("CC", kv().getString("user_role", ""));
        assertEquals("t-42", kv().getString(kv().getString("token_key", ""), ""));
        assertTrue(kv().getString("userInfo", "").contains("amy"));
    }

    @Test
    public void bothRolesChooseAndAnUnsupportedRoleReturnsToLogin() throws Exception {
        login(showLoginPage(), "[\"STAFF_SALES\",\"STAFF_CHINESE_LEAD_TEACHER\"]");
        assertEquals(SelectRoleActivity.class.getName(), nextStarted().getComponent().getClassName());

        login(showLoginPage(), "[\"STAFF_ACCOUNTANT\"]");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("您的角色暂不支持，仅支持LP和CC哦～", ShadowToast.getTextOfLatestToast());
        assertEquals("", kv().getString("userInfo", ""));
    }

    private void storeLogin() {
        kv().putString("token_key", "sso_token");
        kv().putString("sso_token", "t-42");
        kv().putBoolean("login_status", true);
    }

    @Test
    public void returningUserIsCheckedWithTheServerAndOpensTheMainScreen() throws Exception {
        storeLogin();
        answers.put("/sso/sso/external/checkIsLogin", json(
                "{\"code\":0,\"data\":{\"id\":42,\"username\":\"amy\",\"roles\":[\"STAFF_CHINESE_LEAD_TEACHER\"]}}"));
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("LP", kv().getString("user_role", ""));
        RecordedRequest check = server.takeRequest();
        while ("CONNECT".equals(check.getMethod())) {
            check = server.takeRequest();
        }
        assertEquals("t-42", check.getHeader("x-cyvonex-ssoToken"));
    }

    @Test
    public void rejectedTokenShowsTheLoginPage() throws Exception {
        storeLogin();
        answers.put("/sso/sso/external/checkIsLogin", json("{\"code\":401,\"message\":\"expired\"}"));
        showLoginPage();
        assertEquals(false, kv().getBoolean("login_status", true));
    }
}
