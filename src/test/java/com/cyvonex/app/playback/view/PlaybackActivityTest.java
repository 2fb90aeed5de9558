package com.cyvonex.app.playback.view;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.app.playback.PlaybackApplicationProxy;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.db.RecordDBControl;
import com.cyvonex.app.playback.db.helper.DBHelper;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.helper.SPHelper;
import com.cyvonex.app.playback.iinterface.AbstractPlaybackPlayer;
import com.cyvonex.app.playback.iinterface.IPlayControlCallback;
import com.cyvonex.app.playback.net.common.DomainManager;
import com.cyvonex.app.playback.net.common.HostUtils;
import com.cyvonex.app.playback.net.common.PBNoncordHost;
import com.cyvonex.app.playback.net.common.PlaybackHost;
import com.cyvonex.app.playback.view.web.DynamicSlideView;
import com.cyvonex.app.playback.view.web.DynamicSlideWebInterface;
import com.cyvonex.management.Host;
import com.cyvonex.playbacksdk.api.PlaybackRequestAPi;
import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.outer.interfaces.IPlaybackCallback;
import com.cyvonex.playbacksdk.weidget.VKCourseView;
import com.cyvonex.playbacksdk.weidget.VKVideoView;
import com.fenbevia.risk.common.util.MD5Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class playback screen opened as the app opens it: the "/classroom/1v1/playback" route with
 * its extras. Every host the screen calls (gateway, VPS room, vendor) is answered by local servers
 * reached through the default proxy selector: https through a tunnel with a test certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h450dp-land-mdpi")
public class PlaybackActivityTest {
    /**
     * Epoch milliseconds of the class start; LENGTH is a 10-minute lesson.
     */
    private static final long START = 1_600_000_000_000L;
    private static final long LENGTH = 600_000L;
    private static final String GATEWAY = "/api/vps/gateway/playback/courseinfo";

    /**
     * Both servers also act as proxies. Plain URLs go to the http server; https URLs reach the TLS
     * server through a CONNECT tunnel.
     */
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private Application app;
    private ActivityController<PlaybackActivity> controller;

    /**
     * Any request whose request line contains a key gets that answer. Map iteration order is
     * unspecified, so no two keys may match the same request. Unmatched requests get 404.
     */
    private class Answers extends Dispatcher {
        private final boolean tunnel;

        Answers(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            // The CONNECT reply ends with a switch to TLS, and the tunnelled traffic then
            // continues on the same connection.
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                if (request.getRequestLine().contains(answer.getKey())) {
                    return answer.getValue();
                }
            }
            return new MockResponse().setResponseCode(404);
        }

