/*
 * Drives replay of a recorded large-class session. run() reads an auth URL and room id, a
 * background thread asks DBYClassRoomUtils for PlaybackInfo, and the UI thread stores the result
 * before notifyAuthChecked. initAndStartPlay then moves the start time, picks a resume point and
 * builds a single PlaybackPlayer. Its listeners pass seek, progress, whiteboard, chat, error and
 * completion events to the base-class notify methods and to a lazily created PPTLayout. The video
 * views and the courseware layout are each created at most once and handed to IPlaybackView; after
 * release() their getters return null, so late callbacks do nothing. The whiteboard cache fields
 * keep the last slide and strokes so they can be redrawn after a seek or a layout refresh.
 */
package com.cyvonex.app.playback.presenter.db;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.dbysdk.PlaybackPlayer;
import com.cyvonex.app.dbysdk.PlaybackUtils;
import com.cyvonex.app.dbysdk.event.PublicChatEvent;
import com.cyvonex.app.dbysdk.widget.PlaybackVideoView;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.db.RecordDBControl;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.iinterface.AbstractPlaybackPlayer;
import com.cyvonex.app.playback.iinterface.IPlayControlCallback;
import com.cyvonex.app.playback.iinterface.IPlaybackView;
import com.cyvonex.app.playback.net.DBYClassRoomUtils;
import com.cyvonex.app.playback.utils.NetworkInfoUtils;
import com.cyvonex.app.playback.view.PPTLayout;
import com.cyvonex.app.playback.view.data.ChatItem;
import com.cyvonex.app.playback.view.utils.ChatUtil;
import com.cyvonex.app.playback.view.web.helper.WebContainerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

/**
 * 大班逻辑控制类
 */
