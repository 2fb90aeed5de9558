package com.cyvonex.app.dbysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;

import com.cyvonex.app.dbysdk.event.ClientStatusSetEvent;
import com.cyvonex.app.dbysdk.event.PlaybackEvent;
import com.cyvonex.app.dbysdk.event.PublicChatEvent;
import com.cyvonex.app.dbysdk.widget.PlaybackVideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Duobei room data and player as DBPresenter uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbySdkTest {
    /**
     * Start of the earliest media file in DATA (its "_f_" value); lesson positions are measured
     * from it, so 1 000 500 is position 500.
     */
    private static final long T0 = 1_000_000;

    /**
     * Events are listed newest first so the sorting can be checked. File names carry
     * "_f_<start>_t_<end>". The guest9 video belongs to neither the teacher nor the student uid,
     * so neither role counts it.
     */
    private static final String DATA = "{\"videos\":["
            + "\"r1-video-tea1_f_1012000_t_1020000.flv\",\"r1-video-tea1_f_1000000_t_1010000.flv\","
            + "\"r1-video-stu1_f_1001000_t_1020000.flv\",\"r1-video-guest9_f_1000000_t_1020000.flv\"],"
            + "\"audios\":[\"r1-audio-stu1_f_1000000_t_1001000.flv\"],"
            + "\"events\":["
            + "{\"type\":\"presentationChanged\",\"recordTime\":1003000,\"arguments\":[{\"id\":\"p2\",\"uuid\":\"u2\",\"slideCount\":0,\"slideUrl\":\"http://slides.example/d\"}]},"
            + "{\"type\":\"presentationSlideChanged\",\"recordTime\":1002500,\"arguments\":[\"p1\",2]},"
            + "{\"type\":\"clientStatusSet\",\"recordTime\":1001000,\"arguments\":[{\"on\":1}]},"
            + "{\"type\":\"clientPublicChat\",\"recordTime\":1000450,\"arguments\":[{\"username\":\"T\",\"uid\":\"tea1\",\"timestamp\":1000450,\"role\":1,\"message\":\"hello\"}]},"
            + "{\"type\":\"presentationDrawLine\",\"recordTime\":1000400,\"arguments\":[[5,6,7,8],\"stu1\"]},"
            + "{\"type\":\"presentationDrawLine\",\"recordTime\":1000300,\"arguments\":[[1,2,3,4],\"tea1\"]},"
            + "{\"type\":\"presentationChanged\",\"recordTime\":1000200,\"arguments\":[{\"id\":\"p1\",\"uuid\":\"u1\",\"slideCount\":3,\"currentSlidePageNumber\":0}]}"
            + "]}";

    private Context app;
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The teacher and student uids decide which file names go to which role; the room id becomes
     * part of each stream URL.
     */
    private static PlaybackInfo info() throws Exception {
        AuthInfo auth = new AuthInfo();
        auth.setTeacherUniqueUserId("tea1");
        auth.setUniqueUserId("stu1");
        auth.setRoomId("r1");
        DBYClassRoomInfo room = new DBYClassRoomInfo();
        room.setAuthInfo(auth);
        return PlaybackInfo.createPlaybackInfo(room, new JSONObject(DATA));
    }

    /**
     * The player runs on main-looper messages, so its clock moves only when this advances the
     * looper.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void createPlaybackInfoSplitsMediaByRoleAndSortsEvents() throws Exception {
        PlaybackInfo info = info();
        assertEquals(2, info.getTecherInfo().videos.size());
        // Index 0 is the clip starting at 1 000 000, though DATA lists it second.
        assertEquals(T0, info.getTecherInfo().videos.get(0).startTime);
        assertEquals(1, info.getStudentInfo().videos.size());
        assertEquals(PlaybackMediaInfo.Type.AUDIO, info.getStudentInfo().audios.get(0).type);
        // URL is host + "/" + room id + "/streams/" + file name.
        assertEquals("http://h/r1/streams/r1-video-stu1_f_1001000_t_1020000.flv", info.getStudentInfo().videos.get(0).getUrl("http://h"));
        assertEquals(T0, info.getTotalStartTime());
        // The span runs from the earliest start to the latest end across both roles.
        assertEquals(1_020_000, info.getTotalEndTime());
        // client-status events leave the timeline for the dynamic data
        long last = 0;
        for (PlaybackEvent e : info.getEvents()) {
            assertFalse(e instanceof ClientStatusSetEvent);
            assertTrue(e.recordTime >= last);
            last = e.recordTime;
        }
        // Seven events, minus the one clientStatusSet event.
        assertEquals(6, info.getEvents().size());
        // Dynamic data is keyed by recordTime as a string and holds that event's arguments array.
        assertEquals(1, new JSONObject(info.getDynamicData()).getJSONArray("1001000").getJSONObject(0).getInt("on"));
    }

    /**
     * Each callback is logged as text, so tests can check with containsAll regardless of order.
     * idle(0) runs the work that initPlaybackVideoView posts.
     */
    private PlaybackPlayer play(PlaybackVideoView teacher, PlaybackVideoView student, View tIdle, View sIdle) throws Exception {
        final PlaybackPlayer player = PlaybackPlayer.createInstance(info());
        player.setOnPreparedListener(mp -> log.add("prepared"));
        player.setOnCompletionListener(mp -> log.add("completed"));
        player.setOnChatBoxUpdateListener(chats -> log.add("chats " + chats.length + " " + chats[chats.length - 1].message));
        player.setOnWhiteBoardUpdateListener(new PlaybackPlayer.OnWhiteBoardUpdateListener() {
            public void onClientStatusSet(boolean status) { log.add("client " + status); }
            public void onClientInit(String uuid, String url) { log.add("init " + uuid + " " + url); }
            public void onWhiteBoardUpdate(String uuid, int index, Path[] s, Path[] t) {
                log.add("board " + uuid + " " + index + " " + (s == null ? 0 : s.length) + " " + (t == null ? 0 : t.length));
            }
        });
        player.setOnPlayStatusListener(new PlaybackPlayer.OnPlayStatusListener() {
            public void onPause() { log.add("pause"); }
            public void onPlay() { log.add("play"); }
            public void onSeekStart(int ms) { log.add("seek " + ms); }
            public void onSeekComplete() { log.add("seeked"); }
            public void onPlayProgress(long start, long end, long current) { log.add("progress"); }
        });
        player.initPlaybackVideoView(teacher, student, tIdle, sIdle);
        idle(0);
        return player;
    }

    @Test
    public void playerReplaysWhiteboardChatAndClientStatusAsThePositionPassesThem() throws Exception {
        PlaybackPlayer player = play(new PlaybackVideoView(app), new PlaybackVideoView(app), new View(app), new View(app));
        assertEquals(Arrays.asList("prepared"), log);
        // 1 020 000 − 1 000 000.
        assertEquals(20_000, player.getDuration());
        player.start();
        idle(500);
        assertEquals(500, player.getCurrentPosition(), 10);
        // Position 500 is past the slide at 200, one teacher stroke (300), one student stroke
        // (400) and the chat (450). The status stays false until 1 001 000.
        assertTrue(log.containsAll(Arrays.asList("play", "client false", "board u1 0 1 1", "chats 1 hello")));
        idle(2500);
        // At 3000 the slide change (2500) has moved p1 to index 2, with no strokes on it.
        assertTrue(log.contains("board u1 2 0 0"));
        // Status on at 1 001 000; the p2 presentation at 1 003 000 has a slideUrl, so it is
        // initialised by URL.
        assertTrue(log.containsAll(Arrays.asList("client true", "init u2 http://slides.example/d")));
        // every event is applied; progress goes on
        log.clear();
        // Past the last event, progress is still reported.
        idle(1000);
        assertTrue(log.contains("progress"));
        player.pause();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void videoViewsFollowTheLessonTimelineThroughGapsSeeksAndTheEnd() throws Exception {
        View teacherIdle = new View(app);
        View studentIdle = new View(app);
        PlaybackPlayer player = play(new PlaybackVideoView(app), new PlaybackVideoView(app), teacherIdle, studentIdle);
        player.start();
        // the student starts audio-only: the avatar shows
        assertEquals(View.VISIBLE, studentIdle.getVisibility());
        assertEquals(View.GONE, teacherIdle.getVisibility());
        // At 1200 the student video (from 1000) is on.
        idle(1200);
        assertEquals(View.GONE, studentIdle.getVisibility());

        // into the teacher's gap (10 s - 12 s)
        player.seekTo(11_000);
        idle(300);
        assertTrue(log.containsAll(Arrays.asList("seek 11000", "seeked")));
        assertEquals(View.VISIBLE, teacherIdle.getVisibility());
        assertEquals(11_300, player.getCurrentPosition(), 200);
        // At about 12 800 the second teacher clip is playing.
        idle(1500);
        assertEquals(View.GONE, teacherIdle.getVisibility());
        assertTrue(player.isPlaying());

        // 19 000 + 1500 runs past the end: position stops at 20 000, and completion is the last
        // callback.
        player.seekTo(19_000);
        idle(1500);
        assertEquals("completed", log.get(log.size() - 1));
        assertFalse(player.isPlaying());
        assertEquals(20_000, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void hostsRotate() {
        String first = PlaybackUtils.currentResourceUrlPrefix();
        PlaybackUtils.changeCurrentResourceUrlPrefix();
        assertNotEquals(first, PlaybackUtils.currentResourceUrlPrefix());
        PlaybackUtils.changeCurrentResourceUrlPrefix();
        PlaybackUtils.changeCurrentResourceUrlPrefix();
        // One change gives a different prefix and three bring back the first, so the prefixes
        // cycle every three.
        assertEquals(first, PlaybackUtils.currentResourceUrlPrefix());

        // the playback url's own host goes first, then the known ones
        List<String> hosts = new ArrayList<>(Arrays.asList("http://pb.example/r1/playback.dat"));
        hosts.addAll(PlaybackUtils.getLocalAuthHostList());
        // The playback URL's host goes first.
        PlaybackUtils.updateAuthHostCache(hosts);
        String path = "/api/v3/room/authinfo?roomId=r1";
        List<String> tried = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Only scheme and host are replaced; path and query are kept.
            tried.add(PlaybackUtils.getAuthUrl("https://api.duobeiyun.com" + path));
            PlaybackUtils.changeAuthHost();
        }
        assertEquals("http://pb.example" + path, tried.get(0));
        // Three distinct hosts (the playback one plus two local ones), then back to the first.
        assertEquals(3, new java.util.HashSet<>(tried.subList(0, 3)).size());
        assertEquals(tried.get(0), tried.get(3));
        // With no cache, the URL passes through unchanged.
        PlaybackUtils.updateAuthHostCache(null);
        assertEquals("https://a.example/x", PlaybackUtils.getAuthUrl("https://a.example/x"));
    }
}
