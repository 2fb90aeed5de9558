package com.cyvonex.management.push;

import android.content.Intent;
import android.view.View;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.hybrid.activity.RouterActivity;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Ali push: a tapped notification opens its page; login binds this device, logout unbinds it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest extends AppTestCase {

    @Test
    public void openedNotificationRoutesToThePage() throws Exception {
        // The broadcast is limited to the app's own package so only the app's receiver gets it.
        // The page to open travels in extraMap under notice_action.
        app().sendBroadcast(new Intent(MessageReceiver.ACTION_OPENED).setPackage(app().getPackageName())
                .putExtra("title", "Homework").putExtra("extraMap", "{\"notice_action\":\"https://cc.management.example/#/notice/7\"}"));
        // The receiver starts RouterActivity. The screen is then built from that same intent, so
        // the URL has to reach its WebView through the intent alone.
        Intent route = nextStarted();
        assertEquals(RouterActivity.class.getName(), route.getComponent().getClassName());
        RouterActivity page = Robolectric.buildActivity(RouterActivity.class, route).setup().get();
        assertEquals("https://cc.management.example/#/notice/7", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /**
     * Takes recorded requests in order and drops those that don't match. Waiting is up to 10
     * seconds per request, and a null ends the loop with a failure.
     */
    private RecordedRequest request(String path) throws InterruptedException {
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().endsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void loginBindsThisDeviceAndLogoutUnbindsIt() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> login.getWebView().getVisibility() == View.VISIBLE);
        callBridge(login.getWebView(), "login", "login", "token", "t-42", "userInfo", "{\"id\":42,\"roles\":[\"STAFF_SALES\"]}");
        RecordedRequest bind = request("/push/v2/app/management/device/bind");
        // The bind request must name its push channel in this header.
        assertEquals("pushchannel=acm", bind.getHeader("gateway-metadata"));
        JSONObject device = new JSONObject(bind.getBody().readUtf8());
        assertEquals(42, device.getInt("user_id"));
        assertFalse(device.getString("device_id").isEmpty());

        // Logout runs on the main screen that the login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        callBridge(main.getWebView(), "login", "logout");
        assertNotNull(nextStarted());
        // Unbind must send the very body bind sent; both are compared as JSON text.
        assertEquals(device.toString(), new JSONObject(request("/push/v2/app/management/device/unbind").getBody().readUtf8()).toString());
    }
}
