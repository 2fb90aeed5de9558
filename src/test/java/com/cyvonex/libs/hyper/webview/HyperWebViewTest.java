package com.cyvonex.libs.hyper.webview;

import android.app.Application;
import android.webkit.WebViewClient;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import com.cyvonex.libs.hyper.GoBackCallBack;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.LoadingListener;
import com.cyvonex.libs.hyper.Module;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.management.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test plays the page: it sends bridge URLs through the WebViewClient and reads the JS sent back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyperWebViewTest {
    private static final String PAGE = "https://page.example/app/index.html";
    /**
     * Every answer arrives as one javascript: URL that calls this function with a single argument.
     * call() strips this prefix and the final ")" to get that argument.
     */
    private static final String PREFIX = "javascript:VKAppBridge.receiveFromNative(";

    private Application app;
    private HyperWebView webView;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HyperEngine.initialize(app, false);
        HyBooster.init(app, null, null);
        webView = new HyperWebView(app);
        webView.loadUrl(PAGE);
    }

    @After
    public void tearDown() {
        // The guard is set on HyperEngine statically, so it outlives the test. This puts back the
        // accept-all guard after the test that installs a refusing one.
        HyperEngine.setGuard(url -> true);
    }

    /** Loads the URL through the WebViewClient as the page's navigation would; returns whether native took it. */
    private boolean navigate(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** Calls the bridge and returns the {responseId, responseData} that native sent to VKAppBridge. */
    private JSONObject call(String url) throws Exception {
        assertTrue(navigate(url));
        String js = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is the failure message, so a mismatch shows what native actually sent.
        assertTrue(js, js.startsWith(PREFIX) && js.endsWith(")"));
        // The argument is a JSON string literal that holds the JSON object, so it is parsed twice.
        // JSONTokener unquotes "{\"responseId\":\"cb1\",...}" to {"responseId":"cb1",...}, which
        // is then read as an object.
        String quoted = js.substring(PREFIX.length(), js.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    private static int code(JSONObject answer) throws Exception {
        return answer.getJSONObject("responseData").getInt("code");
    }

    @Test
    public void appEnvAnswersDeviceAndAppInfo() throws Exception {
        // The fragment after # is the callback id and comes back as responseId.
        JSONObject answer = call("vkappbridge://app/env#cb1");
        assertEquals("cb1", answer.getString("responseId"));
        assertEquals(200, code(answer));
        JSONObject data = answer.getJSONObject("responseData").getJSONObject("data");
        assertEquals(app.getPackageName(), data.getString("aid"));
        assertEquals(app.getString(R.string.app_name), data.getString("app"));
        assertEquals("1.9.7", data.getString("vn"));
    }

    @Test
    public void appAvailableListsRegisteredModules() throws Exception {
        JSONObject data = call("vkappbridge://app/available#cb2").getJSONObject("responseData").getJSONObject("data");
        assertEquals("[\"show\"]", data.getJSONArray("toast").toString());
        String app = data.getJSONArray("app").toString();
        assertTrue(app, app.contains("\"env\"") && app.contains("\"available\"") && app.contains("\"openURL\""));
    }

    @Test
    public void appOpenUrlLoadsRelativeUrlInThisView() {
        assertTrue(navigate("vkappbridge://app/openURL?url=next.html&target=_self#cb3"));
        assertEquals("https://page.example/app/next.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void historyBackGoesBackOrFinishesAndGoReportsTheStep() {
        webView.setFinishListener(() -> events.add("finish"));
        HyperEngine.setGoBackCallBack(step -> events.add("go " + step));
        // The shadow starts with canGoBack false, so this first back finishes the view. After
        // setCanGoBack(true), the second back calls goBack once. go only reports its step to the
        // callback.
        navigate("vkappbridge://history/back");
        shadowOf(webView).setCanGoBack(true);
        navigate("vkappbridge://history/back");
        navigate("vkappbridge://history/go?index=-2");
        assertEquals("[finish, go -2]", events.toString());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void loadingStartAndStopReachTheListener() {
        webView.setLoadingListener(new LoadingListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });
        navigate("vkappbridge://loading/start");
        navigate("vkappbridge://loading/stop");
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void toastShowShowsTheText() {
        assertTrue(navigate("vkappbridge://toast/show?text=Saved%20it&duration=2000"));
        assertEquals("Saved it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownModuleOrMethodAnswers404() throws Exception {
        // An unknown module and an unknown method on a known module both answer 404.
        assertEquals(404, code(call("vkappbridge://nosuch/env#cb4")));
        assertEquals(404, code(call("vkappbridge://app/nosuch#cb5")));
    }

    @Test
    public void urlInterceptorStopsTheUrlItHandles() {
        List<String> seen = new ArrayList<>();
        HyperEngine.setUrlInterceptor(url -> {
            seen.add(url.getUrl());
            if (url.getUrl().startsWith("vkmanagement://")) {
                url.setShouldContinueProcess(false);
            }
            return url;
        });
        // The interceptor sees every URL. A URL it stops counts as taken by native (true). The
        // https URL it lets through is left to the WebView (false), and seen holds both.
        assertTrue(navigate("vkmanagement://classroom?classId=7"));
        assertFalse(navigate("https://page.example/app/other.html"));
        assertEquals(2, seen.size());
    }

    /**
     * Registered for the WebView bridge only, not for Weex.
     */
    @Module(name = "echo", forWebView = true, forWeex = false)
    public static class EchoModule extends HyperModule {
        @JSMethod
        public void echo(@Param("n") int n, @Param("flag") boolean flag, @Param("params") Map<String, Object> params,
                         @Param("items") List<Map<String, String>> items, JSCallback callback) throws Exception {
            // Lets the test make the method itself throw; that fault answers 500.
            if (n < 0) {
                throw new IllegalStateException("negative");
            }
            JSONObject data = new JSONObject().put("n", n).put("flag", flag)
                    .put("title", params.get("title")).put("first", items.get(0).get("id"));
            callback.invoke(new ResponseBody(200, data));
        }
    }

    @Test
    public void paramsAreBoundByTypeAndFaultsAnswerTheirCodes() throws Exception {
        HyperEngine.addModule(EchoModule.class);
        // params decodes to {"title":"T"} and items to [{"id":"a"}]. The single capital N is
        // replaced below with 5, "five" or -1, so no other capital N may appear in this string.
        String query = "?n=N&flag=true&params=%7B%22title%22%3A%22T%22%7D&items=%5B%7B%22id%22%3A%22a%22%7D%5D#cb";
        JSONObject answer = call("vkappbridge://echo/echo" + query.replace("N", "5"));
        assertEquals("{\"n\":5,\"flag\":true,\"title\":\"T\",\"first\":\"a\"}",
                answer.getJSONObject("responseData").getJSONObject("data").toString());
        // "five" cannot bind to the int n, which answers 400 before the method runs.
        assertEquals(400, code(call("vkappbridge://echo/echo" + query.replace("N", "five"))));
        assertEquals(500, code(call("vkappbridge://echo/echo" + query.replace("N", "-1"))));
        // From here every page.example URL is refused, so the page's call must answer 403.
        HyperEngine.setGuard(url -> !url.startsWith("https://page.example"));
        webView.loadUrl(PAGE); // the shadow WebView counts the answers' javascript: URLs as pages
        assertEquals(403, code(call("vkappbridge://app/env#cb")));
    }
}
