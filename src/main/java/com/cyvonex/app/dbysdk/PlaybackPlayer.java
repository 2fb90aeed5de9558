/*
 * Plays back a recorded session through up to two video views, one for the teacher and one for the
 * student, and exposes them to a media controller as one player. Calling initPlaybackVideoView
 * binds the views. Each view's prepared callback sets its flag, and checkIsAllPrepared waits for
 * every bound view before moving to PREPARED or reporting a finished seek. While playing, a
 * Handler message fires every 500 ms and runs notifyPresentation. That method replays the recorded
 * events up to the current position into the whiteboard and chat listeners. Listeners should be
 * set before initPlaybackVideoView and start, because a listener set later misses any callbacks
 * already fired.
 */
package com.cyvonex.app.dbysdk;

import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.cyvonex.app.dbysdk.event.ClientStatusSetEvent;
import com.cyvonex.app.dbysdk.event.PlaybackEvent;
import com.cyvonex.app.dbysdk.event.PresentationChangedEvent;
import com.cyvonex.app.dbysdk.event.PresentationCleanEvent;
import com.cyvonex.app.dbysdk.event.PresentationDrawLineEvent;
import com.cyvonex.app.dbysdk.event.PublicChatEvent;
import com.cyvonex.app.dbysdk.event.SlidePageChangEvent;
import com.cyvonex.app.dbysdk.widget.PlaybackVideoView;

import ijkplayer.media.widget.IMediaController;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements MediaPlayerControl so that one controller drives both views: every control call fans
 * out to each non-null view, and queries prefer the student view.
 */
public class PlaybackPlayer implements MediaController.MediaPlayerControl {
    private static final String TAG = "PlaybackPlayer";
    private static final boolean DEBUG = false;

    public static final int ROLE_TEACHER = 1;
    public static final int ROLE_STUDENT = 2;
    public static final int ROLE_ADMIN = 3;
    public static final int ROLE_ASSISTANT = 4;

    /**
     * Same state model as a single video view: mCurrentState is what the views have reached, and
     * mTargetState is what the caller last asked for.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    /**
     * Kept apart from mCurrentState so that start() called during PREPARING only records PLAYING,
     * and checkIsAllPrepared starts playback once every view is ready.
     */
    private int mTargetState  = STATE_IDLE;

    /**
     * 老师、学生信息
     */
    private PlaybackInfo.PlaybackRoleInfo mTeacherInfo;
    private PlaybackInfo.PlaybackRoleInfo mStudentInfo;
    private long mStartTime;
    private long mEndTime;

    private String mTeacherId;
    private String mStudentId;
    /**
     * 定义 VideoView
     */
    private PlaybackVideoView mStudentView;
    private PlaybackVideoView mTeacherView;

    /**
     * 绑定、初始化监听器
     */
    private OnPlayStatusListener mPlayStatusListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    private OnWhiteBoardUpdateListener mWhiteBoardListener;
    private OnChatBoxUpdateListener mChatBoxUpdateListener;
    private IMediaController mMediaController;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;


