package com.cyvonex.management.wxapi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.ui.main.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;


import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share bridge on the real WeChat SDK; "WeChat" is a package registered with the package manager. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareTest extends AppTestCase {
    /**
     * Served as the image and compared byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private HyperWebView page;

    @Before
    public void openMainScreen() {
        kv().putString("user_role", "CC");
        // The page that the bridge calls go through; the CC role picks its URL.
        page = Robolectric.setupActivity(MainActivity.class).getWebView();
    }

    private static void installWeChat() {
        // Registering the package alone makes WeChat count as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** The request the SDK handed to WeChat. */
    private static SendMessageToWX.Req sentToWeChat() throws InterruptedException {
        Intent sent = nextStarted();
        // a link share first brings WeChat to the front (its launch intent), then hands over the request
        while (!"com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(sent.getComponent().getClassName())) {
            sent = nextStarted();
        }
        // Rebuilds the request from the extras the SDK sent.
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void imageShareGoesToWeChatAndItsAnswerReturnsToThePage() throws Exception {
        installWeChat();
        answers.put("/share.png", new MockResponse().setBody(new Buffer().write(IMAGE)));
        String before = shadowOf(page).getLastLoadedUrl();
        callBridge(page, "share", "info", "title", "Class report", "description", "Week 3", "type", "1",
                "channel", "moments", "imageUrl", "https://cc.management.example/share.png");
        // Nothing is loaded into the page until WeChat answers.
        assertEquals(before, shadowOf(page).getLastLoadedUrl());

        SendMessageToWX.Req req = sentToWeChat();
        // The moments channel maps to the timeline scene. The image is sent as downloaded bytes.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertArrayEquals(IMAGE, ((WXImageObject) req.message.mediaObject).imageData);

        // WeChat answers through the app's callback screen
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The answer carries the request's transaction so it matches that share.
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer is addressed to this app's package and names its WeChat app id.
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        Intent answer = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // Only after WeChat answers does the page get code 200.
        assertEquals(200, answer(shadowOf(page).getLastLoadedUrl()).getInt("code"));
    }

    @Test
    public void imageThatCannotBeHadAnswersThePageWithTheError() throws Exception {
        installWeChat();
        // Nothing serves missing.png, so the page gets 500 and the failing path in the message.
        callBridge(page, "share", "info", "title", "Class report", "type", "1", "channel", "wechat",
                "imageUrl", "https://cc.management.example/missing.png");
        waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("responseData"));
        org.json.JSONObject answer = answer(shadowOf(page).getLastLoadedUrl());
        assertEquals(500, answer.getInt("code"));
        assertTrue(answer.getString("message").contains("missing.png"));
    }

    @Test
    public void unreachableImageOrBadImageDataAnswersThePageWithTheError() throws Exception {
        installWeChat();
        // An unreachable port and imageData that isn't base64 both end in 500.
        for (String[] image : new String[][]{{"imageUrl", "https://127.0.0.1:1/share.png"}, {"imageData", "not base64"}}) {
            callFromPage(page, "share", "info", "type", "1", image[0], image[1]);
            waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("responseData"));
            assertEquals(500, answer(shadowOf(page).getLastLoadedUrl()).getInt("code"));
        }
    }

    @Test
    public void linkShareNeedsOnlyTheLinkFields() throws Exception {
        installWeChat();
        callBridge(page, "share", "info", "title", "Open day", "description", "Sign up", "type", "0",
                "channel", "wechat", "link", "https://cc.management.example/open-day");
        SendMessageToWX.Req req = sentToWeChat();
        // The wechat channel maps to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://cc.management.example/open-day", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Open day", req.message.title);
    }

    @Test
    public void miniProgramCarriesTheBundledCover() throws Exception {
        installWeChat();
        callBridge(page, "share", "info", "title", "Trial class", "type", "4", "channel", "moments",
                "link", "https://cc.management.example/trial", "miniId", "gh_trial", "miniPath", "pages/trial");
        SendMessageToWX.Req req = sentToWeChat();
        // A mini program (type 4) goes to a session even with the moments channel. Its cover is
        // the bundled asset.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXMiniProgramObject) req.message.mediaObject).userName.startsWith("gh_trial"));
        assertArrayEquals(readAsset("mini_program.jpg"), req.message.thumbData);
    }

    private static byte[] readAsset(String name) throws java.io.IOException {
        try (java.io.InputStream in = app().getAssets().open(name)) {
            return okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
        }
    }

    @Test
    public void withoutWeChatTheBridgeAnswersItsError() throws Exception {
        // Support is answered with 1 even without WeChat installed. A share then fails with 500
        // and starts nothing.
        assertEquals(1, answer(callFromPage(page, "share", "support", "channel", "wechat")).getJSONObject("data").getInt("support"));
        assertEquals(500, answer(callFromPage(page, "share", "info", "title", "x", "type", "0", "link", "https://a.example")).getInt("code"));
        assertTrue(shadowOf(app()).getNextStartedActivity() == null);
    }
}
