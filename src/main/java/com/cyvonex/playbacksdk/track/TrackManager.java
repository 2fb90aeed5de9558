/*
 * Static holder for one IPlaybackTracker. track forwards events to it and silently drops them when
 * none is registered or after unRegist.
 */
package com.cyvonex.playbacksdk.track;

public class TrackManager {
    private static IPlaybackTracker playbackTracker;


    public static void regist(IPlaybackTracker tracker){
        playbackTracker =tracker;
    }
    public static void unRegist(){
        playbackTracker =null;
    }


    public static void track(TrackInfo trackInfo){
        if (playbackTracker!=null)
            playbackTracker.track(trackInfo);
    }
}
