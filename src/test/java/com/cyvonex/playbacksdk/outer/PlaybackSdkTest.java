package com.cyvonex.playbacksdk.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.playbacksdk.controller.AbstractController;
import com.cyvonex.playbacksdk.interfaces.IPlaybackPlayer;
import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.outer.config.PlaybackConfig;
import com.cyvonex.playbacksdk.outer.interfaces.IVpsPlaybackCallback;
import com.cyvonex.playbacksdk.player.ClassMode;
import com.cyvonex.playbacksdk.player.Role;
import com.cyvonex.playbacksdk.track.TrackInfo;
import com.cyvonex.playbacksdk.weidget.VKCourseView;
import com.cyvonex.playbacksdk.weidget.VKVideoView;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.VkHybridgeTest;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The SDK driven as VKPresenter drives it, against a local VPS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackSdkTest {

    /** The courseware page: the page it shows and the calls native code sends to it. */
    public static class Course extends VKCourseView {
        /**
         * Calls from native code land here as parsed JSON, newest last, and are never loaded into
         * the page.
         */
        final List<JSONObject> received = new ArrayList<>();
        private String page;

        Course(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            String prefix = "javascript:VKAppBridge.receiveFromNative(";
            if (url.startsWith(prefix)) {
                try {
                    // The argument may arrive as a quoted JavaScript string. nextValue unquotes
                    // it, and toString gives the object's JSON text either way. The substring
                    // drops the prefix and the closing ")".
                    received.add(new JSONObject(new JSONTokener(url.substring(prefix.length(), url.length() - 1)).nextValue().toString()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
            // Only real pages are remembered, so getUrl keeps naming the courseware page after any
            // number of javascript: calls.
            page = url;
            super.loadUrl(url);
        }

        @Override
        public String getUrl() {
            return page;
        }

        void navigate(String url) {
            getWebViewClient().shouldOverrideUrlLoading(this, url);
        }

        /**
         * Searches newest first; returns null when the page was never sent that method.
         */
        JSONObject lastCall(String method) throws Exception {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (method.equals(received.get(i).optString("method"))) return received.get(i);
            }
            return null;
        }
    }

    /**
     * %s takes the teacher's URL list. Both streams span 1000000 to 1600000 ms, which is 600000 ms
     * of playback. The chats fall 500 ms and 300000 ms into it.
     */
    private static final String ROOM = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"courseUrl\":\"http://lessons.example/course?id=7\","
            + "\"classroom\":\"c7\",\"media\":[{\"role\":\"TEACHER\",\"uid\":\"t\",\"startTime\":1000000,\"endTime\":1600000,\"url\":%s},"
            + "{\"role\":\"STUDENT\",\"uid\":\"s\",\"startTime\":1000000,\"endTime\":1600000,\"url\":[\"http://media.example/s1.flv\"]}],"
            + "\"chats\":[{\"role\":\"TEACHER\",\"message\":\"hi\",\"timestamp\":1000500},{\"role\":\"STUDENT\",\"message\":\"later\",\"timestamp\":1300000}],"
            + "\"micInfo\":[]}}";
    private static final String TEACHER_URLS = "[\"http://media.example/t1.flv\",\"http://media.example/t2.flv\"]";

    private MockWebServer server;
    private Context app;
    private Course course;
    private VKVideoView teacher;
    private VKVideoView student;
    private IPlaybackPlayer player;
    private final List<Integer> events = new ArrayList<>();
    private final List<ErrorInfo> errors = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<List<MediaInfo.ChatsBean>> chats = new ArrayList<>();
    private final List<TrackInfo> tracks = new ArrayList<>();
    private final List<String> vps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts from empty bridge singletons, as a newly started app would.
        VkHybridgeTest.resetBridge();
        app = RuntimeEnvironment.getApplication();
        VkHybridge.init(app);
        // Matches the host of courseUrl in ROOM, so the courseware page may call native methods.
        VkHybridge.addInterceptSourceUrlRegex("lessons\\.example");
        PlaybackSdk.init(app, false);
        server = new MockWebServer();
        // Port 0 takes any free port; server.url() supplies the real one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        course = new Course(app);
        teacher = new VKVideoView(app);
        teacher.role = Role.TEACHER;
        student = new VKVideoView(app);
        student.role = Role.STUDENT;
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before loadRoom ran.
        if (player != null) player.release();
        server.shutdown();
    }

    private void loadRoom(String url) {
        PlaybackConfig config = new PlaybackConfig();
        config.classMode = ClassMode.NORMAL_CLASS;
        config.mediaController = new AbstractController(new TextView(app)) {
            @Override
            protected void initView(View view) {
            }

            @Override
            public void onProgress() {
            }
        };
        config.videoViews = Arrays.asList(teacher, student);
        config.courseView = course;
        config.tracker = tracks::add;
        config.playbackCallback = new IVpsPlaybackCallback() {
            public void onPlayProgress(int p) { progress.add(p); }
            public void onChatsCallback(List<MediaInfo.ChatsBean> c) { chats.add(c); }
            public void onMicInfoCallback(List<MediaInfo.MicInfoBean> m) { }
            public void onError(ErrorInfo e) { errors.add(e); }
            public void onEventInfo(int code) { events.add(code); }
            public void onVpsRequestStart(String u) { vps.add("start"); }
            public void onVpsRequestSucc(int code, String u) { vps.add("succ " + code); }
            public void onVpsRequestError(int code, String u, String msg) { vps.add("error " + code); }
        };
        player = PlaybackSdk.getPlaybackPlayer(config);
        player.loadRoom(url);
    }

    private void loadRoomAndWait(String teacherUrls) throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(ROOM, teacherUrls)));
        loadRoom(server.url("/vps/room?id=7").toString());
        // Ends on an error as well as on event 103, so a failed load fails its assertions instead
        // of timing out.
        waitFor(() -> events.contains(103) || !errors.isEmpty());
        // Runs the main-thread tasks the callbacks posted while waiting.
        idle(0);
    }

    /**
     * The room response arrives on a network thread in real time, while the main looper only runs
     * when idled. So each round drains the looper and sleeps briefly, giving up after 10 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static void idle(long ms) {
        // Advances the looper's clock. The playback ticks follow this clock, not wall time, so
        // progress counts are exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadRoomPreparesBothStreamsAndTheCourseAndIsControlled() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        assertEquals("/vps/room?id=7", server.takeRequest().getPath());
        assertEquals(Arrays.asList("start", "succ 0"), vps);
        assertEquals(Arrays.asList(102, 103), events);
        assertNotNull(teacher.getMediaPlayer());
        assertNotNull(student.getMediaPlayer());
        assertTrue(course.getUrl().startsWith("http://lessons.example/course?id=7&from=pandroid&role=6&appversion="));
        assertEquals(1000000, player.getStartTime());
        // prepared streams start by themselves; progress every second
        assertTrue(player.isPlaying());
        idle(2000);
        // One progress call per second, so 2000 ms gives two, the second at about 2000.
        assertEquals(2, progress.size());
        assertEquals(2000, progress.get(1), 10);
        // At 2000 ms only the chat 500 ms in is due. The next is 300000 ms in.
        assertEquals(1, chats.get(1).size());

        player.pause();
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPosition();
        idle(1000);
        assertEquals(paused, player.getCurrentPosition());

        player.seekTo(300000);
        idle(500);
        // The seek leaves a paused player paused.
        assertEquals(101, (int) events.get(events.size() - 1));
        assertEquals(300000, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        player.start();
        idle(1000);
        assertTrue(player.isPlaying());
        // 300000 plus the one second played after start. By now both chats (500 ms and 300000 ms
        // in) are due.
        assertEquals(301000, player.getCurrentPosition(), 10);
        assertEquals(2, chats.get(chats.size() - 1).size());
    }

    @Test
    public void streamsMoreThanTwoSecondsApartAreSeekedToTheSlowest() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        idle(500);
        // Puts the student 5000 ms ahead, beyond the 2 s the test name allows.
        student.getMediaPlayer().seekTo(student.getCurrentPosition() + 5000);
        idle(1000);
        idle(500);
        assertEquals(teacher.getCurrentPosition(), student.getCurrentPosition(), 20);
        // The teacher is brought to neither the student's new position nor beyond: the slower
        // stream wins.
        assertTrue(teacher.getCurrentPosition() < 3000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aStreamStillAtZeroHoldsNoOtherStreamBack() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        // the student's stream has not moved yet
        student.getMediaPlayer().pause();
        // A stream still at 0 ms is left out of the sync, so the teacher plays on and sets the
        // position: 1500 ms.
        idle(1500);
        assertTrue(teacher.isPlaying());
        assertEquals(1500, player.getCurrentPosition(), 10);
    }

    @Test
    public void streamsSlightlyApartPauseTheOneAheadAndResume() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        idle(200);
        // the teacher's stream stalls for 600 ms
        teacher.getMediaPlayer().pause();
        idle(600);
        teacher.getMediaPlayer().start();
        // At the 1 s tick the student is at about 1000 ms and the teacher at about 400 ms (200
        // before the stall and 200 after it). That gap is under 2 s, so the student pauses rather
        // than being seeked.
        idle(300);
        // the tick at 1 s found the student ahead: it waits
        assertFalse(student.isPlaying());
        assertTrue(teacher.isPlaying());
        // The teacher reaches about 1000 ms near 1600 ms. The student resumes from there, and both
        // are near 1200 ms at 1800.
        idle(700);
        assertTrue(student.isPlaying());
        assertEquals(teacher.getCurrentPosition(), student.getCurrentPosition(), 150);
        TrackInfo sync = tracks.get(tracks.size() - 1);
        assertEquals(103, sync.event);
        // The completed sync is reported to the tracker as event 103 with type 1.
        assertEquals(1, sync.data.get("type"));

        // the finished sync restarts no stream when the user pauses and seeks
        player.pause();
        player.seekTo(60000);
        assertFalse(student.isPlaying());
    }

    @Test
    public void aSeekWhileLoadingIsMadeOnceBothStreamsArePrepared() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(ROOM, TEACHER_URLS)));
        loadRoom(server.url("/vps/room?id=7").toString());
        // The seek is made before the room has loaded. Its first event comes between 102 and 103,
        // and its second only after 103.
        player.seekTo(5000);
        waitFor(() -> events.contains(103));
        idle(500);
        assertEquals(Arrays.asList(102, 100, 103, 101), events);
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void aSeekAfterTheEndOfASingleStreamCompletes() throws Exception {
        File flv = File.createTempFile("teacher", ".flv");
        flv.deleteOnExit();
        // a local recording of 2 s: its metadata names the duration
        Files.write(flv.toPath(), ByteBuffer.allocate(17).put("duration".getBytes()).put((byte) 0).putDouble(2).array());
        server.enqueue(new MockResponse().setBody(String.format(ROOM, "[\"file://" + flv + "\"]")
                .replace("\"STUDENT\",\"uid\"", "\"ASSISTANT\",\"uid\"")));
        loadRoom(server.url("/vps/room?id=7").toString());
        waitFor(() -> events.contains(103));
        // 2500 ms runs past the 2 s recording, so playback reaches its end.
        idle(2500);
        assertEquals(106, (int) events.get(events.size() - 1));
        player.seekTo(500);
        idle(500);
        assertEquals(Arrays.asList(106, 100, 101), events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void aPlayerErrorSwitchesToTheNextLineAndPlaysAgain() throws Exception {
        // The first teacher line cannot be opened. Event 104 marks the move to the second line,
        // and no error reaches the callback.
        loadRoomAndWait("[\"file:///no/such/t1.flv\",\"http://media.example/t2.flv\"]");
        assertEquals(Arrays.asList(102, 104, 103), events);
        assertTrue(errors.isEmpty());
        assertTrue(teacher.isPlaying());
        assertTrue(student.isPlaying());
        idle(1000);
        assertEquals(1000, player.getCurrentPosition(), 10);
    }

    @Test
    public void coursewarePageAndNativeTalkThroughTheBridge() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        // Called by hand so the course view treats the page as finished.
        course.getWebViewClient().onPageFinished(course, course.getUrl());
        idle(0);
        assertEquals(107, (int) events.get(events.size() - 1));
        // The page must announce the bridge before native calls to it are sent.
        course.navigate("vkappbridge://__bridge_ready__");
        course.navigate("vkappbridge://replay/sdkReady#ready1");
        JSONObject answer = course.received.get(course.received.size() - 1);
        assertEquals("ready1", answer.getString("responseId"));
        JSONObject media = answer.getJSONObject("responseData").getJSONObject("data").getJSONObject("media");
        assertEquals(1000000, media.getLong("startTime"));
        assertEquals(1600000, media.getLong("endTime"));
        course.navigate("vkappbridge://replay/pptLoading");
        course.navigate("vkappbridge://replay/pptReady");
        course.navigate("vkappbridge://replay/audioPlay");
        course.navigate("vkappbridge://replay/audioStop");
        // Everything after this index was sent by native code after the handshake answers.
        int answers = course.received.size();

        idle(1000);
        assertEquals(1000, course.lastCall("replay/update").getJSONObject("data").getInt("time"), 10);
        player.seekTo(60000);
        assertEquals(60000, course.lastCall("replay/seek").getJSONObject("data").getInt("time"));
        idle(500);
        player.pause();
        assertEquals(60000, course.lastCall("replay/pause").getJSONObject("data").getInt("time"));
        assertTrue(course.received.size() > answers);

        course.navigate("vkappbridge://replay/sdkError");
        idle(0);
        assertEquals(ErrorInfo.ERROR_COURSE, errors.get(0).code);
    }

    @Test
    public void aReleasedPlayerReportsNoCourseTimeOut() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        player.release();
        // A full course time-out after release must report no error.
        idle(VKCourseView.TIME_OUT);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void trackingCodesReachTheTracker() throws Exception {
        loadRoomAndWait(TEACHER_URLS);
        course.getWebViewClient().onPageFinished(course, course.getUrl());
        course.navigate("vkappbridge://replay/sdkReady#r");
        List<String> seen = new ArrayList<>();
        for (TrackInfo t : tracks) seen.add(t.event + " " + t.data.get("role") + " " + t.data.get("event_id"));
        assertTrue(seen.contains("100 TEACHER null"));
        assertTrue(seen.contains("100 STUDENT null"));
        assertTrue(seen.contains("105 null load_container"));
        assertTrue(seen.contains("105 null load_course"));
    }

    @Test
    public void roomRequestErrorsAreReportedWithTheirCodesAndTracked() throws Exception {
        // A 500 reply is reported as ERROR_LOAD_ROOM, and to the VPS callback as code -5.
        server.enqueue(new MockResponse().setResponseCode(500));
        loadRoom(server.url("/vps/room?id=8").toString());
        waitFor(() -> !errors.isEmpty());
        assertEquals(ErrorInfo.ERROR_LOAD_ROOM, errors.get(0).code);
        assertEquals("error -5", vps.get(1));
        assertEquals(102, tracks.get(tracks.size() - 1).event);

        // Released first so the second loadRoom builds a fresh player. Errors are cleared so index
        // 0 is the new one.
        player.release();
        errors.clear();
        loadRoom(null);
        waitFor(() -> !errors.isEmpty());
        assertEquals(ErrorInfo.ERROR_INVALID_URL, errors.get(0).code);
    }
}
