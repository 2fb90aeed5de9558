/*
 * Adapts the SDK playback player to the app's AbstractPlaybackPlayer contract for class replay.
 * Teacher video, student video and courseware views are created lazily and handed to IPlaybackView
 * when first made. run stores the vps URL; initAndStartPlay then builds a PlaybackConfig from
 * those views, mCallback and a tracker, and loads the room. The SDK reports back through
 * mCallback, which toggles loading, resumes saved progress once the room connects, forwards chats,
 * errors and completion to the notify methods, and records analytics. release sets a flag that
 * makes every view getter return null and drops the player, activity and view.
 */
package com.cyvonex.app.playback.presenter.vk;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.app.playback.db.RecordDBControl;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.iinterface.AbstractPlaybackPlayer;
import com.cyvonex.app.playback.iinterface.IPlaybackView;
import com.cyvonex.app.playback.sensor.SensorsDataUtils;
import com.cyvonex.app.playback.utils.L;
import com.cyvonex.app.playback.view.data.ChatItem;
import com.cyvonex.app.playback.view.utils.ChatUtil;
import com.cyvonex.playbacksdk.controller.AbstractController;
import com.cyvonex.playbacksdk.interfaces.IPlaybackPlayer;
import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.outer.PlaybackSdk;
import com.cyvonex.playbacksdk.outer.config.PlaybackConfig;
import com.cyvonex.playbacksdk.outer.interfaces.IPlaybackCallback;
import com.cyvonex.playbacksdk.outer.interfaces.IVpsPlaybackCallback;
import com.cyvonex.playbacksdk.player.ClassMode;
import com.cyvonex.playbacksdk.player.Role;
import com.cyvonex.playbacksdk.track.IPlaybackTracker;
import com.cyvonex.playbacksdk.track.TrackInfo;
import com.cyvonex.playbacksdk.weidget.VKCourseView;
import com.cyvonex.playbacksdk.weidget.VKVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VKPresenter extends AbstractPlaybackPlayer {
    private static final String TAG = "VKPresenter";

    /**
     * Key looked up in the map given to run; its value is what startPlay passes to loadRoom.
     */
    public static final String VPS_URL  = "vpsUrl";


    //player 逻辑
    private Activity mActivity;
    private IPlaybackView mIPlaybackView;
    private IPlaybackPlayer mPlayer;
    /**
     * Stays null until run has been called, so run must come before initAndStartPlay for loadRoom
     * to get a URL.
     */
    private String mVpsUrl;

    //控制seek
    private RecordDBControl.Record mRecord;
    /**
     * False from CODE_LOAD_ROOM until CODE_LOAD_ROOM_END; a play error while false is also counted
     * as a failed video connection.
     */
    private boolean isPrepared;

    //销毁标识
    private boolean mHasRelease = false;

    /**
     * Only the two video views are built here, so IPlaybackView holds them before playback; the
     * courseware view is first built in startPlay or a callback.
     */
    public VKPresenter(Activity activity, IPlaybackView view) {
        mActivity = activity;
        mIPlaybackView = view;
        mHasRelease = false;
        //初始化videoView
        createTeacherVideoView();
        createStudentVideoView();
    }

    private VKVideoView mTeacherVideoView;
    private VKVideoView mStudentVideoView;
    private VKCourseView mCourseWareContentLayout;

    /**
     * Returns null after release; callers null-check because SDK callbacks can still arrive then,
     * and the flag stops a new view being built with a null activity.
     */
    private VKVideoView getTeacherVideoView() {
        if(mHasRelease)
            return null;
        createTeacherVideoView();
        return mTeacherVideoView;
    }

    /**
     * Idempotent, so IPlaybackView receives each view only once; the view stays INVISIBLE until
     * the room connects or start is called.
     */
    private void createTeacherVideoView() {
        if(mTeacherVideoView!=null)
            return;
        mTeacherVideoView = new VKVideoView(mActivity);
        mTeacherVideoView.role = Role.TEACHER;
        if(mIPlaybackView != null)
            mIPlaybackView.setTeacherVideoView(mTeacherVideoView);
        mTeacherVideoView.setVisibility(View.INVISIBLE);
    }

    private VKVideoView getStudentVideoView() {
        if(mHasRelease)
            return null;
        createStudentVideoView();
        return mStudentVideoView;
    }

    private void createStudentVideoView() {
        if(mStudentVideoView!=null)
            return;
        mStudentVideoView = new VKVideoView(mActivity);
        mStudentVideoView.role = Role.STUDENT;
        if(mIPlaybackView != null)
            mIPlaybackView.setStudentVideoView(mStudentVideoView);
        mStudentVideoView.setVisibility(View.INVISIBLE);
    }

    private VKCourseView getCourseWareContentLayout() {
        if(mHasRelease)
            return null;
        createCourseWareContentLayout();
        return mCourseWareContentLayout;
    }

    /**
     * Unlike the video views, this one is not hidden on creation; onError hides it on courseware
     * errors.
     */
    private void createCourseWareContentLayout() {
        if(mCourseWareContentLayout!=null)
            return;
        mCourseWareContentLayout = new VKCourseView(mActivity);
        if(mIPlaybackView != null)
            mIPlaybackView.setCourseWareView(mCourseWareContentLayout);
    }

    private Resources getResources() {
        return mActivity.getResources();
    }

    //显示缓冲loading
    private void showLoading() {
        if( mIPlaybackView != null ){
            mIPlaybackView.showLoadingView();
        }
    }

    //取消缓冲loading
    private void hideLoading() {
        if( mIPlaybackView != null ){
            mIPlaybackView.hideLoadingView();
        }

    }

    /**
     * Does not start playback; that happens only through initAndStartPlay.
     */
    @Override
    public void run(Map<String, String> extra) {
        mVpsUrl = extra.get(VPS_URL);
        notifyAuthChecked();
    }

    @Override
    public void release() {
        mHasRelease = true;
        mActivity = null;
        if( mPlayer != null ){
            mPlayer.release();
            mPlayer = null;
        }
        mIPlaybackView = null;
    }

    /**
     * Returns -1 with no player; the resume check in the room-end handler requires a saved start
     * time above zero, so -1 never matches.
     */
    @Override
    public long getTotalStartTime() {
        if (mPlayer != null) {
            return mPlayer.getStartTime();
        } else {
            return -1;
        }
    }

    /**
     * Offsets a progress value by the session start, e.g. start 1000 and progress 500 give 1500;
     * -1 with no player.
     */
    @Override
    public long getRealTime(long progress) {
        if (mPlayer != null) {
            return mPlayer.getStartTime() +  progress;
        } else {
            return -1;
        }
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    /**
     * Asks the SDK to reload the courseware and shows the view again after onError hid it.
     */
    @Override
    public void onCourseWareRefreshClick() {
        if(mPlayer!=null)
            mPlayer.retryCourse();
        if(getCourseWareContentLayout()!=null)
            getCourseWareContentLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier player is released first so only one instance loads a room; the loading view
     * stays up until a room-end or buffer-end event hides it.
     */
    private void startPlay(){
        if(mHasRelease)
            return;

        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }

        //自定义loading
        showLoading();

        // Teacher view goes first in the list, then student.
        List<VKVideoView> videoViews = new ArrayList<>();
        videoViews.add(getTeacherVideoView());
        videoViews.add(getStudentVideoView());

        final PlaybackConfig playbackConfig = new PlaybackConfig();
        playbackConfig.classMode = ClassMode.NORMAL_CLASS;
        // The config gets a controller over a bare TextView whose initView and onProgress hooks do
        // nothing.
        playbackConfig.mediaController = new AbstractController(new TextView(mActivity)) {
            @Override
            protected void initView(View view) {

            }

            @Override
            public void onProgress() {

            }
        };
        playbackConfig.videoViews = videoViews;
        playbackConfig.playbackCallback = mCallback;
        playbackConfig.courseView = getCourseWareContentLayout();
        playbackConfig.tracker = getTracker();

        // Results arrive asynchronously through mCallback, starting with CODE_LOAD_ROOM.
        mPlayer = PlaybackSdk.getPlaybackPlayer(playbackConfig);
        mPlayer.loadRoom(mVpsUrl);
    }

    /**
     * Event 105 is sent as a PPT-load record, with its map values cast to String and Long, so a
     * value of another type throws ClassCastException; any other event sends its whole data map as
     * a string to PlaybackAnalysisHelper.
     */
    private IPlaybackTracker getTracker() {
        return new IPlaybackTracker() {
            @Override
            public void track(TrackInfo trackInfo) {
                if(trackInfo==null||trackInfo.data==null){
                    return;
                }
                if(trackInfo.event == 105){
                    // ppt 加载
                    String eventID= (String) trackInfo.data.get("event_id");
                    String msg= (String) trackInfo.data.get("msg");
                    String originalURL= (String) trackInfo.data.get("url");
                    Long loadTime= (Long) trackInfo.data.get("duration");
                    SensorsDataUtils.setPPTLoadSensorData(eventID,msg,originalURL,loadTime);
                }else {
                    //vk日志上传
                    PlaybackAnalysisHelper.getInstance(mActivity).track(PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_VK_ROOM_URL,
                            null,null,null,null, trackInfo.data.toString());
                }
            }
        };
    }

    @Override
    public void exit() {
    }

    @Override
    public void initAndStartPlay(RecordDBControl.Record record) {
        mRecord = record;
        startPlay();
    }

    @Override
    public void start() {
        //神策埋点，点击开始
        SensorsDataUtils.setTriggerSensorData("play");
        if(mPlayer!=null){
            mPlayer.start();
            if(getTeacherVideoView()!=null)
                getTeacherVideoView().setVisibility(View.VISIBLE);
            if(getStudentVideoView()!=null)
                getStudentVideoView().setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void pause() {
        //神策埋点，点击暂停
        SensorsDataUtils.setTriggerSensorData("pause");
        if(mPlayer!=null){
            mPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        if(mPlayer!=null)
            return mPlayer.getDuration();
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(mPlayer!=null)
            return mPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public void seekTo(int pos) {
        if( mPlayer != null ){
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if(mPlayer != null)
            return mPlayer.getBufferPercentage();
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
        return 0;
    }

    /**
     * Set at CODE_LOAD_BUFFER; the buffer-end handler subtracts it from the current time.
     */
    private long bufferLoadStartTime;
    /**
     * Set through setIsSeek and cleared at each buffer end, so only the first buffering after a
     * seek is reported as "seek".
     */
    private boolean isSeek;

    private IPlaybackCallback mCallback = new IVpsPlaybackCallback() {

        @Override
        public void onChatsCallback(List<MediaInfo.ChatsBean> chat) {
            List<ChatItem> l = new ArrayList<>();
            for (MediaInfo.ChatsBean item : chat) {
                if (item == null) {
                    continue;
                }
                if (ChatUtil.checkIgnore(item.message)) {
                    continue;
                }
                ChatItem bean = new ChatItem();
                if (ChatItem.Type.TEACHER.name().equals(item.role)) {
                    bean.type = ChatItem.Type.TEACHER;
                } else if (ChatItem.Type.STUDENT.name().equals(item.role)) {
                    bean.type = ChatItem.Type.STUDENT;
                } else if (ChatItem.Type.ASSISTANT.name().equals(item.role)) {
                    bean.type = ChatItem.Type.ASSISTANT;
                } else {
                    continue;
                }
                bean.progress = item.timestamp;
                bean.content = ChatUtil.changeLessContent(item.message);
                l.add(bean);
            }
            notifyChatUpdate(l);
        }

        @Override
        public void onMicInfoCallback(List<MediaInfo.MicInfoBean> mic) {

        }


        @Override
        public void onEventInfo(int event) {
            L.e("onEventInfo", event + "");

            switch (event) {
                // Shows loading and marks when buffering began.
                case IPlaybackCallback.CODE_LOAD_BUFFER: // 缓冲开始
                    bufferLoadStartTime = System.currentTimeMillis();
                    showLoading();
                    break;
                // For example, a start at 10000 ms and an end at 10450 ms report 450 under "seek"
                // if setIsSeek(true) came first, otherwise under "loading".
                case IPlaybackCallback.CODE_LOAD_BUFFER_END: // 缓冲结束
                    //当前时间-startTime就是缓冲时间
                    long bufferTime = System.currentTimeMillis() - bufferLoadStartTime;
                    if (isSeek) {
                        SensorsDataUtils.setLoadingTimeSensorData("seek", bufferTime);
                    } else {
                        SensorsDataUtils.setLoadingTimeSensorData("loading", bufferTime);

                    }
                    hideLoading();
                    isSeek = false;
                    break;
                // Resets isPrepared so a play error before the room connects counts as a
                // connection failure.
                case IPlaybackCallback.CODE_LOAD_ROOM: // 房间连接中
                    isPrepared = false;
                    roomLoadStartTime = System.currentTimeMillis();
                    showLoading();
                    break;
                // Reports the connection and load time; the saved position is restored only when
                // the record's start time is positive and equals the player's start time, e.g.
                // both 1700, and mRecord.current is narrowed to int for seekTo.
                case IPlaybackCallback.CODE_LOAD_ROOM_END: // 房间连接成功
                    SensorsDataUtils.setConnectRateSensorData("connect_succ");
                    isPrepared = true;
                    //神策埋点，加载完成点击播放
                    SensorsDataUtils.setTriggerSensorData("play");

                    //当前时间-startTime就是缓冲时间
                    long roomLoadTime = System.currentTimeMillis() - roomLoadStartTime;
                    SensorsDataUtils.setLoadingTimeSensorData("loading", roomLoadTime);
                    hideLoading();
                    //同一节课则恢复到上次的播放进度
                    if(mRecord!=null)
                        if (mRecord.startTime > 0 && mRecord.startTime == getTotalStartTime()){
                        if(mPlayer != null){
                            mPlayer.seekTo((int) mRecord.current);
                            // Marks the resume seek so the next buffer end is tagged "seek".
                            setIsSeek(true);
                        }
                    }
                    // Sent after any resume seek, then both video views are made visible.
                    notifyPrepare();
                    if(getTeacherVideoView()!=null)
                        getTeacherVideoView().setVisibility(View.VISIBLE);
                    if(getStudentVideoView()!=null)
                        getStudentVideoView().setVisibility(View.VISIBLE);
                    break;
                case IPlaybackCallback.CODE_LOAD_ROOM_LINE_SWITCH:
                    showLoading();
                    break;
                // The event code is passed as both arguments to notifyError.
                case IPlaybackCallback.CODE_PLAY_ERROR:
                    if(!isPrepared){
                        SensorsDataUtils.setConnectRateSensorData("connect_video_failed");
                    }

                    //补充神策埋点
                    SensorsDataUtils.setPlayErrorSensorData("player",event+"");

                    notifyError(event,event);
                    break;
                // Hides both video views; start shows them again.
                case IPlaybackCallback.CODE_PLAY_COMPLETE: // 播放完成
                    notifyCompletion();
                    if(getTeacherVideoView()!=null)
                        getTeacherVideoView().setVisibility(View.INVISIBLE);
                    if(getStudentVideoView()!=null)
                        getStudentVideoView().setVisibility(View.INVISIBLE);
                    break;
                // Reverses what onError does on a courseware error: the retry view is hidden and
                // the courseware shown.
                case IPlaybackCallback.CODE_COURSE_SHOWN: // 课件恢复显示
                    if(mIPlaybackView!=null)
                        mIPlaybackView.hideCourseWareRetryView();
                    if(getCourseWareContentLayout()!=null)
                        getCourseWareContentLayout().setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }



        @Override
        public void onPlayProgress(int progress) {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            if (errorInfo == null) {
                return;
            }
            // -3、-4 为课件错误，显示课件重试
            if (errorInfo.code == ErrorInfo.ERROR_COURSE || errorInfo.code == ErrorInfo.ERROR_COURSE_TIMEOUT){
                if(mIPlaybackView!=null){
                    mIPlaybackView.showCourseWareRetryView();
                }
                if(getCourseWareContentLayout()!=null)
                    getCourseWareContentLayout().setVisibility(View.GONE);
                //补充神策埋点
                SensorsDataUtils.setPlayErrorSensorData("course", errorInfo.msg);
            } else {
                notifyError(errorInfo.code, errorInfo.code);
            }
        }

        @Override
        public void onVpsRequestStart(String url) {
            //向神策埋点vps开始加载
            SensorsDataUtils.setInterfaceSensorData("vps", -1, "begin", url);
        }

        @Override
        public void onVpsRequestSucc(int code, String url) {
            //向神策埋点vps加载成功
            SensorsDataUtils.setInterfaceSensorData("vps", code, "succ", url);
        }

        @Override
        public void onVpsRequestError(int code, String url, String msg) {
            //向神策埋点vps加载失败
            SensorsDataUtils.setConnectRateSensorData("connect_vps_failed");
            SensorsDataUtils.setInterfaceSensorData("vps", code, msg, url);


        }
    };

    /**
     * Set at CODE_LOAD_ROOM; the room-end handler subtracts it from the current time to report
     * room load time.
     */
    private long roomLoadStartTime;


    @Override
    public void setIsSeek(boolean isSeek) {
        this.isSeek = isSeek;
    }
}
