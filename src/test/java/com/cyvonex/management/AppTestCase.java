package com.cyvonex.management;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.libs.hyper.webview.HyperWebView;
import com.cyvonex.management.util.KVUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the host's part (main process, routes, see Host), and a local server
 * on 127.0.0.1 standing in for the app's https hosts (*.example, pgyer.com and qq.com through Host.route,
 * with a test certificate the JVM trusts for the test). Subclasses need
 * {@code @LazyApplication(ON)} so the app is created after this setup.
 */
public abstract class AppTestCase {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    /**
     * String.matches needs the whole host to match: any host ending in .example, pgyer.com or
     * qq.com.
     */
    private static final String APP_HOSTS = ".*(\\.example|pgyer\\.com|qq\\.com)";

    /** Answers by path part: the first key the request path contains. */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected final MockWebServer server = new MockWebServer();
    private final String[] savedTrust = new String[TRUST.length];
    private Process process;

    @Before
    public void startHost() throws Exception {
        // The process must exist before the app is created, since the app checks the main process
        // by pid.
        process = Host.mainProcess();
        Host.registerRoutes();
        // the application is new in every test: let ARouter take it
        java.lang.reflect.Field hasInit = ARouter.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        // ... and FileProvider read its roots (in the new files dirs) again
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(AppTestCase.class.getResourceAsStream("example.p12"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // With no trust managers, the server only presents its key and never checks clients.
        tls.init(keys.getKeyManagers(), null, null);
        // true makes the server act as a tunnelling proxy. Each connection starts with CONNECT,
        // which dispatch answers by switching to TLS.
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    if (request.getPath().contains(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        // Loopback only, on a free port picked by the system (0).
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Proxy local = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        // Hosts that do not match go direct (null).
        Host.route(uri -> uri.getHost().matches(APP_HOSTS) ? local : null);
        String[] values = {AppTestCase.class.getResource("example.p12").getPath(), "changeit", "PKCS12"};
        for (int i = 0; i < TRUST.length; i++) {
            // Kept so stopHost can restore each property, or clear it if it was unset.
            savedTrust[i] = System.getProperty(TRUST[i]);
            System.setProperty(TRUST[i], values[i]);
        }
    }

    @After
    public void stopHost() throws Exception {
        // what the app still sends after the test reaches a closed local port, never the network
        Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1));
        // The rule is replaced rather than set to null, because clients built during the test keep
        // using the shared selector.
        Host.route(uri -> uri.getHost().matches(APP_HOSTS) ? closed : null);
        for (int i = 0; i < TRUST.length; i++) {
            if (savedTrust[i] == null) {
                // System.setProperty rejects a null value, so a property that was absent is
                // cleared instead.
                System.clearProperty(TRUST[i]);
            } else {
                System.setProperty(TRUST[i], savedTrust[i]);
            }
        }
        server.shutdown();
        process.destroy();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static MMKV kv() {
        // Getting the application first creates it under lazy loading, so it exists before KVUtil
        // is used.
        app();
        return KVUtil.INSTANCE.getStorageKV();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper until the condition holds (background work included), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give at least 10 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Waits for the next activity of the app that is started (system screens are passed over). */
    protected static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the queue, so intents without a component are dropped
        // while waiting.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** A page's bridge call: vkappbridge://module/method?params#cb; returns the page's answer. */
    protected static String callBridge(HyperWebView view, String module, String method, String... params) {
        // The fragment "cb" is the callback id the answer carries as responseId.
        Uri.Builder url = new Uri.Builder().scheme("vkappbridge").authority(module).path(method).fragment("cb");
        // params are name, value pairs; an odd count fails on the last name.
        for (int i = 0; i < params.length; i += 2) {
            url.appendQueryParameter(params[i], params[i + 1]);
        }
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url.build().toString());
        // Runs posted work so the answer's javascript: URL is loaded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * A call from the main screen's cc page, put back first: the shadow WebView takes the last
     * answer's javascript: URL for the page, which the bridges' guard refuses (a device keeps the page).
     */
    protected static String callFromPage(HyperWebView page, String module, String method, String... params) {
        page.loadUrl("https://cc.management.example#");
        return callBridge(page, module, method, params);
    }

    /** responseData {code, message, data} of a bridge answer. */
    protected static org.json.JSONObject answer(String js) throws org.json.JSONException {
        // The text between the first "(" and the last ")" is one JSON string literal. Wrapping it
        // as ["..."] lets JSONArray unquote it before it is read as an object.
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new org.json.JSONObject(new org.json.JSONArray("[" + quoted + "]").getString(0))
                .getJSONObject("responseData");
    }
}
