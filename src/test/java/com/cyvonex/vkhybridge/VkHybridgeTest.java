package com.cyvonex.vkhybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.cyvonex.vkhybridge.appBrigdgeContainer.CommonWebView;
import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.JsCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VkHybridgeTest {

    /** The page side: remembers the page it shows and the JavaScript native code sends to it. */
    public static class Page extends CommonWebView {
        /**
         * Calls and answers from native code, parsed, newest last.
         */
        public final List<JSONObject> received = new ArrayList<>();
        private String page;

        public Page(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            String prefix = "javascript:VKAppBridge.receiveFromNative(";
            if (url.startsWith(prefix)) {
                try {
                    String quoted = url.substring(prefix.length(), url.length() - 1);
                    // Unquotes a JavaScript string argument if there is one. toString then yields
                    // the object's JSON text.
                    received.add(new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
            // getUrl reports the last real page, which is what the whitelist tests vary.
            page = url;
            super.loadUrl(url);
        }

        @Override
        public String getUrl() {
            return page;
        }

        /** The page navigates to a URL, as a click or location change would. */
        public boolean navigate(String url) {
            // True when the bridge consumed the URL. Other schemes return false and load normally.
            return getWebViewClient().shouldOverrideUrlLoading(this, url);
        }

        public JSONObject last() {
            return received.get(received.size() - 1);
        }

        public int lastCode() throws Exception {
            // Throws when the last message is a call rather than an answer.
            return last().getJSONObject("responseData").getInt("code");
        }
    }

    private Context context;
    private Page page;

    /** Fresh bridge singletons per test, as in a newly started app. */
    public static void resetBridge() throws Exception {
        // Clears the static mInstance field of each singleton. A rename of either field makes
        // every test fail here with NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{VkHybridge.class, AppBridge.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetBridge();
        context = RuntimeEnvironment.getApplication();
        VkHybridge.init(context);
        VkHybridge.addInterceptSourceUrlRegex("lessons\\.example");
        page = new Page(context);
        // A whitelisted host, so calls are answered unless a test loads another page.
        page.loadUrl("https://lessons.example/course.html");
    }

    @Test
    public void appEnvAnswersTheDeviceAndApp() throws Exception {
        assertTrue(page.navigate("vkappbridge://app/env#cb1"));
        assertEquals("cb1", page.last().getString("responseId"));
        JSONObject res = page.last().getJSONObject("responseData");
        assertEquals(200, res.getInt("code"));
        assertEquals(context.getPackageName(), res.getJSONObject("data").getString("aid"));
        assertEquals("a", res.getJSONObject("data").getString("os"));
    }

    @Test
    public void appEnvNamesAnAppWhoseLabelIsALiteralString() throws Exception {
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // With no label resource, the label is the literal nonLocalizedLabel. The name is cleared
        // so the answer comes from that label.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Lessons";
        VkHybridge.setAppName(null);
        page.navigate("vkappbridge://app/env#cb11");
        assertEquals("Lessons", page.last().getJSONObject("responseData").getJSONObject("data").getString("app"));
    }

    @Test
    public void appAvailableListsRegisteredMethods() throws Exception {
        page.navigate("vkappbridge://app/available#cb2");
        JSONObject data = page.last().getJSONObject("responseData").getJSONObject("data");
        assertEquals(2, data.getJSONArray("app").length());
        assertEquals("show", data.getJSONArray("toast").getString(0));
    }

    @Test
    public void toastShowShowsTheTextAndBadParamsAnswer400() throws Exception {
        // A complete call shows the toast and sends no answer. Dropping duration gets a 400
        // answer.
        page.navigate("vkappbridge://toast/show?text=hello&duration=1500#cb3");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(page.received.isEmpty());
        page.navigate("vkappbridge://toast/show?text=hello#cb4");
        assertEquals(400, page.lastCode());
    }

    @Test
    public void registeredMethodAnswersThroughJsCallBack() throws Exception {
        VkHybridge.registMethod(new IAppMethod("user/echo") {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                try {
                    callBack.onSuccess(new JSONObject().put("name", params.getString("name")));
                } catch (Exception e) {
                    callBack.onNativeMethodException(e.getMessage());
                }
            }
        });
        page.navigate("vkappbridge://user/echo?name=Ann#cb5");
        assertEquals("Ann", page.last().getJSONObject("responseData").getJSONObject("data").getString("name"));
        page.navigate("vkappbridge://user/nothing#cb6");
        // A method nobody registered is answered with 404.
        assertEquals(404, page.lastCode());
        // Other schemes are not the bridge's
        assertFalse(page.navigate("https://lessons.example/next.html"));
    }

    @Test
    public void readyHandshakeAndRegisteredEventsAreResetByANewPage() throws Exception {
        // With event registration required, the ready handshake alone does not allow calls.
        VkHybridge.init(context, new HybridgeConfig.Builder().setIsShouldRegistJsEvent(true).build());
        assertFalse(VkHybridge.callJsMethod(page, "replay/update", null, null));
        page.navigate("vkappbridge://__bridge_ready__#r");
        page.navigate("vkappbridge://__bridge_regist_event__?event=replay/update#e");
        // neither handshake URL is answered
        assertTrue(page.received.isEmpty());
        // Allowed only after the page registered this event.
        assertTrue(VkHybridge.callJsMethod(page, "replay/update", null, null));
        page.getWebViewClient().onPageStarted(page, "https://lessons.example/other.html", null);
        // A new page start drops the handshake and the registrations.
        assertFalse(VkHybridge.callJsMethod(page, "replay/update", null, null));
    }

    @Test
    public void callJsMethodSendsTheCallAndTheReplyComesBack() throws Exception {
        page.navigate("vkappbridge://__bridge_ready__");
        final JSONObject[] reply = new JSONObject[1];
        assertTrue(VkHybridge.callJsMethod(page, "replay/seek", new JSONObject().put("time", 5), data -> reply[0] = data));
        JSONObject call = page.last();
        assertEquals("replay/seek", call.getString("method"));
        assertEquals(5, call.getJSONObject("data").getInt("time"));
        // The callbackId from the call routes the reply. Query parameters arrive as string values,
        // so ok is "1".
        page.navigate("vkappbridge://__bridge_callback__?ok=1#" + call.getString("callbackId"));
        assertEquals("1", reply[0].getString("ok"));
    }

    @Test
    public void pagesOutsideTheWhitelistAreRefused() throws Exception {
        // The check uses the showing page's host: here 403.
        page.loadUrl("https://other.example/page.html");
        assertTrue(page.navigate("vkappbridge://app/env#cb7"));
        assertEquals(403, page.lastCode());
        // a host that only contains the whitelisted one is another site; a subdomain is the site's own
        page.loadUrl("https://otherlessons.example/page.html");
        page.navigate("vkappbridge://app/env#cb9");
        assertEquals(403, page.lastCode());
        page.loadUrl("https://www.lessons.example/page.html");
        page.navigate("vkappbridge://app/env#cb10");
        assertEquals(200, page.lastCode());
        // a page without a host (offline file) is refused too, not a crash
        page.loadUrl("file:///android_asset/page.html");
        page.navigate("vkappbridge://app/env#cb8");
        assertEquals(403, page.lastCode());
    }
}
