package com.cyvonex.management.hybrid.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.R;
import com.cyvonex.management.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's bridges called from the main screen's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BridgesTest extends AppTestCase {
    private MainActivity activity;
    private HyperWebView page;

    /**
     * Runs before each test, so every test gets a fresh main screen and web view.
     */
    @Before
    public void openMainScreen() {
        kv().putString("user_role", "CC");
        activity = Robolectric.setupActivity(MainActivity.class);
        page = activity.getWebView();
    }

    @Test
    public void storageSetsGetsAndDeletes() throws Exception {
        callFromPage(page, "storage", "setValue", "key", "grade", "value", "G3");
        assertEquals("G3", answer(callFromPage(page, "storage", "getValue", "key", "grade")).getJSONObject("data").getString("value"));
        callFromPage(page, "storage", "deleteValue", "key", "grade");
        // After deleteValue, getValue answers an empty string, not a missing value.
        assertEquals("", answer(callFromPage(page, "storage", "getValue", "key", "grade")).getJSONObject("data").getString("value"));
    }

    @Test
    public void navigationBarSetup() throws Exception {
        // backgroundColor is decimal "r,g,b", and alpha stays opaque, so "255,0,0" gives
        // Color.RED. Right items become TextViews in nav_right, with their id kept under the
        // tag_id tag.
        String answer = callBridge(page, "navigationbar", "setup", "params",
                "{\"title\":\"Classes\",\"backgroundColor\":\"255,0,0\",\"rightItems\":[{\"id\":\"add\",\"title\":\"Add\"}],"
                        + "\"leftItems\":[{\"id\":\"back_icon_id\",\"icon\":\"id:2131230855\"}]}");
        assertEquals(200, answer(answer).getInt("code"));
        assertEquals("Classes", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) activity.getNavigationBar().getBackground()).getColor());
        TextView add = (TextView) ((LinearLayout) activity.findViewById(R.id.nav_right)).getChildAt(0);
        assertEquals("add", add.getTag(R.string.tag_id));

        add.performClick();
        // The click event is JSON quoted again inside the loaded script, which is why the quotes
        // appear backslash-escaped.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\\\"target\\\":\\\"add\\\",\\\"type\\\":\\\"click\\\""));
        // the back item of Utils.generateBackItem (a fixed drawable id) goes back
        ((LinearLayout) activity.findViewById(R.id.nav_left)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkType() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network, so getNetworkType answers "wifi".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", answer(callBridge(page, "network", "getNetworkType")).getJSONObject("data").getString("type"));
    }

    @Test
    public void bottomNavigationSetsTabsAndSwitches() throws Exception {
        callBridge(page, "bottomnavigationbar", "setup", "items",
                "[{\"title\":\"Classes\",\"hash\":\"/classes\"},{\"title\":\"Me\",\"hash\":\"/me\"}]");
        LinearLayout bar = activity.findViewById(R.id.bottom_bar);
        // One tab view is created for each item in the array.
        assertEquals(2, bar.getChildCount());
        assertEquals("Me", ((TextView) bar.getChildAt(1)).getText().toString());

        bar.getChildAt(1).performClick();
        // A tab click puts a new web view in place. The page field still holds the old one, so the
        // later calls use activity.getWebView().
        assertNotEquals(page, activity.getWebView());
        // The tab loads the role's host plus "#" plus the item's hash. select with index 0 then
        // loads the first tab's hash.
        assertEquals("https://cc.management.example#/me", shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals(200, answer(callBridge(activity.getWebView(), "bottomnavigationbar", "select", "index", "0")).getInt("code"));
        assertEquals("https://cc.management.example#/classes", shadowOf(activity.getWebView()).getLastLoadedUrl());
    }
}
