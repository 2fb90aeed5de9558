package com.cyvonex.playbacksdk.track;

import com.cyvonex.playbacksdk.proguard.IKeep;

/**
 * Extends IKeep so that implementations keep their member names.
 */
public interface IPlaybackTracker extends IKeep {
    void track(TrackInfo trackInfo);
}