public class DBPresenter extends AbstractPlaybackPlayer {

    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000); playback is shown starting this far
     * before the class start timestamp.
     */
    private static final long TIME_OF_2_MINUTES = 120000L;

    private static final String TAG = "DBPresenter";

    /**
     * Keys that run() reads from its params map; an absent key yields null.
     */
    public static final String URL = "url";
    public static final String DB_ROOM_ID = "dbRoomId";

    private Activity mActivity; // 上下文对象
    /**
     * Used only when greater than zero, and compared directly with PlaybackInfo start times, so it
     * must share their unit and clock.
     */
    private long mClassStartTimestamp; // 课程开始时间
    private PlaybackInfo mPlaybackInfo; // 回放信息
    private IPlaybackView mIPlaybackView; // 视图控制接口对象

    private PlaybackVideoView mTeacherVideoView; // 教师视频视图对象
    private PlaybackVideoView mStudentVideoView; // 学生视频视图对象
    private PPTLayout mPPTContentLayout; // 白板课件对象

    private ImageView mTeacherIconView; // 老师头像视图对象
    private ImageView mChildIconView; // 学生头像视图对象

    /**
     * Remembers an active loading state so that a PPTLayout created later still starts in
     * outside-loading mode.
     */
    private boolean mLoading = false;
    /**
     * Volatile because the network callbacks read it on a non-UI thread before posting to the UI
     * thread.
     */
    private volatile boolean mHasRelease = false;
    /**
     * Last whiteboard state from the player; cleared at each initAndStartPlay and replayed after a
     * seek or a layout refresh.
     */
    private String[] mWhiteBoardCacheUrls;
    private Path[] mWhiteBoardCacheStudentLines;
    private Path[] mWhiteBoardCacheTeacherLines;
    /**
     * Created at most once per presenter in initAndStartPlay; released and nulled in release().
     */
    private PlaybackPlayer mPlayer; // 回放播放控制类实例

    /**
     * Both video views are built here so the view layer holds them before playback; the courseware
     * layout is built on first use through its getter.
     */
    public DBPresenter(Activity activity, ImageView teacherIconView, ImageView childIconView,
                       long classStartTimestamp, IPlaybackView playbackView) {
        mActivity = activity;
        mTeacherIconView = teacherIconView;
        mChildIconView = childIconView;
        mClassStartTimestamp = classStartTimestamp;
        mIPlaybackView = playbackView;
        mHasRelease = false;
        createTeacherVideoView();
        createStudentVideoView();
    }

    /**
     * Returns null once released; otherwise rebuilds the view if it is missing, so callers only
     * need a null check.
     */
    private PlaybackVideoView getTeacherVideoView() {
        if (mHasRelease) {
            return null;
        }
        createTeacherVideoView();
        return mTeacherVideoView;
    }

    /**
     * 创建老师视频对象实例, 并设置给视图控制对象
     */
    private void createTeacherVideoView() {
        // Guard so the view is created and handed to IPlaybackView only once.
        if (mTeacherVideoView != null) {
            return;
        }
        mTeacherVideoView = new PlaybackVideoView(mActivity);
        if (mIPlaybackView != null) {
            mIPlaybackView.setTeacherVideoView(mTeacherVideoView);
        }
        mTeacherVideoView.setVisibility(View.INVISIBLE);
    }

    private PlaybackVideoView getStudentVideoView() {
        if (mHasRelease) {
            return null;
        }
        createStudentVideoView();
        return mStudentVideoView;
    }

    /**
     * 创建学生视频对象实例, 并设置给视图控制对象
     */
    private void createStudentVideoView() {
        if (mStudentVideoView != null) {
            return;
        }
        mStudentVideoView = new PlaybackVideoView(mActivity);
        if (mIPlaybackView != null) {
            mIPlaybackView.setStudentVideoView(mStudentVideoView);
        }
        mStudentVideoView.setVisibility(View.INVISIBLE);
    }

    private PPTLayout getPPTContentLayout() {
        if (mHasRelease) {
            return null;
        }
        createPPTContentLayout();
        return mPPTContentLayout;
    }

    /**
     * 创建白板课件对象实例, 并设置给视图控制对象
     */
    private void createPPTContentLayout() {
        // Same once-only guard as the video views; every PPTLayout access goes through
        // getPPTContentLayout, which calls this.
        if (mPPTContentLayout != null) {
            return;
        }
        mPPTContentLayout = new PPTLayout(mActivity);
        if (mIPlaybackView != null) {
            mIPlaybackView.setCourseWareView(mPPTContentLayout);
        }
        mPPTContentLayout.setCallback(mPPTLayoutCallback);
        // Carries over a loading state that began before the layout existed.
        if (mLoading) {
            mPPTContentLayout.setOutsideLoading(true);
        }
        // Keeps the layout hidden (GONE) while the retry view is shown, and visible again when the
        // retry view is hidden.
        mPPTContentLayout.setOnCourseWareLoadListener(new IPlayControlCallback.OnCourseWareLoadListener() {
            @Override
            public void showRetryView() {
                if (mIPlaybackView != null) {
                    mIPlaybackView.showCourseWareRetryView();
                }
                if (getPPTContentLayout() != null) {
                    getPPTContentLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void hideRetryView() {
                if (mIPlaybackView != null) {
                    mIPlaybackView.hideCourseWareRetryView();
                }
                if (getPPTContentLayout() != null) {
                    getPPTContentLayout().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private Resources getResources() {
        return mActivity.getResources();
    }

    /**
     * 处理授权地址逻辑
     *
     * @param params 参数信息
     */
    @Override
    public void run(Map<String, String> params) {
        // Either value may be null if its key is missing; null values are left out of the
        // analytics params built later.
        String url = params.get(URL);
        String dbRoomId = params.get(DB_ROOM_ID);
        obtainPlaybackInfo(url, dbRoomId);
    }

    @Override
    public void release() {
        // Set first so that callbacks already in flight see the flag and return before touching
        // the fields nulled below.
        mHasRelease = true;
        mActivity = null;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mIPlaybackView = null;
    }

    @Override
    public long getTotalStartTime() {
        if (mPlaybackInfo != null) {
            return mPlaybackInfo.getTotalStartTime();
        }
        return -1;
    }

    @Override
    public long getRealTime(long currentTime) {
        // Adds the offset to the total start, e.g. start 1,000,000 and offset 5,000 give
        // 1,005,000; -1 before auth.
        if (mPlaybackInfo != null) {
            return mPlaybackInfo.getTotalStartTime() + currentTime;
        }
        return -1;
    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded to the courseware layout; the getter may create it on
        // first call.
        if (getPPTContentLayout() != null) {
            getPPTContentLayout().onResumeAction();
        }
    }

    @Override
    public void onPause() {
        if (getPPTContentLayout() != null) {
            getPPTContentLayout().onPauseAction();
        }
    }

    @Override
    public void onStop() {
        if (getPPTContentLayout() != null) {
            getPPTContentLayout().onStopAction();
        }
    }

    @Override
    public void onCourseWareRefreshClick() {
        // Uses the field directly, so no layout is created just for a refresh; makes it visible
        // again after showRetryView hid it.
        if (mPPTContentLayout != null) {
            mPPTContentLayout.onCourseWareRefreshClick();
            mPPTContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化并播放大班回放视频
     *
     * @param playbackInfo 回放信息
     * @param record       点播记录
     */
    private void initAndStartPlay(PlaybackInfo playbackInfo, final RecordDBControl.Record record) {
        // Clearing the cache and pushing it blanks any slide and strokes left from a previous
        // session.
        mWhiteBoardCacheUrls = null;
        mWhiteBoardCacheStudentLines = null;
        mWhiteBoardCacheTeacherLines = null;
        updateWhiteBoardCacheData();
        // E.g. a class start of 10,000,000 moves the playback start to 9,880,000.
        if (mClassStartTimestamp > 0) {
            playbackInfo.updateStartTime(mClassStartTimestamp - TIME_OF_2_MINUTES); // 提前两分钟开始播放
        }
        // Resumes a saved record only if it has a positive start equal to the start held by
        // mPlaybackInfo: start 9,880,000 and current 60,000 give an initial time of 9,940,000.
        if (record != null && record.startTime > 0 && record.startTime == getTotalStartTime()) {
            playbackInfo.setInitialTime(record.startTime + record.current);
        } else {
            // Without a usable record, jumps to two minutes before class when that is later than
            // the total start; with no class timestamp the value is negative and the initial time
            // is left alone.
            long showClassStartTime = mClassStartTimestamp - TIME_OF_2_MINUTES;
            if (showClassStartTime > playbackInfo.getTotalStartTime()) {
                playbackInfo.setInitialTime(showClassStartTime);
            }
        }
        // Showing loading here is balanced either by the prepared callback or, when no player is
        // built, by the else branch below.
        mPlaybackInfo = playbackInfo;
        showLoading();
        // The player is created only once and never after release; a later call only hides the
        // loading it just showed.
        if (mPlayer == null && !mHasRelease) {
            mPlayer = PlaybackPlayer.createInstance(playbackInfo);
            mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    // Preparation ends the loading state before listeners are told the player is
                    // ready.
                    hideLoading();
                    notifyPrepare();
                }
            });
            mPlayer.setOnWhiteBoardUpdateListener(mWhiteBoardUpdateListener);
            mPlayer.setOnChatBoxUpdateListener(mChatBoxUpdateListener);
            mPlayer.setOnErrorListener(mPlayerErrorListener);
            mPlayer.setOnCompletionListener(mPlayCompletionListener);
            mPlayer.setOnPlayStatusListener(mPlayStatusListener);
            // The getters cannot return null here because the release flag was checked just above.
            mPlayer.initPlaybackVideoView(getTeacherVideoView(), getStudentVideoView(), mTeacherIconView, mChildIconView);
        } else {
            hideLoading();
        }
    }

    /**
     * Sets the layout flag, the mLoading field and the view's loading indicator together;
     * hideLoading undoes all three.
     */
    private void showLoading() {
        if (mPPTContentLayout != null) {
            mPPTContentLayout.setOutsideLoading(true);
        }
        mLoading = true;
        if (mIPlaybackView != null) {
            mIPlaybackView.showLoadingView();
        }
    }

    private void hideLoading() {
        if (mPPTContentLayout != null) {
            mPPTContentLayout.setOutsideLoading(false);
        }
        mLoading = false;
        if (mIPlaybackView != null) {
            mIPlaybackView.hideLoadingView();
        }
    }

    /**
     * 调用大班授权接口检测是否允许播放
     *
     * @param authUrl  授权URL
     * @param dbRoomId 大班房间ID
     */
    private void obtainPlaybackInfo(String authUrl, String dbRoomId) {
        // Does nothing after release; otherwise makes one auth request per call.
        if (mHasRelease) {
            return;
        }
        //解析授权URL
        final String dbUrl = PlaybackUtils.getAuthUrl(authUrl);

        // Used only for analytics tracking; a JSONException is swallowed, so a field that fails is
        // simply missing.
        final JSONObject paramsObject = new JSONObject();
        try {
            if (dbUrl != null) {
                paramsObject.put("db_url", dbUrl);
            }
            if (dbRoomId != null) {
                paramsObject.put("db_room_id", dbRoomId);
            }
        } catch (JSONException e) {
        }
        //检测网络连接情况
        if (!NetworkInfoUtils.isNetworkConnected(mActivity) && mIPlaybackView != null) {
            // With no network, shows a whole-page retry and returns before loading starts; if
            // there is no view, the request still goes ahead.
            mIPlaybackView.showEntireRetryDialog(getResources().getString(R.string.m_playback_net_problem_and_retry));
            return;
        }

        showLoading();
        // The request runs on its own named thread, so each callback re-checks release, posts to
        // the UI thread and checks again there, since release can happen in between.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DBYClassRoomUtils.obtainPlaybackInfo(dbUrl, dbRoomId, new DBYClassRoomUtils.ObtainPlaybackInfoCallback() {

                    @Override
                    public void onSuccess(final PlaybackInfo playbackInfo) {
                        // Local copy so the field cannot be nulled between the check and
                        // runOnUiThread.
                        final Activity activity = mActivity;
                        if (mHasRelease || activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mHasRelease) {
                                    return;
                                }

                                PlaybackAnalysisHelper.getInstance(mActivity).track(PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_SUCCESS, paramsObject,
                                        null, null, null, null);
                                hideLoading();
                                String uid = WebContainerHelper.parseUidFromDbUrl(dbUrl);
                                DebugLog.e(TAG, "obtainPlaybackInfo success: userId=" + uid);
                                // The user id comes from the auth URL, not from the response.
                                playbackInfo.setUserId(uid);
                                mPlaybackInfo = playbackInfo;
                                // Only stores the info; initAndStartPlay(record) does nothing
                                // until this field is set.
                                notifyAuthChecked();
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        final Activity activity = mActivity;
                        if (mHasRelease || activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mHasRelease) {
                                    return;
                                }

                                // Network errors fill the last pair of tracking arguments, other
                                // codes fill the middle pair.
                                if (code == DBYClassRoomUtils.STATUS_CODE_ERROR_NET) {
                                    PlaybackAnalysisHelper.getInstance(mActivity).track(PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_DBY_ROOM_URL,
                                            paramsObject, null, null, code, message);
                                } else {
                                    PlaybackAnalysisHelper.getInstance(mActivity).track(PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_DBY_ROOM_URL, paramsObject,
                                            code, message, null, null);
                                }

                                hideLoading();
                                if (mIPlaybackView != null) {
                                    // Three known codes get a plain prompt; any other code calls
                                    // PlaybackUtils.changeAuthHost before offering a retry.
                                    if (code == DBYClassRoomUtils.STATUS_CODE_ERROR_BAD_RECORD) {
                                        mIPlaybackView.showEntirePromptDialog(getResources().getString(R.string.m_playback_video_create_failed));
                                    } else if (code == DBYClassRoomUtils.STATUS_CODE_ERROR_NO_USER) {
                                        mIPlaybackView.showEntirePromptDialog(getResources().getString(R.string.m_playback_class_no_show));
                                    } else if (code == DBYClassRoomUtils.STATUS_CODE_ERROR_RECORDING) {
                                        mIPlaybackView.showEntirePromptDialog(getResources().getString(R.string.m_playback_video_creating_and_retry_later));
                                    } else {
                                        PlaybackUtils.changeAuthHost();
                                        mIPlaybackView.showEntireRetryDialog(getResources().getString(R.string.m_playback_info_get_failed_and_retry));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
        new Thread(runnable, "CYVONEX_ObtainPlaybackInfo").start();
    }

    @Override
    public void exit() {
        // Back navigation is passed to the courseware layout.
        if (getPPTContentLayout() != null) {
            getPPTContentLayout().onBackAction();
        }
    }

    @Override
    public void initAndStartPlay(RecordDBControl.Record record) {
        // No-op until auth has succeeded and stored mPlaybackInfo.
        if (mPlaybackInfo != null) {
            initAndStartPlay(mPlaybackInfo, record);
        }
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Like the other delegates, returns a neutral value (0 or false) while there is no player.
     */
    @Override
    public int getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mPlayer != null) {
            return mPlayer.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return mPlayer != null && mPlayer.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mPlayer != null && mPlayer.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mPlayer != null && mPlayer.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        if (mPlayer != null) {
            return mPlayer.getAudioSessionId();
        }
        return 0;
    }

    /**
     * 播放状态回调事件
     */
    private PlaybackPlayer.OnPlayStatusListener mPlayStatusListener = new PlaybackPlayer.OnPlayStatusListener() {
        /**
         * 用户触发拖动进度条的时候回调
         *
         * @param pos 拖动进度对应的时间戳
         */
        @Override
        public void onSeekStart(int pos) {
            // Shows loading and redraws the cached whiteboard before the layout seeks to the new
            // position; onSeekComplete hides loading again.
            notifySeekStart(pos);
            showLoading();
            updateWhiteBoardCacheData();
            PPTLayout pptLayout = getPPTContentLayout();
            if (pptLayout != null) {
                pptLayout.onSeekAction(pos);
            }
        }

        @Override
        public void onSeekComplete() {
            hideLoading();
            notifySeekComplete();
        }

        /**
         * 播放进度回调
         *
         * @param startTime       当前视频点播起始时间戳
         * @param endTime         当前视频点播结束时间戳
         * @param currentPosition 当前播放时间点
         */
        @Override
        public void onPlayProgress(long startTime, long endTime, long currentPosition) {
            // Each progress tick also moves the courseware layout to the same position.
            notifyPlayProgress(startTime, endTime, currentPosition);
            PPTLayout pptLayout = getPPTContentLayout();
            if (pptLayout != null) {
                pptLayout.onPlayAtTime(currentPosition);
            }
        }

        @Override
        public void onPause() {
            // Player pause and play are mirrored to the layout so its own playback follows the
            // video.
            notifyPause();
            PPTLayout pptLayout = getPPTContentLayout();
            if (pptLayout != null) {
                pptLayout.onPauseAction();
            }
        }

        @Override
        public void onPlay() {
            notifyPlay();
            PPTLayout pptLayout = getPPTContentLayout();
            if (pptLayout != null) {
                pptLayout.onPlayAction();
            }
        }
    };

    /**
     * 白板更新回调
     */
    private PlaybackPlayer.OnWhiteBoardUpdateListener mWhiteBoardUpdateListener = new PlaybackPlayer.OnWhiteBoardUpdateListener() {
        @Override
        public void onWhiteBoardUpdate(String onUUID, int onSlide, Path[] userStrokes, Path[] lessStrokes) {
            // Builds two candidate slide image URLs only when the slide index is non-negative and
            // the uuid is non-empty, e.g. index 3 gives "slide-3.jpg"; otherwise urls stay null.
            DebugLog.e(TAG, "onWhiteBoardUpdate: uuid=" + onUUID + ", index=" + onSlide);
            String[] urls = null;
            if (onSlide >= 0 && !TextUtils.isEmpty(onUUID)) {
                urls = new String[]{
                        String.format(Locale.getDefault(), "http://static3.duobeiyun.com/slides_pic/%s/slide-%d.jpg", onUUID, onSlide),
                        String.format(Locale.getDefault(), "http://static2.duobeiyun.com/slides_pic/%s/slide-%d.jpg", onUUID, onSlide)
                };
            }
            // Cached before drawing so a later seek or refresh can redraw the same state.
            mWhiteBoardCacheUrls = urls;
            mWhiteBoardCacheStudentLines = userStrokes;
            mWhiteBoardCacheTeacherLines = lessStrokes;
            updateWhiteBoardData(urls, userStrokes, lessStrokes);
        }

        @Override
        public void onClientStatusSet(boolean isOpen) {
            // Opens or closes the active document in the layout.
            updateActiveDoc(isOpen);
        }

        @Override
        public void onClientInit(String onUUID, String fileUUID) {
            initActiveDoc(onUUID, fileUUID);
        }
    };

    /**
     * Redraws whatever the last whiteboard update stored, or blank content if the cache was
     * cleared.
     */
    private void updateWhiteBoardCacheData() {
        updateWhiteBoardData(mWhiteBoardCacheUrls, mWhiteBoardCacheStudentLines, mWhiteBoardCacheTeacherLines);
    }

    private void updateWhiteBoardData(String[] urls, Path[] userStrokes, Path[] lessStrokes) {
        PPTLayout pptLayout = getPPTContentLayout();
        if (pptLayout != null) {
            pptLayout.update(urls, userStrokes, lessStrokes);
        }
    }

    private void initActiveDoc(String onUUID, String fileUUID) {
        PPTLayout pptLayout = getPPTContentLayout();
        if (pptLayout != null) {
            // Passes the stored PlaybackInfo along with the ids, so it relies on auth having
            // succeeded.
            pptLayout.initActiveDoc(mPlaybackInfo, onUUID, fileUUID);
        }
    }

    private void updateActiveDoc(boolean isOpen) {
        PPTLayout pptLayout = getPPTContentLayout();
        if (pptLayout != null) {
            pptLayout.showActiveDoc(isOpen);
        }
    }

    /**
     * A refresh requested by the layout redraws the cached whiteboard state.
     */
    private PPTLayout.Callback mPPTLayoutCallback = new PPTLayout.Callback() {

        @Override
        public void onRefresh() {
            updateWhiteBoardCacheData();
        }
    };

    /**
     * 聊天事件回调对象
     */
    private PlaybackPlayer.OnChatBoxUpdateListener mChatBoxUpdateListener = new PlaybackPlayer.OnChatBoxUpdateListener() {
        @Override
        public void onChatBoxUpdateListener(final PublicChatEvent[] publicChatEvent) {
            // Skips null events, ignored messages and unknown roles; assistant and admin are both
            // shown as assistant. An empty list is still delivered when every event is filtered
            // out.
            List<ChatItem> chatItems = new ArrayList<>();
            for (PublicChatEvent event : publicChatEvent) {
                if (event != null) {
                    if (ChatUtil.checkIgnore(event.message)) {
                        continue;
                    }
                    ChatItem chatItem = new ChatItem();
                    if (event.role == PlaybackPlayer.ROLE_TEACHER) {
                        chatItem.type = ChatItem.Type.TEACHER;
                    } else if (event.role == PlaybackPlayer.ROLE_STUDENT) {
                        chatItem.type = ChatItem.Type.STUDENT;
                    } else if (event.role == PlaybackPlayer.ROLE_ASSISTANT || event.role == PlaybackPlayer.ROLE_ADMIN) {
                        chatItem.type = ChatItem.Type.ASSISTANT; // 助教
                    } else {
                        continue;
                    }
                    // The event timestamp becomes the item's progress so chat can be matched to
                    // playback time.
                    chatItem.progress = event.timestamp;
                    chatItem.content = ChatUtil.changeLessContent(event.message);
                    chatItems.add(chatItem);
                }
            }
            notifyChatUpdate(chatItems);
        }
    };

    /**
     * 错误事件回调对象
     */
    private IMediaPlayer.OnErrorListener mPlayerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int frameworkError, int implError) {
            notifyError(frameworkError, implError); // 回调错误监听
            // Returning true reports the error to the player as handled.
            return true;
        }
    };

    /**
     * 播放完成事件回调对象
     */
    private IMediaPlayer.OnCompletionListener mPlayCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer player) {
            // Completion is only forwarded; this class changes no state of its own here.
            notifyCompletion();
        }
    };
}
