package com.cyvonex.app.dbysdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.dbysdk.PlaybackMediaInfo;
import com.cyvonex.app.dbysdk.PlaybackUtils;

import java.util.ArrayList;
import java.util.List;

import ijkplayer.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one role's recorded segments on the lesson timeline [startTime, endTime]. The segment
 * covering the position plays in an IjkVideoView at its offset; in gaps and audio-only segments the
 * idle view shows, and in gaps a clock runs. Positions are relative to the lesson start. onPrepared
 * fires when the first position is ready and again after every seek; completion at endTime.
 */
public class PlaybackVideoView extends FrameLayout {
    /**
     * Boundaries and the end are found by polling, so a segment switch or completion can lag by up
     * to 100 ms.
     */
    private static final long TICK_MS = 100;

    private final IjkVideoView mVideo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mLogTag = "PlaybackVideoView";
    private View mIdleView;
    private final List<PlaybackMediaInfo> mSegments = new ArrayList<>();
    private long mStartTime;
    private long mEndTime;

    private PlaybackMediaInfo mCurrent;     // segment at the position, null in a gap
    private IMediaPlayer mCurrentPlayer;
    private long mPosition;                 // lesson position at the last anchor
    private long mAnchor;                   // uptime of the last anchor, while playing in a gap
    private long mSeekOffset;               // offset into the segment still to reach
    private boolean mPlaying;
    private boolean mSeeking;
    private boolean mNotifyPrepared;
    private boolean mCompleted;
    private int mErrorRetries;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public PlaybackVideoView(Context context) {
        super(context);
        mVideo = new IjkVideoView(context);
        addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideo.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mCurrentPlayer = mp;
                // With an offset pending, ready() waits for the accurate-seek-complete info below;
                // otherwise the position is already right.
                if (mSeekOffset > 0) {
                    mVideo.seekTo((int) mSeekOffset);
                } else {
                    ready();
                }
            }
        });
        mVideo.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // mSeeking filters out seek-complete events that no open() is waiting for.
                if (what == IjkMediaPlayer.MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE && mSeeking) {
                    ready();
                }
                return false;
            }
        });
        mVideo.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e(mLogTag, "error " + what + "/" + extra + ", next resource host");
                // Switches the shared host prefix before reopening, so the retry loads from the
                // next host.
                PlaybackUtils.changeCurrentResourceUrlPrefix();
                // Two reopens at the current position, keeping any pending onPrepared; the third
                // error goes to the listener. ready() resets the count.
                if (++mErrorRetries < 3) {
                    open(getCurrentPosition(), mNotifyPrepared);
                    return true;
                }
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
    }

    public void setLogTag(String tag) {
        mLogTag = tag;
    }

    public void setIdleView(View idleView) {
        mIdleView = idleView;
        updateIdleView();
    }

    public void setPlaybackMediaInfo(PlaybackInfo.PlaybackRoleInfo info, long startTime, long endTime, long initialTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        mSegments.clear();
        if (info != null) {
            mSegments.addAll(info.videos);
            mSegments.addAll(info.audios);
        }
        // initialTime is absolute and must lie strictly inside (startTime, endTime), else playback
        // starts at 0: start 1000, end 5000, initial 3000 gives 2000.
        long start = initialTime > startTime && initialTime < endTime ? initialTime - startTime : 0;
        open(start, true);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    /** The segment covering the lesson position: a video first, else an audio; null in a gap. */
    private PlaybackMediaInfo segmentAt(long position) {
        // Segments use absolute times and are half-open: one ending at t no longer covers t. Among
        // overlapping videos the first listed wins.
        long time = mStartTime + position;
        PlaybackMediaInfo audio = null;
        for (PlaybackMediaInfo m : mSegments) {
            if (m.startTime <= time && time < m.endTime) {
                if (m.type == PlaybackMediaInfo.Type.VIDEO) return m;
                if (audio == null) audio = m;
            }
        }
        return audio;
    }

    /** Goes to a lesson position; notify: report onPrepared when it is ready (start and seeks). */
    private void open(long position, boolean notify) {
        // Drops any pending tick or deferred ready() from an earlier open.
        mHandler.removeCallbacksAndMessages(null);
        // Clamped to [0, duration]; a position past the end opens at the end.
        mPosition = Math.max(0, Math.min(position, mEndTime - mStartTime));
        mSeeking = true;
        mNotifyPrepared = notify;
        mCompleted = false;
        PlaybackMediaInfo segment = segmentAt(mPosition);
        if (segment == null) {
            mVideo.release(false);
            mCurrent = null;
            mCurrentPlayer = null;
            // Posted, not called, so onPrepared always arrives after open() returns, as it does
            // when a player prepares.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ready();
                }
            });
        } else {
            // Start 1000, position 2500, segment start 3000 gives offset 500.
            mSeekOffset = mStartTime + mPosition - segment.startTime;
            // Same segment with a prepared player: seek in place instead of reloading.
            if (segment == mCurrent && mCurrentPlayer != null) {
                mVideo.seekTo((int) mSeekOffset);
            } else {
                mCurrent = segment;
                mCurrentPlayer = null;
                mVideo.setVideoPath(segment.getUrl(PlaybackUtils.currentResourceUrlPrefix()));
            }
        }
        updateIdleView();
    }

    private void ready() {
        mSeeking = false;
        mSeekOffset = 0;
        mErrorRetries = 0;
        mAnchor = SystemClock.uptimeMillis();
        // A start() during the seek was only recorded; playback begins here.
        if (mPlaying) {
            resume();
        }
        if (mNotifyPrepared) {
            mNotifyPrepared = false;
            // The player passed is null when the position is in a gap.
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mCurrentPlayer);
        }
    }

    private void resume() {
        mAnchor = SystemClock.uptimeMillis();
        if (mCurrent != null) mVideo.start();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The tick chain ends on pause or seek; resume() restarts it.
            if (!mPlaying || mSeeking) return;
            long pos = getCurrentPosition();
            if (pos >= mEndTime - mStartTime) {
                complete();
                return;
            }
            if (segmentAt(pos) != mCurrent) {
                // Crossing into another segment or gap reopens without onPrepared; mPlaying stays
                // set, so ready() resumes playback.
                open(pos, false);
                return;
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    private void complete() {
        mPosition = mEndTime - mStartTime;
        mPlaying = false;
        // Blocks start() until a seek or new media opens again.
        mCompleted = true;
        mVideo.pause();
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mCurrentPlayer);
    }

    private void updateIdleView() {
        if (mIdleView != null) {
            // Audio segments play through the same view but keep the idle view shown.
            boolean video = mCurrent != null && mCurrent.type == PlaybackMediaInfo.Type.VIDEO;
            mIdleView.setVisibility(video ? View.GONE : View.VISIBLE);
        }
    }

    public void start() {
        if (mPlaying || mCompleted) return;
        mPlaying = true;
        if (!mSeeking) resume();
    }

    public void pause() {
        if (!mPlaying) return;
        // Read before clearing mPlaying, because the gap clock counts elapsed time only while
        // playing.
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mVideo.pause();
    }

    public int getCurrentPosition() {
        if (mSeeking || mCompleted) return (int) mPosition;
        long pos;
        if (mCurrent != null) {
            // Lesson start 1000, segment start 3000 and player at 400 give 2400.
            pos = mCurrent.startTime - mStartTime + mVideo.getCurrentPosition();
        } else {
            pos = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mAnchor : 0);
        }
        return (int) Math.min(pos, mEndTime - mStartTime);
    }

    public void seekTo(int position) {
        open(position, true);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getBufferPercentage() {
        return mVideo.getBufferPercentage();
    }

    public void release(boolean clearTargetState) {
        // Cancels ticks and deferred ready() so none runs after release.
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mVideo.release(clearTargetState);
    }
}