        /**
         * The TLS server's peeked policy makes its first exchange on a connection end in the TLS
         * upgrade, as the tunnel needs. The plain server keeps the default.
         */
        @Override
        public MockResponse peek() {
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }
    }

    @Before
    public void setUp() throws Exception {
        char[] password = "password".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/com/cyvonex/app/playback/hosts.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // true: this server expects a CONNECT before TLS, as a tunnel proxy does.
        https.useHttps(tls.getSocketFactory(), true);
        https.setDispatcher(new Answers(true));
        http.setDispatcher(new Answers(false));
        // Bind to loopback only; port 0 takes any free port.
        http.start(InetAddress.getByName("127.0.0.1"), 0);
        https.start(InetAddress.getByName("127.0.0.1"), 0);
        // The client trusts the same file that holds the server's certificate. tearDown clears
        // these properties.
        System.setProperty("javax.net.ssl.trustStore", getClass().getResource("/com/cyvonex/app/playback/hosts.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "password");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // every host the screen names (gateway, VPS room, vendor) goes to the local servers
        Host.route(uri -> "https".equals(uri.getScheme()) ? https.toProxyAddress() : http.toProxyAddress());

        // Singletons from an earlier test are dropped before this test's application is set up.
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        Host.registerRoutes();
        ARouter.init(app);
        new PlaybackApplicationProxy().onCreate(app);
        // Default to Wi-Fi, so the screen does not ask about mobile data.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test failed before opening the screen.
        if (controller != null) {
            // The screen is destroyed before freshProcess, so its leave-time saves run against
            // this test's singletons.
            controller.pause().stop().destroy();
        }
        Host.route(null);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        freshProcess();
        http.shutdown();
        https.shutdown();
    }

    /**
     * Singletons outlive a test's application (the SDK's HTTP client keeps its pooled connections
     * too): each test starts, and leaves, as a fresh process would.
     */
    private static void freshProcess() throws Exception {
        // Static fields reset between tests.
        for (Field field : new Field[]{RecordDBControl.class.getDeclaredField("sInstance"),
                DBHelper.class.getDeclaredField("sInstance"), SPHelper.class.getDeclaredField("sp"),
                PlaybackRequestAPi.class.getDeclaredField("client"), HostUtils.class.getDeclaredField("hasStand"),
                PlaybackHost.class.getDeclaredField("needSwitch")}) {
            field.setAccessible(true);
            // Field.set with null on a primitive field throws, so boolean fields get false.
            field.set(null, field.getType() == boolean.class ? false : null);
        }
    }

    // ---- jobs ----

    @Test
    public void openClass_gatewayTokenStartsThePlayerAndShowsThePanes() throws Exception {
        serveRoom();
        PlaybackActivity activity = open(route());
        waitFor(() -> request(GATEWAY) != null);
        RecordedRequest gateway = request(GATEWAY);
        // The gateway token is MD5 of key + time + role. With time T: MD5("key1" + T + "2").
        String time = gateway.getRequestUrl().queryParameter("time");
        assertEquals("r1", gateway.getRequestUrl().queryParameter("classroom"));
        assertEquals(MD5Util.encode("key1" + time + "2"), gateway.getRequestUrl().queryParameter("token"));
        assertNotNull(gateway.getHeader("X-Request-ID"));

        // The player starts only after the guide's "next".
        dismissGuide(activity);
        waitFor(() -> player(activity).isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.playback_loading_layout).getVisibility());
        List<VKVideoView> videos = find(activity.getWindow().getDecorView(), VKVideoView.class);
        assertEquals(2, videos.size());
        for (VKVideoView video : videos) {
            assertEquals(View.VISIBLE, video.getVisibility());
        }
        assertEquals(1, find(activity.getWindow().getDecorView(), VKCourseView.class).size());
        assertNotNull(request("vps.example/room/r1"));
        // Fixed prefix followed by the className extra.
        assertEquals("课程回放: Math", text(activity, R.id.playback_control_title_text));
    }

    @Test
    public void openClass_noNetworkOffersRetryAndMobileDataAsksFirst() throws Exception {
        // A negative type means no active network.
        network(-1);
        PlaybackActivity activity = open(route());
        assertEquals(app.getString(R.string.m_playback_net_problem_and_retry), message());

        network(ConnectivityManager.TYPE_MOBILE);
        click(AlertDialog.BUTTON_POSITIVE);
        // Retrying on mobile data asks first; nothing has been requested yet.
        assertEquals(app.getString(R.string.m_playback_using_mobile_net), message());
        assertTrue(requests.isEmpty());

        // Code 510 shows the server's message; its button closes the screen instead of retrying.
        answers.put(GATEWAY, gateway(510, "Class not open", null));
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Class not open".equals(message()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controls_buttonsSeekBarPanelsAndGestures() throws Exception {
        serveRoom();
        PlaybackActivity activity = open(route());
        dismissGuide(activity);
        VKPlayer player = player(activity);
        waitFor(player::isPlaying);

        activity.findViewById(R.id.playback_control_play_button).performClick();
        assertFalse(player.isPlaying());
        // Two taps within the double-tap window toggle play. The 400 ms wait lets the single-tap
        // timeout pass.
        tap(activity, 100, 200);
        tap(activity, 100, 200);
        idle(Duration.ofMillis(400));
        assertTrue(player.isPlaying());
        // a touch the system cancels is no tap: the tap after it stays a single one
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 100, 200, 0));
        tap(activity, 100, 200);
        idle(Duration.ofMillis(400));
        assertTrue(player.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.playback_control_video_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        // 500 maps to half the lesson (300 000 ms), so the bar spans 1000 steps.
        seekBar.setProgress(500);
        seek.onStopTrackingTouch(seekBar);
        idle(Duration.ofMillis(600));
        assertNear(LENGTH / 2, player.getCurrentPosition());

        activity.findViewById(R.id.playback_control_voice_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playback_control_voice_container).getVisibility());
        SeekBar voice = activity.findViewById(R.id.playback_control_voice_seekbar);
        voice.setProgress(3);
        // The listener is called with fromUser true, as a drag would call it.
        shadowOf(voice).getOnSeekBarChangeListener().onProgressChanged(voice, 3, true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idle(Duration.ofSeconds(1));
        activity.findViewById(R.id.playback_control_chat_switch_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playback_chat_container).getVisibility());
        assertEquals("hello class", firstChat(activity));

        activity.findViewById(R.id.iv_change_window).performClick();
        ChangeWindowLayout windows = activity.findViewById(R.id.change_window_layout);
        assertTrue(windows.isShowing());
        windows.findViewById(R.id.btn_change_teacher).performClick();
        // find walks depth first, so the first video view found is the teacher's.
        View teacherPane = (View) find(activity.getWindow().getDecorView(), VKVideoView.class).get(0).getParent();
        View studentPane = (View) find(activity.getWindow().getDecorView(), VKVideoView.class).get(1).getParent();
        assertTrue(teacherPane.getLayoutParams().width > studentPane.getLayoutParams().width);

        long before = player.getCurrentPosition();
        // With 800 px width, 160 px is a fifth: +120 000 ms.
        swipe(activity, 100, 200, 260, 200);   // a fifth of the width: a fifth of the lesson on
        assertNear(before + LENGTH / 5, player.getCurrentPosition());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // 90 px of 450 is a fifth. From 51/255 = 0.2, brightness goes to 0.4.
        swipe(activity, 100, 400, 100, 310);   // left half, up a fifth of the height
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        swipe(activity, 700, 400, 700, 310);   // right half: volume up by max * 0.2 * 1.5
        // The int cast truncates; for example, a max of 15 gives 2 + 4 = 6.
        assertEquals(2 + (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.playback_control_back_click_region).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumePoint_storedOnLeaveAndOfferedOnReturn() throws Exception {
        serveRoom();
        PlaybackActivity activity = open(route());
        dismissGuide(activity);
        waitFor(() -> player(activity).isPlaying());
        player(activity).seekTo(125_000);
        idle(Duration.ofMillis(600));
        // Leaving the screen stores the resume point.
        controller.pause().stop().destroy();
        RecordDBControl.Record record = RecordDBControl.getInstance(app).getWithOnlineClassId("c1");
        // Records are keyed by the classId extra.
        assertNear(125_000, record.current);
        // startTime is the scheduleTime extra.
        assertEquals(START, record.startTime);
        // trimming one student's points keeps another student's older one
        RecordDBControl.Record other = new RecordDBControl.Record();
        other.onlineClassId = "c2";
        other.studentId = "s2";
        other.time = 1;
        RecordDBControl.getInstance(app).insertOrUpdate(other);
        // Keeps at most one point for s1; records of other students are untouched.
        RecordDBControl.getInstance(app).deleteCountAfter("s1", 1);
        assertNotNull(RecordDBControl.getInstance(app).getWithOnlineClassId("c2"));

        PlaybackActivity again = open(route());
        // 125 000 ms is 02:05; "02:0" allows a few seconds of drift.
        assertTrue(text(again, R.id.playback_loading_text).contains("02:0"));
        waitFor(() -> player(again).isPlaying());
        assertNear(125_000, player(again).getCurrentPosition());

        player(again).seekTo(30_000);                     // under a minute played: the point is dropped
        idle(Duration.ofMillis(600));
        // Pausing stores or drops the point.
        controller.pause();
        assertNull(RecordDBControl.getInstance(app).getWithOnlineClassId("c1"));
        controller.resume();
        player(again).seekTo((int) (LENGTH - 30_000));   // under a minute left: nothing is kept either
        idle(Duration.ofMillis(600));
        controller.pause();
        assertNull(RecordDBControl.getInstance(app).getWithOnlineClassId("c1"));
    }

    @Test
    public void debugDbRoom_decodesPlaybackDataAndReplaysSlidesStrokesChatAndDynamicSlide() throws Exception {
        // The room data's auth info names the teacher and student uids that the media file names
        // use.
        answers.put("/api/room/playback", json(new JSONObject().put("status", 3).put("authInfo", new JSONObject()
                .put("roomId", "r1").put("uniqueUserId", "s1").put("teacherUniqueUserId", "t1")
                .put("courseStartTime", START).put("courseEndTime", START + LENGTH))));
        JSONArray events = new JSONArray()
                .put(event("presentationChanged", 60_100, new JSONArray().put(new JSONObject()
                        .put("id", "p1").put("uuid", "u1").put("slideCount", 3).put("currentSlidePageNumber", 1))))
                .put(event("presentationDrawLine", 60_200, new JSONArray().put(new JSONArray("[0,0,320,240]")).put("t1")))
                .put(event("clientPublicChat", 60_300, new JSONArray().put(new JSONObject()
                        .put("role", 1).put("message", "hi class").put("timestamp", START + 60_300))))
                .put(event("presentationChanged", 63_000, new JSONArray().put(new JSONObject()
                        .put("id", "p2").put("uuid", "u2").put("slideCount", 0).put("slideUrl", "https://dcw.example/s"))))
                .put(event("later", 400_000, new JSONArray()));
        // Every media file spans START to START + LENGTH.
        String media = "_f_" + START + "_t_" + (START + LENGTH) + ".flv";
        // playback.dat is a zip holding playback.json.
        answers.put("/r1/playback.dat", new MockResponse().setBody(new Buffer().write(zip(new JSONObject()
                .put("videos", new JSONArray().put("r1-video-t1" + media).put("r1-video-s1" + media))
                .put("events", events).toString()))));

        // These extras select the room data path instead of the gateway.
        PlaybackActivity activity = open(route().withBoolean("fromDebug", true).withBoolean("isVkRoom", false)
                .withString("requestUrl", "https://api.duobeiyun.com/api/room/playback?roomId=r1&uid=s1")
                .withString("scheduleTime", String.valueOf(START + 180_000)));
        waitFor(() -> "hi class".equals(firstChat(activity)));
        // the page's scheduleTime (a String) starts the lesson two minutes before the class
        Object presenter = field(activity, "mRootPresenter");
        // START + 180 000 − 120 000.
        assertEquals(START + 60_000, ((AbstractPlaybackPlayer) field(presenter, "mChildPresenter")).getTotalStartTime());
        PPTPaintView strokes = find(activity.getWindow().getDecorView(), PPTPaintView.class).get(0);
        // One teacher line, drawn at 60 200.
        assertEquals(1, ((Object[]) field(strokes, "mTeacherLines")).length);
        waitFor(() -> request("slides_pic/u1/slide-1.jpg") != null);

        DynamicSlideView slide = find(activity.getWindow().getDecorView(), DynamicSlideView.class).get(0);
        // The dynamic slide (p2: slideCount 0 with a slideUrl) shows once 63 000 is passed.
        waitFor(() -> slide.getParent() instanceof View && ((View) slide.getParent()).getVisibility() == View.VISIBLE);
        // The container URL is built from room id and uid, not from slideUrl.
        assertEquals("https://api.duobeiyun.com/dcw/app/container?roomId=r1&uid=s1", shadowOf((WebView) slide).getLastLoadedUrl());
        // an image or script of the page that fails (a request not for the main frame) leaves the page up
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf((WebView) slide).getWebViewClient().onReceivedError(slide, image, null);
        idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, slide.getVisibility());
        DynamicSlideWebInterface bridge = (DynamicSlideWebInterface) shadowOf((WebView) slide).getJavascriptInterface("dcwNativeInterface");
        // The calls the page itself would make through the bridge.
        bridge.setDCWContainerReady("{}");
        idle(Duration.ofMillis(10));
        assertTrue(shadowOf((WebView) slide).getLastEvaluatedJavascript().contains("setDynamicSlidePlaybackData"));
        bridge.sendDCWEventForHost(new String[]{DynamicSlideWebInterface.EVENT_DCW_IFRAME_READY});
        idle(Duration.ofSeconds(1));
        assertTrue(shadowOf((WebView) slide).getLastEvaluatedJavascript().contains("setCoursePlayPosition"));
    }

    @Test
    public void analytics_screenEventsAndAnalysisRelayReachTheSensorsStandIn() throws Exception {
        network(-1);
        open(route());
        PlaybackAnalysisHelper.getInstance(app).track(2, new JSONObject().put("db_room_id", "r1"), 404, "no room", null, null);
        // Events queued on the analytics client.
        List<JSONObject> events = SensorsDataAPI.sharedInstance(app).queued;
        JSONObject pageView = find(events, "page_view");
        assertEquals("c1", pageView.getJSONObject("properties").getString("online_class_id"));
        assertEquals("playback_1v1", pageView.getJSONObject("properties").getString("business"));
        JSONObject relayed = find(events, "parent_app_playback_dby_room_url").getJSONObject("properties");
        assertEquals(404, relayed.getInt("app_kid_request_status_code"));
        // The params arrive as compact JSON text.
        assertEquals("{\"db_room_id\":\"r1\"}", relayed.getString("app_kid_request_params"));
    }

    // ---- faults in the rules the jobs rest on ----

    @Test
    public void failures_otherGatewayCodesEmptyDataAndARoomErrorOfferRetry() throws Exception {
        answers.put(GATEWAY, gateway(500, "busy", null));
        PlaybackActivity activity = open(route());
        waitFor(() -> "busy".equals(message()));
        // Code 200 with empty data is treated as a failed fetch.
        answers.put(GATEWAY, gateway(200, "ok", ""));
        click(AlertDialog.BUTTON_POSITIVE);
        String retry = app.getString(R.string.m_playback_info_get_failed_and_retry);
        waitFor(() -> retry.equals(message()));

        serveRoom();
        // The gateway now answers, but the room request fails.
        answers.put("vps.example/room/r1", new MockResponse().setResponseCode(500));
        // Kept so the room-error dialog can be told apart, since both show the same message.
        AlertDialog gatewayDialog = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        dismissGuide(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != gatewayDialog && retry.equals(message()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failures_aFailedGatewayRequestMovesToTheStandbyHost() throws Exception {
        // Starts on the online domain; freshProcess has reset the switch flags.
        assertEquals(DomainManager.GATEWAY_ONLINE, DomainManager.getInstance().getDomain(PBNoncordHost.model));
        answers.put(GATEWAY, new MockResponse().setResponseCode(502));
        open(route());
        String retry = app.getString(R.string.m_playback_info_get_failed_and_retry);
        waitFor(() -> retry.equals(message()));
        // The standby host shows up as a CONNECT through the tunnel.
        assertNotNull(request("CONNECT api-classroom-standby.example"));
    }

    @Test
    public void slides_aFailedLoadOfAnEarlierPageLeavesTheNextPageAlone() throws Exception {
        PPTLayout slides = new PPTLayout(app);
        slides.setLayoutParams(new ViewGroup.LayoutParams(320, 240));
        List<String> retries = new ArrayList<>();
        slides.setOnCourseWareLoadListener(new IPlayControlCallback.OnCourseWareLoadListener() {
            public void showRetryView() { retries.add("retry"); }
            public void hideRetryView() { }
        });
        // Two URLs for the same page, on different hosts.
        slides.update(new String[]{"http://static3.duobeiyun.com/slides_pic/u9/slide-1.jpg",
                "http://static2.duobeiyun.com/slides_pic/u9/slide-1.jpg"}, null, null);
        slides.update(null, null, null);   // the next page has no image; the first page's loads fail meanwhile
        waitFor(() -> request("slides_pic/u9/slide-1.jpg") != null);
        // 1.5 s for a retry view to appear; none may.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> !retries.isEmpty() || System.currentTimeMillis() > end);
        assertTrue(retries.isEmpty());
        assertEquals(View.GONE, slides.findViewById(R.id.playback_ppt_loading).getVisibility());
    }

    @Test
    public void failures_afterAPlayerErrorTheNetworkRetryAndASeekLeaveTheReleasedPlayerAlone() throws Exception {
        serveRoom();
        PlaybackActivity activity = open(route());
        dismissGuide(activity);
        waitFor(() -> player(activity).isPlaying());
        // 31 s on the looper clock.
        idle(Duration.ofSeconds(31));   // the courseware page never reports ready: its retry view shows
        network(-1);
        activity.findViewById(R.id.playback_ppt_error_refresh_button).performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.m_playback_net_problem_and_retry), message());
        // offline, the player fails meanwhile and is released
        IPlaybackCallback sdk = (IPlaybackCallback) field(field(field(activity, "mRootPresenter"), "mChildPresenter"), "mCallback");
        // A network error releases the player.
        sdk.onError(ErrorInfo.create(ErrorInfo.ERROR_NET_WORK));
        network(ConnectivityManager.TYPE_WIFI);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(10));

        // retry the class; the control bar is dragged while it loads again
        answers.put(GATEWAY, gateway(200, "ok", "http://vps.example/room/r1").setHeadersDelay(1, TimeUnit.SECONDS));
        click(AlertDialog.BUTTON_POSITIVE);
        SeekBar seekBar = activity.findViewById(R.id.playback_control_video_seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> player(activity).isPlaying());
    }

    // ---- helpers ----

    private Postcard route() {
        // role and key feed the gateway token; classId keys the resume point; scheduleTime is
        // passed as a String.
        return ARouter.getInstance().build("/classroom/1v1/playback")
                .withString("classroom", "r1").withString("role", "2").withString("key", "key1")
                .withString("className", "Math").withString("scheduleTime", String.valueOf(START))
                .withString("teacherName", "Ms Li").withString("studentName", "Tom")
                .withString("studentId", "s1").withString("classId", "c1");
    }

    /**
     * The route starts the activity through the application; setup then runs it through create,
     * start and resume.
     */
    private PlaybackActivity open(Postcard postcard) throws Exception {
        postcard.navigation(app);
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent[0]).setup();
        return controller.get();
    }

    private void serveRoom() throws Exception {
        answers.put(GATEWAY, gateway(200, "ok", "http://vps.example/room/r1"));
        JSONObject teacher = new JSONObject().put("role", "TEACHER").put("uid", "t1").put("startTime", START)
                .put("endTime", START + LENGTH).put("url", new JSONArray().put(flv("t1")));
        // The student copies the teacher's times, so both span the whole lesson.
        JSONObject student = new JSONObject(teacher.toString()).put("role", "STUDENT").put("uid", "s1")
                .put("url", new JSONArray().put(flv("s1")));
        answers.put("vps.example/room/r1", json(new JSONObject().put("code", 200).put("msg", "ok").put("data",
                new JSONObject().put("classroom", "r1").put("courseUrl", "http://course.example/c?r=r1")
                        .put("media", new JSONArray().put(teacher).put(student))
                        .put("chats", new JSONArray().put(new JSONObject().put("role", "TEACHER")
                                .put("message", "hello class").put("timestamp", START))))));
    }

    /** A local FLV recording whose metadata gives the lesson's length (the player stand-in reads it). */
    private static String flv(String name) throws IOException {
        File file = File.createTempFile("lesson-" + name, ".flv");
        file.deleteOnExit();
        // 17 bytes: 8 for "duration", 1 zero byte, 8 for the double 600.0 seconds.
        ByteBuffer meta = ByteBuffer.allocate(17).put("duration".getBytes("US-ASCII")).put((byte) 0).putDouble(LENGTH / 1000.0);
        Files.write(file.toPath(), meta.array());
        return file.toURI().toString();
    }

    private static MockResponse gateway(int code, String msg, String data) throws Exception {
        // With null data, JSONObject.put removes the key, so "data" is absent.
        return json(new JSONObject().put("code", String.valueOf(code)).put("msg", msg).put("data", data));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JSONObject event(String type, long at, JSONArray arguments) throws Exception {
        return new JSONObject().put("type", type).put("recordTime", START + at).put("arguments", arguments);
    }

    private static byte[] zip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's end records before the bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("playback.json"));
            zip.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the first recorded request whose request line contains the text; for tunnels that
     * line is "CONNECT host:port".
     */
    private RecordedRequest request(String part) {
        for (RecordedRequest request : requests) {
            if (request.getRequestLine().contains(part)) {
                return request;
            }
        }
        return null;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the network threads and lets the main looper's clock run meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog exists or the latest one was dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String firstChat(PlaybackActivity activity) {
        ViewGroup chats = activity.findViewById(R.id.playback_chat_list);
        return chats == null || chats.getChildCount() == 0 ? null
                : text(chats.getChildAt(0), R.id.playback_chat_item_content_text);
    }

    private static String text(PlaybackActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The guide shown on first use; its "next" starts the player. */
    private static void dismissGuide(PlaybackActivity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.ll_next) != null);
        activity.findViewById(R.id.ll_next).performClick();
    }

    private static VKPlayer player(PlaybackActivity activity) {
        // Reads the presenter anew on each call, so a player replaced by a retry is found.
        return new VKPlayer(activity);
    }

    /** The screen's player as the control bar sees it. */
    private static final class VKPlayer {
        private final android.widget.MediaController.MediaPlayerControl control;

        VKPlayer(PlaybackActivity activity) {
            Object presenter = field(activity, "mRootPresenter");
            control = (android.widget.MediaController.MediaPlayerControl) field(presenter, "mChildPresenter");
        }

        boolean isPlaying() {
            // False until the presenter exists.
            return control != null && control.isPlaying();
        }

        int getCurrentPosition() {
            return control.getCurrentPosition();
        }

        void seekTo(int position) {
            control.seekTo(position);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            // Walks subclass then superclasses; the first field with the name wins.
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static JSONObject find(List<JSONObject> events, String name) throws Exception {
        for (JSONObject event : events) {
            if (name.equals(event.getString("event"))) {
                return event;
            }
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    private static void assertNear(long expected, long actual) {
        // Within 3 s either way.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 3_000);
    }

    private static void tap(PlaybackActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drag of six moves, then the gesture's own seek or level change. */
    private static void swipe(PlaybackActivity activity, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves 100 ms apart, then the finger lifts at 700 ms and 600 ms pass for the
            // change to apply.
            activity.onTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6, 0));
        }
        activity.onTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(Duration.ofMillis(600));
    }
}
