/*
 * Settings bundle handed to the player: an optional controller UI, the course view, one video view
 * per stream, the app's callback and the class mode, with the tracker type fixed through
 * BaseConfig.
 */
package com.cyvonex.playbacksdk.outer.config;

import com.cyvonex.playbacksdk.controller.AbstractController;
import com.cyvonex.playbacksdk.outer.interfaces.IPlaybackCallback;
import com.cyvonex.playbacksdk.player.ClassMode;
import com.cyvonex.playbacksdk.track.IPlaybackTracker;
import com.cyvonex.playbacksdk.weidget.VKCourseView;
import com.cyvonex.playbacksdk.weidget.VKVideoView;

import java.util.List;

public class PlaybackConfig extends BaseConfig<IPlaybackTracker> {
    public AbstractController mediaController;
    public VKCourseView courseView;
    public List<VKVideoView> videoViews;
    public IPlaybackCallback playbackCallback;
    public ClassMode classMode;
}
