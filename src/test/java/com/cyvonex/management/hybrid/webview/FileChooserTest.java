package com.cyvonex.management.hybrid.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.hybrid.activity.RouterActivity;
import com.cyvonex.management.ui.login.LoginActivity;
import com.cyvonex.management.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's file input: the app's chrome client picks from the gallery or takes a photo. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileChooserTest extends AppTestCase {
    /**
     * Typed as BaseActivity, so the main, login and router screens all fit.
     */
    private BaseActivity activity;
    private HyperWebView page;
    private Uri[] chosen;

    @Before
    public void openMainScreen() {
        kv().putString("user_role", "LP");
        // Both permissions are granted before the screen opens. The tests expect the picker or
        // camera intent as the next activity started for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(MainActivity.class);
        page = activity.getWebView();
    }

    /**
     * Offers one image type. capture true asks for the camera, false for the gallery. The client
     * must return true, which means it kept the callback. Picked URIs land in chosen.
     */
    private Intent choose(boolean capture) {
        WebChromeClient client = shadowOf(page).getWebChromeClient();
        assertTrue(client.onShowFileChooser(page, uris -> chosen = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent returns null, so the client has to build its own intent.
            public Intent createIntent() { return null; }
        }));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPickReturnsThePickedFile() {
        Intent picker = choose(false);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A result of OK with the URI as data reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen);
    }

    @Test
    public void loginAndPushPagesPickFilesToo() {
        activity = Robolectric.setupActivity(LoginActivity.class);
        page = activity.getWebView();
        assertEquals(Intent.ACTION_GET_CONTENT, choose(false).getAction());
        // Opens the router screen with ARouter.RAW_URI set to a page URL.
        Intent push = new Intent(app(), RouterActivity.class).putExtra(ARouter.RAW_URI, "https://cc.management.example/notice");
        activity = Robolectric.buildActivity(RouterActivity.class, push).setup().get();
        page = activity.getWebView();
        assertEquals(Intent.ACTION_GET_CONTENT, choose(false).getAction());
    }

    @Test
    public void pageOnAWrapperOfTheScreenPicksFilesToo() {
        // The view's context is a MutableContextWrapper around the screen, not the screen itself.
        // The chooser must still start on that screen.
        page = new HyperWebView(new MutableContextWrapper(activity));
        page.setWebChromeClient(new CustomWebChromeClient(null));
        assertEquals(Intent.ACTION_GET_CONTENT, choose(false).getAction());
    }

    @Test
    public void cameraReturnsThePhotoPathAndCancelReleasesTheChooser() {
        Intent camera = choose(true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data intent. The path comes from a file the client named
        // photo_ followed by digits and .jpg.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, chosen.length);
        assertTrue(chosen[0].getPath().matches(".*/photo_\\d+\\.jpg"));

        // A cancel answers an empty array, not null, so the page's file input is released.
        shadowOf(activity).receiveResult(choose(true), Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen.length);
    }
}
