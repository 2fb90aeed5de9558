package com.cyvonex.management.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cyvonex.app.playback.view.PlaybackActivity;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.model.ServiceFactory;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.ui.login.SelectRoleActivity;
import com.cyvonex.management.ui.main.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import cn.com.cyvonex.libs.rookieconfig.RookieConfigHolder;
import cn.com.cyvonex.nymph.Nymph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagementApplicationTest extends AppTestCase {

    /**
     * With lazy loading, the application is created on first access, so these checks cover its
     * start-up.
     */
    @Test
    public void startRunsEveryInitAndOpensTheLauncher() throws Exception {
        assertTrue(app() instanceof ManagementApplication);
        List<ResolveInfo> launcher = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()), 0);
        // LoginActivity must be the first launcher entry, the one Launch also picks.
        assertEquals(LoginActivity.class.getName(), launcher.get(0).activityInfo.name);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The web view turning visible marks the page as ready.
        waitFor(() -> activity.getWebView().getVisibility() == android.view.View.VISIBLE);

        // containsAll allows more modules. These nine must be registered.
        assertTrue(HyperEngine.getModules().keySet().containsAll(List.of("login", "storage", "security", "device",
                "navigationbar", "share", "dialog", "bottomnavigationbar", "network")));
        // Each of these four being non-null shows that its init ran during start-up.
        assertNotNull(ServiceFactory.getInstance());
        assertNotNull(RookieConfigHolder.getInstance());
        assertNotNull(Nymph.getStore());
        assertNotNull(CrashReport.getAppId());
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
    }

    @Test
    public void pageUrlsOpenRoleChoiceAndPlayback() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        HyperWebView view = activity.getWebView();
        // true means the app handles the URL itself and the web view does not load it.
        // portal=CHOOSE opens the role choice and closes the login screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "vkmanagement://management.example/home?portal=CHOOSE"));
        assertEquals(SelectRoleActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The classroom URL starts playback with its query values as extras, for example className
        // "Reading" and key "k9".
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "vkmanagement://classroom?classroom=c1&role=2&key=k9&className=Reading&scheduleTime=1700000000000"));
        Intent playback = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("Reading", playback.getStringExtra("className"));
        assertEquals("k9", playback.getStringExtra("key"));
    }

    /**
     * The bridges answer 200 only for the app's own page. After the view moves to another site,
     * the same call answers 403.
     */
    @Test
    public void onlyTheAppsOwnPagesCallTheBridges() throws Exception {
        kv().putString("user_role", "LP");
        HyperWebView view = Robolectric.setupActivity(MainActivity.class).getWebView();
        assertEquals(200, answer(callBridge(view, "network", "getNetworkType")).getInt("code"));
        view.loadUrl("https://news.example/article.html"); // a link of the page led to another site
        assertEquals(403, answer(callBridge(view, "network", "getNetworkType")).getInt("code"));
    }
}
