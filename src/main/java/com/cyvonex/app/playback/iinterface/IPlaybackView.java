package com.cyvonex.app.playback.iinterface;

import android.view.View;

/**
 * What a player needs from the screen: places for its three views, the dialogs, the loading view and
 * the courseware retry view.
 */
public interface IPlaybackView {
    /**
     * The player hands each view it creates to the screen, which decides where that view sits.
     */
    void setTeacherVideoView(View view);

    void setStudentVideoView(View view);

    void setCourseWareView(View view);

    void showEntirePromptDialog(String info);

    void showEntireRetryDialog(String info);

    void showLoadingView();

    void hideLoadingView();

    void showCourseWareRetryView();

    void hideCourseWareRetryView();
}
