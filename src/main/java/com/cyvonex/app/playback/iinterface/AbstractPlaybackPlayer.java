/*
 * Base class for playback players: subclasses implement the lifecycle and timing methods, and
 * implementing MediaController.MediaPlayerControl lets a standard MediaController drive them. The
 * class owns one slot per listener type. A subclass reports an event by calling a notify method,
 * which forwards straight to the listener stored by the matching setter. A listener must be set
 * before its notify method fires, because none of them checks for null, and an empty slot throws
 * NullPointerException.
 */
package com.cyvonex.app.playback.iinterface;

import android.widget.MediaController;

import com.cyvonex.app.playback.db.RecordDBControl;
import com.cyvonex.app.playback.view.data.ChatItem;

import java.util.List;
import java.util.Map;

public abstract class AbstractPlaybackPlayer implements MediaController.MediaPlayerControl {

    /**
     * Each field holds at most one listener; calling the setter again replaces it, and passing
     * null clears it.
     */
    private OnCompletionListener mPlayCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnChatBoxUpdateListener mChatBoxUpdateListener;
    private OnErrorListener mPlayerErrorListener;
    private OnPlayStatusListener mPlayStatusListener;

    private OnAuthCheckListener onAuthCheckListener;

    public abstract void initAndStartPlay(RecordDBControl.Record record);

    public abstract void run(Map<String, String> map);

    //课件刷新回调
    public abstract void onCourseWareRefreshClick();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void release();

    public void setIsSeek(boolean isSeek) {

    }

    public abstract void exit();

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.mPlayCompletionListener = onCompletionListener;
    }

    public void notifyCompletion() {
        mPlayCompletionListener.onCompletion();
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.mOnPreparedListener = onPreparedListener;
    }

    public void notifyPrepare() {
        mOnPreparedListener.onPrepared();
    }

    public void setOnChatBoxUpdateListener(OnChatBoxUpdateListener onChatBoxUpdateListener) {
        this.mChatBoxUpdateListener = onChatBoxUpdateListener;
    }

    public void notifyChatUpdate(List<ChatItem> chatList) {
        mChatBoxUpdateListener.onChatBoxUpdateListener(chatList);
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.mPlayerErrorListener = onErrorListener;
    }

    public void notifyError(int what, int extra) {
        mPlayerErrorListener.onError(what, extra);
    }

    public void setOnPlayStatusListener(OnPlayStatusListener onPlayStatusListener) {
        this.mPlayStatusListener = onPlayStatusListener;
    }

    /**
     * All five play-status notifications go to the single OnPlayStatusListener, so seek, progress,
     * pause and play events share one receiver.
     */
    public void notifySeekStart(int time) {
        mPlayStatusListener.onSeekStart(time);
    }

    public void notifySeekComplete() {
        mPlayStatusListener.onSeekComplete();
    }

    /**
     * The three values are passed through as given; this class does not convert them.
     */
    public void notifyPlayProgress(long startTime, long endTime, long currentTime) {
        mPlayStatusListener.onPlayProgress(startTime, endTime, currentTime);
    }

    public void notifyPause() {
        mPlayStatusListener.onPause();
    }

    public void notifyPlay() {
        mPlayStatusListener.onPlay();
    }

    public abstract long getRealTime(long time);

    public abstract long getTotalStartTime();

    /**
     * Sets the OnAuthCheckListener that notifyAuthChecked fires.
     */
    public void setOnAuthCheckListener(OnAuthCheckListener onAuthCheckListener) {
        this.onAuthCheckListener = onAuthCheckListener;
    }

    public void notifyAuthChecked() {
        this.onAuthCheckListener.onAuthChecked();
    }

    public interface OnAuthCheckListener {
        void onAuthChecked();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnChatBoxUpdateListener {
        void onChatBoxUpdateListener(List<ChatItem> chatList);
    }

    public interface OnErrorListener {
        /**
         * Returns a boolean, but notifyError discards it, so the return value has no effect here.
         */
        boolean onError(int what, int extra);
    }

    public interface OnPlayStatusListener {
        void onSeekStart(int time);

        void onSeekComplete();

        void onPlayProgress(long startTime, long endTime, long currentTime);

        void onPause();

        void onPlay();
    }
}
