package com.cyvonex.management.ui.main;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.dynamic.DynamicConfig;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest extends AppTestCase {

    @Test
    public void mainScreenLoadsTheRolePageAndStoresTheSplash() throws Exception {
        kv().putString("user_role", "CC");
        // One splash, id 7, with an end time in the future. Its picture is then served from
        // /s7.jpg.
        answers.put("/cc-mobile/api/screenPicture/findScreenPictureByPicType", json(
                "{\"code\":0,\"data\":[{\"id\":\"7\",\"picUrl\":\"https://splash.example/s7.jpg\",\"showBeginDate\":0,\"showEndDate\":4102444800000}]}"));
        answers.put("/s7.jpg", new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The CC role loads the cc page with a trailing '#'.
        assertEquals("https://cc.management.example#", shadowOf(activity.getWebView()).getLastLoadedUrl());

        // The name follows splash_<id>_.jpg, so id 7 gives splash_7_.jpg. It is written in the
        // background, hence the wait.
        File splash = new File(Utils.getSplashDir(), "splash_7_.jpg");
        waitFor(splash::exists);
        assertTrue(kv().getString("splash_config_key", "").contains("s7.jpg"));
        assertEquals(splash.getPath(), DynamicConfig.getSplashFilePath());
    }

    @Test
    public void loggingOutReturnsToLogin() throws Exception {
        kv().putString("user_role", "LP");
        kv().putString("userInfo", "{\"id\":42}");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The LP role loads the lp page instead.
        assertEquals("https://lp-mobile.example#", shadowOf(activity.getWebView()).getLastLoadedUrl());
        callBridge(activity.getWebView(), "login", "logout");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", kv().getString("userInfo", ""));
        // Logout clears the user and finishes the main screen as well.
        assertTrue(activity.isFinishing());
    }
}
