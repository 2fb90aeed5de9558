/*
 * Extends Android media control with start time, room loading by URL, release and two retry
 * actions.
 */
package com.cyvonex.playbacksdk.interfaces;

import android.widget.MediaController;

public interface IPlaybackPlayer extends MediaController.MediaPlayerControl {
    long getStartTime();

    void loadRoom(String url);

    void release();

    void retry();

    void retryCourse();
}