    /**
     * Completion is posted to mHandler rather than handled here, so the state change and the
     * user's completion listener run on the thread whose looper the handler uses.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            mHandler.obtainMessage(MSG_COMPLETE_EVENT, mp).sendToTarget();
        }
    };

    //  错误监听
    public static final int ERROR_NEED_TO_SEEK = 1000001;

    /**
     * Tries to recover by seeking both views to the failing player's position: always for
     * ERROR_NEED_TO_SEEK, and for any other error while in a playback state with no seek running.
     * Only errors outside those cases mark the player as failed.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            if (framework_err == ERROR_NEED_TO_SEEK) {
                seekTo((int) mp.getCurrentPosition());
                return true;
            }

            // When a view is already seeking, seekTo would return without doing anything, so
            // recovery is skipped and the error is treated as fatal.
            boolean isStuSeeking = mStudentView != null && mStudentView.isSeeking();
            boolean isTeaSeeking = mTeacherView != null && mTeacherView.isSeeking();
            if (isInPlaybackState() && !isStuSeeking && !isTeaSeeking) {
                seekTo((int) mp.getCurrentPosition());
                return true;
            }

            // Both states become ERROR. After this, isInPlaybackState is false, so start and pause
            // only record the target, and getCurrentPosition returns the last position
            // notifyPresentation saw.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

            /* If an error handler has been supplied, use it and finish. */
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(mp, framework_err, impl_err)) {
                    return true;
                }
            }

            // Returns true whether or not the user's error listener handled the error.
            return true;
        }
    };

    /**
     * 事件通知用
     */
    private static final int MSG_UPDATE_EVENT = 1001;
    private static final int MSG_COMPLETE_EVENT = 1002;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this player. Both the event poll and the completion handling run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_EVENT:
                updateEvent();
                break;
            // Both states become COMPLETED. Because COMPLETED still counts as a playback state, a
            // later start() restarts the views.
            case MSG_COMPLETE_EVENT:

                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                stayAwake(false);

                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion((IMediaPlayer) msg.obj);
                }
                break;
            }
        }
    };


    /*
     *  触摸时切换控制栏显示
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPlaying()) {
                if (mMediaController != null) {
                    toggleMediaControlsVisiblity();
                }

            }
            return false;
        }
    };

    //  上课回放流程：老师、学生首次加载完成，接受Seek，视频开始播放
    private boolean isTeacherPrepared = false;
    private boolean isStudentPrepared = false;
    // 上课回放通知用
    private ArrayList<Path> mStudentLinesBuffer = new ArrayList<Path>();
    /**
     * Strokes drawn since the last slide change, page change or clear, kept per role and sent in
     * full on each whiteboard update.
     */
    private ArrayList<Path> mTeacherLinesBuffer = new ArrayList<Path>();
    /**
     * Index of the last event applied, so each poll resumes scanning after it. Resetting it to -1
     * makes the next scan start at the first event.
     */
    private int mLastNotifiedEventIndex = -1;
    /**
     * Starts at -1, so the first poll, at position 0 or later, is never skipped as unchanged and
     * takes the forward branch.
     */
    private long mLastNotifiedPosition = -1;
    private String mLastNotifiedSlideUUID = null;
    private String mLastNotifiedSlideId = null;
    private int mLastNotifiedPage = -1;
    private ArrayList<PublicChatEvent> mChatList = new ArrayList<>();
    private ArrayList<PlaybackEvent> mEvents;
    private boolean mStayAwake;
    private long mInitialTime;

    public interface OnPlayStatusListener {
        void onPause();

        void onPlay();

        void onSeekStart(int milliSecond);

        void onSeekComplete();

        void onPlayProgress(long start, long end, long current);
    }

    // 白板更新
    public interface OnWhiteBoardUpdateListener {

        void onClientStatusSet(boolean status);

        void onClientInit(String uuid, String url);

        void onWhiteBoardUpdate(String uuid, int index, Path[] studentPoints, Path[] teacherPoints);
    }

    public interface OnChatBoxUpdateListener {
        void onChatBoxUpdateListener(PublicChatEvent[] chatData);
    }

    /**
     * 实例化
     */
    public static PlaybackPlayer createInstance(PlaybackInfo mPlaybackInfo) {
        return new PlaybackPlayer(mPlaybackInfo);
    }

    /**
     * 构造函数
     */
    private PlaybackPlayer(PlaybackInfo playbackInfo) {
        mTeacherInfo = playbackInfo.getTecherInfo();
        mStudentInfo = playbackInfo.getStudentInfo();
        mStartTime = playbackInfo.getTotalStartTime();
        mEndTime = playbackInfo.getTotalEndTime();
        mEvents = playbackInfo.getEvents();
        mInitialTime = playbackInfo.getInitialTimeMillis();

        if (mTeacherInfo != null) {
            mTeacherId = mTeacherInfo.userId;
        }

        if (mStudentInfo != null) {
            mStudentId = mStudentInfo.userId;
        }
    }

    /**
     * 初始化
     */
    public void initPlaybackVideoView(final PlaybackVideoView teacherView,
            final PlaybackVideoView studentView,
            View teacherIdleView,
            View studentIdleView) {

        // INIT_PLAYER
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

        /**
         * 绑定 学生VideoView
         */
        if (studentView != null) {
            mStudentView = studentView;
            mStudentView.setLogTag("student");
            //初始状态
            mCurrentState = STATE_PREPARING;
            studentView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    isStudentPrepared = true;
                    checkIsAllPrepared();
                }
            });
            // Both views get the same start, end and initial times, so a single position offset
            // means the same moment in each.
            studentView.setPlaybackMediaInfo(mStudentInfo, mStartTime, mEndTime, mInitialTime);
            studentView.setIdleView(studentIdleView);
            studentView.setOnErrorListener(mErrorListener);
            studentView.setOnCompletionListener(mCompletionListener);
        }

        /**
         * 绑定 老师VideoView
         */
        if (teacherView != null) {
            mTeacherView = teacherView;
            mTeacherView.setLogTag("teacher");
            //初始状态
            mCurrentState = STATE_PREPARING;
            teacherView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    isTeacherPrepared = true;
                    checkIsAllPrepared();
                }
            });

            teacherView.setPlaybackMediaInfo(mTeacherInfo, mStartTime, mEndTime, mInitialTime);
            teacherView.setIdleView(teacherIdleView);
            teacherView.setOnErrorListener(mErrorListener);
            // 没有学生视频时，以老师视频结束事件做总体结束的依据
            if (studentView == null) {
                teacherView.setOnCompletionListener(mCompletionListener);
            }
        }

        stayAwake(true);

        /**
         * 目标状态
         */
        mTargetState = STATE_PREPARING;

    }

    /**
     * Returns early until every bound view has reported prepared. The first time, it moves
     * PREPARING to PREPARED and calls the prepared listener with a null player. Later passes,
     * after seekTo, restart playback if the target is PLAYING and report the finished seek. In
     * ERROR, neither branch runs, but the controller is still enabled and shown.
     */
    private void checkIsAllPrepared() {
        if (mTeacherView != null && !isTeacherPrepared) {
            return;
        }
        if (mStudentView != null && !isStudentPrepared) {
            return;
        }
        if (mMediaController != null) {
            mMediaController.setEnabled(true);
            mMediaController.show();
        }
        if (mCurrentState == STATE_PREPARING) {
            mCurrentState = STATE_PREPARED;
            if (mPreparedListener != null) {
                mPreparedListener.onPrepared(null);
            }
            // 开始播放
            if (mTargetState == STATE_PLAYING) {
                start();
            }

        } else if (isInPlaybackState()) {
            // 拖动Seek 完成后，再开始播放
            if (mTargetState == STATE_PLAYING) {
                start();
            }
            // 通知 拖动事件
            if (mPlayStatusListener != null) {
                mPlayStatusListener.onSeekComplete();
            }
        }
    }

    /**
     * Controller 控制
     */
    @Override
    public void start() {
        // Outside a playback state, start only records the target; checkIsAllPrepared starts the
        // views later. scheduleEvent begins the 500 ms event poll.
        if (isInPlaybackState()) {
            if (mTeacherView != null) mTeacherView.start();
            if (mStudentView != null) mStudentView.start();
            scheduleEvent();

            mCurrentState = STATE_PLAYING;
            if (mPlayStatusListener != null) {
                mPlayStatusListener.onPlay();
            }
        }
        stayAwake(true);
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // stopEvent removes the pending poll, so the whiteboard and chat stay frozen at the paused
        // position.
        if (isInPlaybackState()) {
            if (mTeacherView != null) mTeacherView.pause();
            if (mStudentView != null) mStudentView.pause();
            if (mPlayStatusListener != null) {
                mPlayStatusListener.onPause();
            }
            stopEvent();
            mCurrentState = STATE_PAUSED;
        }
        stayAwake(false);
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Length of the recorded range, for example end 61000 minus start 1000 gives 60000 ms,
        // narrowed to int.
        return (int) (mEndTime - mStartTime);
    }

    @Override
    public int getCurrentPosition() {
        // Prefers the student view's position; the teacher view is used only when no student view
        // is bound.
        if (isInPlaybackState()) {
            if (mStudentView != null) return mStudentView.getCurrentPosition();
            if (mTeacherView != null) return mTeacherView.getCurrentPosition();
        } else if (mCurrentState == STATE_PREPARING) {
            // Before the views are ready, this reports where playback will begin: an initial time
            // of 31000 with a start of 1000 gives 30000.
            return (int) (mInitialTime - mStartTime);
        } else if (mCurrentState == STATE_ERROR) {
            return (int) mLastNotifiedPosition;
        }
        return 0;
    }

    @Override
    public void seekTo(int s) {
        // A new seek is ignored while either view is still seeking, so two seeks never overlap.
        if (mTeacherView != null && mTeacherView.isSeeking()) return;
        if (mStudentView != null && mStudentView.isSeeking()) return;
        if (mPlayStatusListener != null) {
            mPlayStatusListener.onSeekStart(s);
        }
        // The prepared flags are cleared before each view seeks, so checkIsAllPrepared waits for
        // both views to report prepared again before declaring the seek complete.
        if (mTeacherView != null) {
            isTeacherPrepared = false;
            mTeacherView.seekTo(s);
        }
        if (mStudentView != null) {
            isStudentPrepared = false;
            mStudentView.seekTo(s);
        }
    }

    @Override
    public boolean isPlaying() {
        // Only the preferred view is asked; the other view's playing state is not checked.
        if (mStudentView != null) return mStudentView.isPlaying();
        if (mTeacherView != null) return mTeacherView.isPlaying();
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if (mStudentView != null) return mStudentView.getBufferPercentage();
        if (mTeacherView != null) return mTeacherView.getBufferPercentage();
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Hides the previous controller before replacing it, so two controllers are never shown at
     * once.
     */
    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            // The controller stays disabled until playing or until checkIsAllPrepared enables it
            // after preparation.
            mMediaController.setEnabled(isPlaying());
        }
    }

    public void release() {
        //release holders
        stayAwake(false);
        if (mTeacherView != null) {
            mTeacherView.release(true);
            mTeacherView = null;
        }
        if (mStudentView != null) {
            mStudentView.release(true);
            mStudentView = null;
        }

        //release listeners
        mPlayStatusListener = null;
        mOnErrorListener = null;
        mPreparedListener = null;
        mWhiteBoardListener = null;
        mChatBoxUpdateListener = null;

        //unbind media controller
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = null;

    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
    }


    /**
     * 监听器
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and COMPLETED, provided at least one view is bound.
     */
    private boolean isInPlaybackState() {
        return (mStudentView != null || mTeacherView != null) &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING;
    }

    // 上课回放
    private void updateEvent() {
        // Reschedules only while playing, so the poll chain stops by itself once playback stops.
        if (isPlaying()) {
            notifyPresentation();
            scheduleEvent();
        }
    }

    /**
     * Replays recorded events up to the current position. If the position has not changed, nothing
     * happens. If it moved backward, the strokes, chat and event index are reset, and the events
     * are applied again from the first one. If it moved forward, scanning continues from the last
     * applied event, using the last notified slide as the starting state.
     */
    private void notifyPresentation() {
        if (mEvents == null || mWhiteBoardListener == null) {
            return;
        }

        long pos = getCurrentPosition();
        boolean needNotify = false;
        String slideUUID = null;
        int slidePage = -1;
        String slideId = null;
        Path[] studentLines = null;
        Path[] teacherLines = null;
        boolean needUpdateChatList = false;
        if (pos == mLastNotifiedPosition) {
            return;
        } else if (pos < mLastNotifiedPosition) {
            needNotify = true;
            needUpdateChatList = true;
            mStudentLinesBuffer.clear();
            mTeacherLinesBuffer.clear();
            mChatList.clear();
            mLastNotifiedEventIndex = -1;
        } else {
            slideUUID = mLastNotifiedSlideUUID;
            slidePage = mLastNotifiedPage;
            slideId = mLastNotifiedSlideId;
        }

        // Converts the offset into the recorded time base: a start of 1000 and a position of 5000
        // give 6000. Events recorded at or before 6000 are applied.
        long posTotime = mStartTime + pos;
        mLastNotifiedPosition = pos;
        ArrayList<PlaybackEvent> events = mEvents;
        int count = events.size();
        int i = mLastNotifiedEventIndex + 1;
        // Progress is reported on every changed position, even when no event is due.
        if (mPlayStatusListener != null) {
            mPlayStatusListener.onPlayProgress(mStartTime, mEndTime, posTotime);
        }
        // Once every event has been applied there is nothing more to replay; progress is still
        // reported above.
        if (i >= count) {
            return;
        }
        for (; i < events.size(); i++) {
            PlaybackEvent event = events.get(i);
            // Scanning stops at the first event recorded after the current time, so events are
            // assumed to be in ascending recordTime order.
            if (event.recordTime > posTotime) {
                break;
            }
            mLastNotifiedEventIndex = i;

            // A slide change clears both stroke buffers.
            if (event instanceof PresentationChangedEvent) {
                PresentationChangedEvent pce = (PresentationChangedEvent) event;
                slideUUID = pce.uuid;
                slidePage = pce.currentIndex;
                slideId = pce.id;

                mStudentLinesBuffer.clear();
                mTeacherLinesBuffer.clear();
                needNotify = true;

                // A slide with zero pages and a non-empty URL switches the whiteboard to client
                // mode and initializes it with that URL. This also cancels the pending update
                // unless a later event in the same scan sets it again.
                if (pce.slideCount == 0 &&
                        (pce.slideUrl != null && pce.slideUrl.length() > 0) ) {

                    mWhiteBoardListener.onClientStatusSet(true);
                    needNotify = false;
                    mWhiteBoardListener.onClientInit(slideUUID, pce.slideUrl);
                } else {

                    mWhiteBoardListener.onClientStatusSet(false);

                }

            } else if (event instanceof SlidePageChangEvent) {
                SlidePageChangEvent spce = (SlidePageChangEvent) event;
                // A page change applies only to the slide currently shown; page changes for any
                // other slide id are ignored.
                if (TextUtils.equals(slideId, spce.slideId)) {
                    slidePage = spce.index;
                    mStudentLinesBuffer.clear();
                    mTeacherLinesBuffer.clear();
                    needNotify = true;
                }
            } else if (event instanceof PresentationCleanEvent) {
                mStudentLinesBuffer.clear();
                mTeacherLinesBuffer.clear();
                needNotify = true;
            } else if (event instanceof PresentationDrawLineEvent) {
                PresentationDrawLineEvent pdle = (PresentationDrawLineEvent) event;
                // Strokes from users other than the teacher and the student are dropped.
                if (TextUtils.equals(pdle.userId, mTeacherId)) {
                    mTeacherLinesBuffer.add(pdle.path);
                    needNotify = true;
                } else if (TextUtils.equals(pdle.userId,mStudentId)) {
                    mStudentLinesBuffer.add(pdle.path);
                    needNotify = true;
                }
            } else if (event instanceof PublicChatEvent) {
                // Chat messages accumulate, and the whole list is sent again each time.
                needUpdateChatList = true;
                mChatList.add((PublicChatEvent) event);
            } else if (event instanceof ClientStatusSetEvent) {

            }
        }

        // Slide state is saved only when an update is sent. An empty buffer is passed as null
        // rather than as an empty array.
        if (needNotify) {
            mLastNotifiedSlideUUID = slideUUID;
            mLastNotifiedPage = slidePage;
            mLastNotifiedSlideId = slideId;
            if (mWhiteBoardListener != null) {
                if (mStudentLinesBuffer.size() > 0) {
                    studentLines = mStudentLinesBuffer.toArray(new Path[mStudentLinesBuffer.size()]);
                }

                if (mTeacherLinesBuffer.size() > 0) {
                    teacherLines = mTeacherLinesBuffer.toArray(new Path[mTeacherLinesBuffer.size()]);
                }

                mWhiteBoardListener.onWhiteBoardUpdate(slideUUID, slidePage, studentLines, teacherLines);
            }
        }

        // The chat listener is called after a backward seek even with no new messages, so it can
        // clear to the replayed list.
        if (needUpdateChatList && mChatBoxUpdateListener != null) {
            PublicChatEvent[] chatList = new PublicChatEvent[mChatList.size()];
            chatList = mChatList.toArray(chatList);
            mChatBoxUpdateListener.onChatBoxUpdateListener(chatList);
        }
    }

    private void scheduleEvent() {
        // Removing any pending message first keeps at most one poll queued, even when start is
        // called repeatedly.
        mHandler.removeMessages(MSG_UPDATE_EVENT);
        Message msg = mHandler.obtainMessage(MSG_UPDATE_EVENT);
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void stopEvent() {
        mHandler.removeMessages(MSG_UPDATE_EVENT);
    }

    // 白板更新
    public void setOnWhiteBoardUpdateListener(OnWhiteBoardUpdateListener l) {
        mWhiteBoardListener = l;
    }

    public void setOnChatBoxUpdateListener(OnChatBoxUpdateListener l) {
        mChatBoxUpdateListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener l) {
        mPlayStatusListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    private void stayAwake(boolean awake) {
        // Touches the view hierarchy only when the wanted state actually changes.
        if (awake != mStayAwake) {
            mStayAwake = awake;
            updateScreenOn();
        }
    }

    private void updateScreenOn() {
        // Sets keep-screen-on on the parent of the student view, or of the teacher view when no
        // student view is bound. A view without a View parent is skipped.
        if (mStudentView != null && mStudentView.getParent() instanceof View) {
            ((View) mStudentView.getParent()).setKeepScreenOn(mStayAwake);
        } else if (mTeacherView != null && mTeacherView.getParent() instanceof View) {
            ((View) mTeacherView.getParent()).setKeepScreenOn(mStayAwake);
        }
    }

}
