package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (an FFmpeg player in native
 * code, not served for the JVM). It decodes and shows nothing, but behaves as the player the app
 * drives: the native statics do nothing; prepareAsync reports prepared, or an error for a path it
 * can't open (no or unknown scheme, a missing local file); a position clock runs only while
 * playing; a seek reports buffering 701/702 and ijk's accurate-seek-complete 10100; completion
 * comes at the duration, which is read from a local FLV file's metadata (streams give 0, unknown,
 * and never complete). Events arrive on the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;
    public static final int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE = 10100;
    private static final long SEEK_TIME_MS = 150;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_setLogLevel(int level) {
    }

    public static void native_profileBegin(String libName) {
    }

    /**
     * Events always run on the main looper; ijkplayer's player posts them to the creating thread's
     * looper when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private long duration;
    private long position;
    private long clockStart;
    private boolean prepared;
    private boolean playing;
    private boolean seeking;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    /**
     * Only stores the path; ijkplayer's method declares IOException here, while this stub reports
     * a path it can't open later, as an error from prepareAsync.
     */
    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                duration = probe(path);
                if (duration < 0) {
                    if (onErrorListener != null) onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing || released) return;
        clockStart = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared || released) return;
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        clockStart = SystemClock.uptimeMillis();
        seeking = true;
        handler.removeCallbacks(completion);
        info(MEDIA_INFO_BUFFERING_START);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seeking = false;
                clockStart = SystemClock.uptimeMillis();
                scheduleCompletion();
                info(MEDIA_INFO_BUFFERING_END);
                info(MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE);
            }
        }, SEEK_TIME_MS);
    }

    @Override
    public long getCurrentPosition() {
        long pos = playing && !seeking ? position + SystemClock.uptimeMillis() - clockStart : position;
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    @Override
    public long getDuration() {
        return duration > 0 ? duration : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void info(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) onInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
            }
        });
    }

    private void scheduleCompletion() {
        if (playing && !seeking && duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - getCurrentPosition()));
        }
    }

    /** Duration in ms; 0 if unknown, -1 if the path can't be opened. */
    private static long probe(String path) {
        if (path == null || path.isEmpty()) return -1;
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File file = new File(scheme == null ? path : uri.getPath());
            return file.isFile() ? flvDuration(file) : -1;
        }
        switch (scheme) {
            case "http": case "https": case "rtmp": case "rtsp":
                return 0;
            default:
                return -1;
        }
    }

    /** The "duration" number (seconds) of an FLV onMetaData tag, in ms; 0 if absent. */
    private static long flvDuration(File file) {
        byte[] head = new byte[4096];
        int n;
        try (FileInputStream in = new FileInputStream(file)) {
            n = Math.max(0, in.read(head));
        } catch (Exception e) {
            return -1;
        }
        int at = new String(head, 0, n, StandardCharsets.ISO_8859_1).indexOf("duration");
        if (at < 0 || at + 17 > n || head[at + 8] != 0) return 0;
        try {
            double seconds = new DataInputStream(new java.io.ByteArrayInputStream(head, at + 9, 8)).readDouble();
            return (long) (seconds * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
