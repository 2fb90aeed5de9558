package com.cyvonex.app.playback.iinterface;

/**
 * Player actions passed on to the courseware views.
 */
public interface IPlayControlCallback {
    void onPlayAction();

    void onPauseAction();

    void onResumeAction();

    void onStopAction();

    void onPlayAtTime(long time);

    void onSeekAction(long timeStamp);

    void onBackAction();

    void onCourseWareRefreshClick();

    /**
     * Lets courseware loading show or hide the retry view after a load attempt.
     */
    interface OnCourseWareLoadListener {
        void showRetryView();

        void hideRetryView();
    }
}
