/*
 * Value object for one sync request: its type (SYNC_SEEK or SYNC_PAUSE), a time, and, for pauses,
 * a lazily built list of SyncModel entries that pair a player control with its own time.
 */
package com.cyvonex.playbacksdk.player.sync;

import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

public class SyncInfo {
    public static final int SYNC_SEEK=0;
    public static final int SYNC_PAUSE=1;
    int type;
    public int time;
    List<SyncModel> syncModels;

    private SyncInfo(int type, int time) {
        this.type = type;
        this.time = time;
    }

    public static SyncInfo createSyncInfo(int type,int time){
        return new SyncInfo(type,time);
    }

    /**
     * The list is created on the first add, so syncModels stays null for a request with no
     * controllers; duplicate entries are kept.
     */
    public void addControllers(SyncModel control){
        if (syncModels==null){
            syncModels = new ArrayList<>();
        }
        syncModels.add(control);
    }

    public static class SyncModel{
        public MediaController.MediaPlayerControl playerControl;
        public int time;

        SyncModel(MediaController.MediaPlayerControl playerControl, int time) {
            this.playerControl = playerControl;
            this.time = time;

        }
        public static SyncModel createSyncModel(MediaController.MediaPlayerControl playerControl, int time){
            return new SyncModel(playerControl,time);
        }
    }
}
