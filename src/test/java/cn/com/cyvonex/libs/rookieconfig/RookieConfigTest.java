package cn.com.cyvonex.libs.rookieconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;


import cn.com.cyvonex.libs.rookieconfig.condidate.VKDefCandidateCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKIntCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKVersionCompare;
import cn.com.cyvonex.libs.rookieconfig.core.AbsDataCenter;
import cn.com.cyvonex.libs.rookieconfig.core.DataDispatcher;
import cn.com.cyvonex.libs.rookieconfig.core.HttpEngine;
import cn.com.cyvonex.libs.rookieconfig.core.http.CoreHttpDataCenter;
import cn.com.cyvonex.libs.rookieconfig.core.http.LongChainInterceptor;
import cn.com.cyvonex.libs.rookieconfig.listener.VKConfigListener;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessage;

import com.taobao.accs.base.TaoBaseService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RookieConfigTest extends AppTestCase {

    /**
     * Calls run on this one thread so the test thread stays free to wait and deliver the channel's
     * callbacks.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private final MockWebServer channel = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        channel.start();
        // the config host reaches the https server of AppTestCase; the plain-http *.example hosts (channel and API) this one
        Proxy config = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        Proxy plain = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", channel.getPort()));
        // A host matching neither rule gets null, meaning no proxy.
        Host.route(uri -> uri.getHost().startsWith("config") ? config : uri.getHost().endsWith(".example") ? plain : null);
    }

    @After
    public void tearDown() throws IOException {
        // HttpEngine and RookieConfigHolder are process-wide. Their settings are put back so one
        // test's timeout, strategy or user does not reach the next.
        caller.shutdownNow();
        channel.shutdown();
        HttpEngine.getInstance().setEnable(false);
        HttpEngine.getInstance().setTimeOut(10);
        HttpEngine.getInstance().setErrorStrategy(0);
        HttpEngine.getInstance().setUserId("");
        RookieConfigHolder.setInstance(null);
    }

    /** As ManagementApplication.initRookieConfig builds it (debug build, channel off). */
    private RookieConfig.Builder appBuilder() {
        return new RookieConfig.Builder(app)
                .appKey("YOUR_EMAS_APPID")
                .securityKey("YOUR_EMAS_SECRET")
                .env(false)
                .enablePrintLog(true)
                .appVersion("2.3.0")
                .env(0)
                .enableChannelService(false);
    }

    /** The config host's answer for appBuilder's app: namespaces in JSON, written with ' for ". */
    private void configHost(String namespaces) {
        // The key is the path and query the config host receives for this app key and version, so
        // a change to appVersion needs it changed too. For example, {'a':'1'} is sent as
        // {"a":"1"}.
        answers.put("/orange/configs?appKey=YOUR_EMAS_APPID&appVersion=2.3.0", json(namespaces.replace('\'', '"')));
    }

    private RookieConfig startChannel() throws Exception {
        // Remote config is off so only the channel starts.
        RookieConfig rc = new RookieConfig.Builder(app).enableRemoteConfig(false)
                .enableChannelService(true).env(0).builder();
        RookieConfigHolder.setInstance(rc);
        // The test waits until HttpEngine reports enabled before any long-link call is made.
        waitFor(() -> HttpEngine.getInstance().isEnable());
        return rc;
    }

    /** A request marked for the long link. */
    private static Request longChain(String url) {
        // Only requests with this header go over the long link. Unmarked ones go straight over
        // HTTP.
        return new Request.Builder().url(url).header(Constants.LONG_CHAIN_HEADER_KEY, "true").build();
    }

    /** Runs the call off the main thread, which meanwhile delivers the channel's callbacks. */
    private Response call(OkHttpClient client, String url) throws Exception {
        Future<Response> response = caller.submit(() -> client.newCall(longChain(url)).execute());
        // get is called only after isDone, so it never blocks the waiting thread.
        waitFor(response::isDone);
        return response.get();
    }

    @Test
    public void startsLikeTheAppAndChecksConfigOnReturnToForeground() throws Exception {
        // The first fetch happens with no user id, so ns_start's user_id=u1 condition is not met
        // and "k" stays at its default.
        configHost("{'ns_start':{'configs':{'k':'v'},'condition':'app_ver>=2.2&user_id=u1'},'ns_seen':{'content':'c'}}");
        RookieConfig rc = appBuilder().builder();
        RookieConfigHolder.setInstance(rc);
        waitFor(() -> "c".equals(rc.getCustomConfig("ns_seen", null)));
        // Setting the user alone does not re-apply the fetched condition, as the next assertion
        // expects "def".
        rc.setUserId("u1");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("def", rc.getConfig("ns_start", "k", "def"));
        configHost("{'ns_start':{'configs':{'k':'v2'},'condition':'user_id=u1'}}");
        // Going to the background and returning must trigger a new fetch, which picks up v2.
        activity.pause().stop();
        activity.restart();
        waitFor(() -> "v2".equals(rc.getConfig("ns_start", "k", "def")));
    }

    @Test
    public void readsConfigsWithDefaultsWhenAbsentAndKeepsThemWhenTheHostFails() throws Exception {
        configHost("{'ns_read':{'configs':{'a':'1','b':'2'},'content':'text'}}");
        RookieConfig rc = appBuilder().builder();
        waitFor(() -> rc.getConfigs("ns_read") != null);
        assertEquals("1", rc.getConfig("ns_read", "a", "def"));
        assertEquals("def", rc.getConfig("ns_read", "none", "def"));
        assertEquals("def", rc.getConfig("ns_absent", "a", "def"));
        assertEquals(Map.of("a", "1", "b", "2"), rc.getConfigs("ns_read"));
        assertNull(rc.getConfigs("ns_absent"));
        assertEquals("text", rc.getCustomConfig("ns_read", "def"));
        assertEquals("def", rc.getCustomConfig("ns_absent", "def"));

        // With no answers, the config host fails the forced fetch.
        answers.clear();
        rc.forceCheckUpdate();
        // takeRequest replays requests from the start, so the two fetches counted are the first
        // one and the failing forced one. A missing fetch gives null after 10 s and fails the
        // test.
        int fetches = 0;
        while (fetches < 2) {
            fetches += server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/orange/configs") ? 1 : 0;
        }
        configHost("{'ns_more':{'content':'more'}}");
        rc.forceCheckUpdate();
        waitFor(() -> rc.getCustomConfig("ns_more", null) != null);
        // Values from before the failed fetch are kept.
        assertEquals("1", rc.getConfig("ns_read", "a", "def"));
    }

    @Test
    public void listenersGetKeysOrCustomValueUntilUnregistered() throws Exception {
        configHost("{'ns_listen':{'configs':{'a':'1'},'content':'text-1'}}");
        RookieConfig rc = appBuilder().builder();
        List<Map<String, String>> kv = new ArrayList<>();
        List<Map<String, String>> custom = new ArrayList<>();
        String[] ns = {"ns_listen"};
        VKConfigListener kvListener = (namespace, configs) -> kv.add(configs);
        // true delivers the key-value map. false delivers only the custom content, under
        // CUSTOM_CONFIG_KEY and with no keys.
        rc.registerListener(ns, kvListener, true);
        rc.registerListener(ns, (namespace, configs) -> custom.add(configs), false);
        waitFor(() -> custom.size() == 1);
        assertEquals("1", kv.get(0).get("a"));
        assertEquals("text-1", custom.get(0).get(Constants.CUSTOM_CONFIG_KEY));
        assertNull(custom.get(0).get("a"));

        // Removing one listener leaves the other registered for the same namespace.
        rc.unregisterListener(ns, kvListener);
        configHost("{'ns_listen':{'configs':{'a':'2'},'content':'text-2'}}");
        rc.forceCheckUpdate();
        waitFor(() -> custom.size() == 2);
        assertEquals(1, kv.size());
        assertEquals("text-2", custom.get(1).get(Constants.CUSTOM_CONFIG_KEY));
        // Removing by namespace drops the rest. The wait on the stored value shows the update
        // still arrived with no listener called.
        rc.unregisterListener(ns);
        configHost("{'ns_listen':{'configs':{'a':'3'},'content':'text-3'}}");
        rc.forceCheckUpdate();
        waitFor(() -> "text-3".equals(rc.getCustomConfig("ns_listen", null)));
        assertEquals(2, custom.size());
    }

    /** A custom compare, judged through the wrapper Converter installs on the Orange candidate. */
    public static class SameLengthCompare extends VKDefCandidateCompare {
        @Override
        public boolean equals(String clientValue, String serverValue) {
            // "abcd" matches the server's "wxyz" (both 4 long) but not "xyz", so ns_grey applies
            // and ns_grey_no does not.
            return clientValue.length() == serverValue.length();
        }
    }

    @Test
    public void greyReleaseCandidatesReachTheStoreWithTheirCompares() throws Exception {
        // With a version compare, 2.10.1 is above 2.9, although as plain text it sorts below.
        configHost("{'ns_grey':{'configs':{'k':'grey'},'condition':'grade>=9&sdk>2.9&school~north&class_code=wxyz'},"
                + "'ns_grey_no':{'configs':{'k':'grey'},'condition':'class_code=xyz'}}");
        RookieConfig rc = appBuilder().candidates(Arrays.asList(
                new VKCandidate("grade", "10", VKIntCompare.class),
                new VKCandidate("sdk", "2.10.1", VKVersionCompare.class))).builder();
        // Candidates added after build must reach the evaluation as well as those given to the
        // builder.
        rc.addCandidate(new VKCandidate("school", "north-7"));
        rc.addCandidate(new VKCandidate("class_code", "abcd", SameLengthCompare.class));
        waitFor(() -> "grey".equals(rc.getConfig("ns_grey", "k", "def")));
        assertEquals("def", rc.getConfig("ns_grey_no", "k", "def"));
    }

    /**
     * The center claims only its own dataId and records the send code and the down data for the
     * test to read.
     */
    static class RecordingCenter extends AbsDataCenter<Void> {
        final String dataId;
        /**
         * These fields are written on a callback thread and read on the test thread, hence
         * volatile.
         */
        volatile int sendCode;
        volatile byte[] down;

        RecordingCenter(String dataId) {
            this.dataId = dataId;
        }

        @Override
        protected Void insertWhenSend(String dataId) {
            return null;
        }

        @Override
        protected void updateAfterSend(String dataId, int code) {
            sendCode = code;
        }

        @Override
        protected void updateWhenResponse(String dataId, int code, byte[] response) {
        }

        @Override
        protected void updateWhenReceiveDownData(String serviceId, String userId, String dataId, byte[] response, TaoBaseService.ExtraInfo extraInfo) {
            down = response;
        }

        @Override
        protected boolean contains(String dataId) {
            return this.dataId.equals(dataId);
        }
    }

    @Test
    public void channelBindsSendsAndDispatchesDownData() throws Exception {
        channel.enqueue(new MockResponse().setBody("pong"));
        RookieConfig rc = startChannel();
        rc.bindUser("teacher-7");
        waitFor(() -> "teacher-7".equals(HttpEngine.getInstance().getUserId()));
        RecordingCenter center = new RecordingCenter("d-1");
        DataDispatcher.getInstance().registerDataCenter("test", center);
        try {
            // setData answers with the message's dataId.
            assertEquals("d-1", rc.setData(new VKChannelMessage("teacher-7", "laf_dev", "ping".getBytes(), "d-1")));
            waitFor(() -> center.down != null);
            assertEquals(200, center.sendCode);
            assertEquals("pong", new String(center.down));
            // The upload reaches the channel through the plain proxy in absolute form, with
            // laf_dev as the path.
            RecordedRequest up = channel.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("channel-qa.example", up.getHeader("Host"));
            assertTrue(up.getRequestLine(), up.getRequestLine().startsWith("POST http://channel-qa.example/laf_dev "));
            assertEquals("ping", up.getBody().readUtf8());
        } finally {
            DataDispatcher.getInstance().unRegisterDataCenter("test");
        }
    }

    @Test
    public void httpCallIsAnsweredOverTheLongLink() throws Exception {
        channel.enqueue(new MockResponse().setBody("from-gateway").addHeader("X-Gw", "1"));
        startChannel();
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new LongChainInterceptor()).build();
        // The private map of waiting calls is read by reflection. The size returns to its earlier
        // value once the answer has arrived.
        Field slots = CoreHttpDataCenter.class.getDeclaredField("dataCenter");
        slots.setAccessible(true);
        Map<?, ?> waiting = (Map<?, ?>) slots.get(CoreHttpDataCenter.getInstance());
        int before = waiting.size();
        Response response = call(client, "http://api.example/classes?id=3");
        assertEquals(before, waiting.size());
        assertEquals(200, response.code());
        assertEquals("1", response.header("X-Gw"));
        assertEquals("from-gateway", response.body().string());
        // Exactly one request: the call is answered over the link and not repeated over HTTP.
        assertEquals(1, channel.getRequestCount());
        String line = channel.takeRequest().getRequestLine();
        assertTrue(line, line.startsWith("GET http://api.example/classes?id=3 "));

        // a call not marked for the long link goes straight over HTTP (the link would time out in 1 s)
        HttpEngine.getInstance().setTimeOut(1);
        channel.enqueue(new MockResponse().setBody("plain-http"));
        Request plain = new Request.Builder().url("http://api.example/plain").build();
        // A bounded get makes the test fail rather than hang.
        assertEquals("plain-http", caller.submit(() -> client.newCall(plain).execute()).get(10, TimeUnit.SECONDS).body().string());
    }

    @Test
    public void longLinkTimeoutOrDegradeFallsBackToHttp() throws Exception {
        startChannel();
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new LongChainInterceptor()).build();
        Request request = longChain("http://api.example/classes");

        // timeout: the link's answer is not delivered (main thread busy) within the 1 s limit
        HttpEngine.getInstance().setTimeOut(1);
        // Two answers are queued. The link's answer arrives too late, so the HTTP fallback takes
        // the second.
        channel.enqueue(new MockResponse().setBody("late-link"));
        channel.enqueue(new MockResponse().setBody("via-http"));
        Response response = caller.submit(() -> client.newCall(request).execute()).get(10, TimeUnit.SECONDS);
        assertEquals("via-http", response.body().string());
        // Running the main looper delivers the late link answer now, so it cannot spill into the
        // degrade case.
        shadowOf(Looper.getMainLooper()).idle();

        // degrade: the gateway cannot reach the server and the strategy says use HTTP
        HttpEngine.getInstance().setErrorStrategy(HttpEngine.DEGRADATION_STRATEGY_USE_HTTP_WHEN_RECEIVE_ERROR_RESPONSE);
        // Cutting the connection makes the link call fail, which under this strategy sends the
        // call over HTTP.
        channel.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        channel.enqueue(new MockResponse().setBody("http-after-degrade"));
        assertEquals("http-after-degrade", call(client, "http://api.example/classes").body().string());
        // The 4 requests are late-link, via-http, the failed link call and http-after-degrade.
        assertEquals(4, channel.getRequestCount());
    }
}
