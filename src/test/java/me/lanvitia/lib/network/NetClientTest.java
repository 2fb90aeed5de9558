package me.lanvitia.lib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import me.lanvitia.lib.network.adapter.NonRestfulAdapterFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import com.cyvonex.management.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetClientTest {

    static class Pong implements NonRestfulAdapterFactory.Result {
        int code = 200;
        String message;
        String msg;

        public int getCode() { return code; }

        public String getMessage() { return message; }

        public String toString() { return msg; }
    }

    interface Api {
        @GET("ping")
        Observable<Pong> ping(@Query("q") String q);
    }

    static class Recorder<T> extends AbstractResponseProcessor<T> {
        final List<String> log = new CopyOnWriteArrayList<>();

        public void onSuccess(T t) {
            log.add("success " + t + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        public boolean onException(IOException e) { log.add("exception"); return true; }

        public boolean onError(int code, BusinessException e) {
            log.add("error " + code + " " + e.code + " " + e.getMessage());
            return true;
        }

        protected void handleError(int code, BusinessException e) { log.add("handleError " + code); }

        protected void handleUnknownThrowable(Throwable t) { log.add("unknown " + t); }

        protected void handleException(IOException e) { log.add("handleException"); }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Proxy> routes = new HashMap<>();
    private final List<String> tracked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        server.start(InetAddress.getLoopbackAddress(), 0);
        // *.example hosts go to the local server, or to the proxy a test names for the host
        Host.route(uri -> uri.getHost().endsWith(".example") ? routes.getOrDefault(uri.getHost(), server.toProxyAddress()) : null);
        NetClient.init(RuntimeEnvironment.getApplication(), new String[]{"http://a.example/", "http://b.example/"}, null,
                (general, request, response, errorMessage) -> tracked.add(general.statusCode + " " + general.url
                        + " " + (response == null ? errorMessage : response.contentLength + " " + response.headers.trim())));
    }

    @After
    public void tearDown() throws IOException {
        Host.route(null);
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Recorder<Pong> ping(String q, int events) throws InterruptedException {
        Recorder<Pong> recorder = new Recorder<>();
        NetClient.Http.create(Api.class).ping(q).subscribe(recorder);
        await(() -> recorder.log.size() >= events);
        return recorder;
    }

    @Test
    public void callGoesToFirstBaseUrlWithCommonHeadersAndParamsAndIsTracked() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"msg\":\"pong\"}"));
        NetClient.setCommonHeaders(Collections.singletonMap("X-App", "vk"));
        NetClient.setCommonParams(Collections.singletonMap("token", "t1"));

        assertEquals("[success pong on main]", ping("1", 1).log.toString());
        RecordedRequest request = server.takeRequest();
        assertEquals("GET http://a.example/ping?q=1&token=t1 HTTP/1.1", request.getRequestLine());
        assertEquals("vk", request.getHeader("X-App"));
        assertEquals("[200 http://a.example/ping?q=1&token=t1 14 Content-Length: 14]", tracked.toString());
        assertEquals("http://a.example/", NetClient.getBaseUrl().toString());
    }

    @Test
    public void switchHostRuleSendsRequestsToOtherHost() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"msg\":\"pong\"}"));
        NetClient.addSwitchHostRule("a.example", "c.example");

        assertEquals("[success pong on main]", ping("1", 1).log.toString());
        assertEquals("c.example", server.takeRequest().getHeader("Host"));
    }

    @Test
    public void failedFirstHostIsRetriedOnNextBaseHost() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        routes.put("a.example", new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
        server.enqueue(new MockResponse().setBody("{\"msg\":\"pong\"}"));

        assertEquals("[success pong on main]", ping("1", 1).log.toString());
        assertEquals("b.example", server.takeRequest().getHeader("Host"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void processorRoutesSuccessIoFailureHttpErrorAndBusinessError() throws Exception {
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getRequestLine().replaceAll(".*q=(\\w+).*", "$1")) {
                    case "io": return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                    case "http": return new MockResponse().setResponseCode(404).setBody("missing");
                    case "biz": return new MockResponse().setBody("{\"code\":1001,\"message\":\"bad\"}");
                    default: return new MockResponse().setBody("{\"msg\":\"pong\"}");
                }
            }
        });

        assertEquals("[success pong on main]", ping("ok", 1).log.toString());
        assertEquals("[exception, handleException]", ping("io", 2).log.toString());
        assertTrue(tracked.toString(), tracked.get(1).startsWith("-1 http://a.example/ping?q=io"));
        assertEquals("[error 404 404 missing, handleError 404]", ping("http", 2).log.toString());
        assertEquals("[error 200 1001 bad, handleError 200]", ping("biz", 2).log.toString());
    }

    @Test
    public void downloadWritesFileAndReportsProgressAndADroppedOneFails() throws Exception {
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "download.bin");
        List<String> progress = new CopyOnWriteArrayList<>();

        Recorder<File> recorder = new Recorder<>();
        NetClient.Http.create(FileService.class).download("http://a.example/files/download.bin")
                .map(new FileWriter(file, activity, (total, read) -> progress.add(read + "/" + total)))
                .subscribe(recorder);
        await(() -> !recorder.log.isEmpty());

        assertEquals("[success " + file + " on main]", recorder.log.toString());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals("100000/100000", progress.get(progress.size() - 1));

        // a connection that drops mid-download fails the download instead of handing on the part
        server.enqueue(new MockResponse().setBody(new Buffer().write(data))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Recorder<File> dropped = new Recorder<>();
        NetClient.Http.create(FileService.class).download("http://a.example/files/download.bin")
                .map(new FileWriter(file, activity, (total, read) -> { })).subscribe(dropped);
        await(() -> !dropped.log.isEmpty());
        assertTrue(dropped.log.toString(), dropped.log.get(0).startsWith("unknown"));
    }

    @Test
    public void ioSchedulerRunsWorkOffTheMainThread() {
        String thread = Observable.fromCallable(() -> Thread.currentThread().getName())
                .subscribeOn(GlobalThreadPools.getIoScheduler()).toBlocking().single();
        assertTrue(thread, thread.startsWith("vk-RxIoScheduler-"));
    }
}
