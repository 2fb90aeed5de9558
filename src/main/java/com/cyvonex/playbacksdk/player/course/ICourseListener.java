/*
 * Callbacks through which a course player reports loading, readiness, errors with a code, and the
 * page being shown.
 */
package com.cyvonex.playbacksdk.player.course;

import android.widget.MediaController;

public interface ICourseListener {
    void onCourseLoading(MediaController.MediaPlayerControl player);

    void onCourseReady(MediaController.MediaPlayerControl player);

    void onCourseError(int code);

    void onCourseShown();
}
