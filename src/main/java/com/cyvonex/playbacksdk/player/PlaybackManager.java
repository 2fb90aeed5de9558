/*
 * Routes each playback progress tick, in order, to the app callback, the stream sync check, the
 * chat and mic filters and the course player. The constructor wires the controller UI to the outer
 * player and builds the course and sync helpers. setMediaInfo supplies the timeline data that the
 * chat, mic and course steps read, and seekTo cancels pending sync before moving the course.
 */
package com.cyvonex.playbacksdk.player;

import com.cyvonex.playbacksdk.controller.AbstractController;
import com.cyvonex.playbacksdk.interfaces.IVKPlaybackController;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.outer.config.PlaybackConfig;
import com.cyvonex.playbacksdk.outer.interfaces.IPlaybackCallback;
import com.cyvonex.playbacksdk.player.course.CoursePlayer;
import com.cyvonex.playbacksdk.player.sync.PlaybackSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有播放器管理
 */
public class PlaybackManager {
    private MediaInfo mediaInfo;
    private CoursePlayer coursePlayer;
    private AbstractController mediaController;
    private IPlaybackCallback callback;
    private PlaybackSyncManager syncManager;

    /**
     * The controller UI is bound to the outer PlaybackPlayer, while the sync manager receives both
     * that player and the multi-stream controller.
     */
    public PlaybackManager(PlaybackPlayer player, IVKPlaybackController mMediaPlayer, PlaybackConfig config) {
        mediaController = config.mediaController;
        if (mediaController != null) {
            mediaController.setMediaPlayer(player);
        }
        callback = config.playbackCallback;
        coursePlayer = new CoursePlayer(config.courseView, player);
        syncManager = new PlaybackSyncManager(player, mMediaPlayer);
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        coursePlayer.setMediaInfo(mediaInfo);
    }


    /**
     * callback is used here without a null check, so the config must supply playbackCallback
     * before progress starts.
     */
    public void onProgress(int time) {
        //0.回调进度
        callback.onPlayProgress(time);
        //1.同步检查
        startSync();
        //2.播放聊天
        playChats(time);
        //3.播放课件
        playCourse(time);
        //4.播放学生索麦
        playStudentSpeak(time);
    }

    public void onStart() {
        if (mediaController != null) {
            mediaController.onStart();
        }
    }

    public void onPause() {
        coursePlayer.pause();
    }

    public void release() {
        if (mediaController != null) {
            mediaController.pause();
        }
        coursePlayer.release();
    }

    private void startSync() {
        syncManager.checkSync();
    }

    private void stopSync() {
    }

    private void playCourse(int time) {
        coursePlayer.playCourse(time);
    }

    /**
     * 聊天消息不在V层处理
     *
     * @param time
     */
    private void playChats(int time) {
        // Sends the full list of chats up to the first media entry's startTime plus time, not just
        // the new ones. For example, a startTime of 1000 and a time of 500 send every chat stamped
        // up to 1500. mediaInfo.media must have at least one entry.
        if (mediaInfo == null || mediaInfo.chats == null)
            return;
        long start = mediaInfo.media.get(0).startTime + time;
        List<MediaInfo.ChatsBean> chatsBeanList = mediaInfo.chats;
        List<MediaInfo.ChatsBean> chats = new ArrayList<>();
        for (int i = 0, j = chatsBeanList.size(); i < j; i++) {
            MediaInfo.ChatsBean chatsBean = chatsBeanList.get(i);
            if (chatsBean.timestamp <= start) {
                chats.add(chatsBean);
            }
        }
        callback.onChatsCallback(chats);
    }

    /**
     * 索麦不在V层处理
     *
     * @param time
     */
    private void playStudentSpeak(int time) {
        // Applies the same cumulative filter as playChats, but also leaves out mic events stamped
        // before the first media entry's start.
        if (mediaInfo == null || mediaInfo.micInfo == null)
            return;
        long videoStartTime = mediaInfo.media.get(0).startTime;
        long start = time + videoStartTime;
        List<MediaInfo.MicInfoBean> micInfoBeanList = mediaInfo.micInfo;
        List<MediaInfo.MicInfoBean> micInfoData = new ArrayList<>();
        for (int i = 0, j = micInfoBeanList.size(); i < j; i++) {
            MediaInfo.MicInfoBean micInfoBean = micInfoBeanList.get(i);
            if (micInfoBean.timestamp <= start && micInfoBean.timestamp >= videoStartTime) {
                micInfoData.add(micInfoBean);
            }
        }
        callback.onMicInfoCallback(micInfoData);
    }

    public void seekTo(int pos) {
        syncManager.cancelSync();
        coursePlayer.seekTo(pos);
    }

    public void retryCourse() {
        if (coursePlayer != null) {
            coursePlayer.retry();
        }
    }

    /**
     * On completion this only calls the controller UI's onPause; the course and sync helpers are
     * left as they are.
     */
    public void onComplete() {
        if (mediaController != null) {
            mediaController.onPause();
        }
    }

}
