/*
 * Contract for sync actions: seek one player to a time, or pause several players and report
 * completion through ISyncComplete.
 */
package com.cyvonex.playbacksdk.player.sync;

import android.widget.MediaController;

import java.util.List;

public interface ISyncControl {

    void syncSeek(MediaController.MediaPlayerControl playerControl, int time);
    void syncPause(List<SyncInfo.SyncModel> syncModels, ISyncComplete iSync);

    public interface ISyncComplete{
        void onSyncComplete();
    }
}
