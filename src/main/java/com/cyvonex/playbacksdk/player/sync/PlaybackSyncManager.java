/*
 * Polls the playback controller for a pending SyncInfo and hands it to an ISyncControl. Seeks are
 * fired directly. A pause sets the syncing flag and keeps the models until onSyncComplete or
 * cancelSync ends it. While syncing, checkSync returns at once, so only one pause sync runs at a
 * time. cancelSync restarts every player in the held models, while onSyncComplete only clears
 * state and forwards to the optional listener.
 */
package com.cyvonex.playbacksdk.player.sync;

import com.cyvonex.playbacksdk.interfaces.IVKPlaybackController;
import com.cyvonex.playbacksdk.utils.L;

import java.util.List;

public class PlaybackSyncManager implements ISyncControl.ISyncComplete {
    public static final int SYNC_LEVEL_1=100;
    public static final int SYNC_LEVEL_2=2000;
    private boolean syncing=false;
    ISyncControl.ISyncComplete syncCompleteListener;
    private ISyncControl syncControl;
    private IVKPlaybackController playbackController;


    private List<SyncInfo.SyncModel> syncModels;

    public PlaybackSyncManager(ISyncControl syncManager, IVKPlaybackController playbackController) {
        this.syncControl = syncManager;
        this.playbackController = playbackController;
    }

    public void checkSync(){
        if (syncing) return;
        SyncInfo info=playbackController.getSyncInfo();
        if (info==null){
            syncModels = null;
            return;
        };
            switch (info.type){
                case SyncInfo.SYNC_SEEK:
                    // Seeks pass a null player control, so syncControl receives only the time.
                    syncControl.syncSeek(null,info.time);
                    break;
                case SyncInfo.SYNC_PAUSE:
                    L.e("checkSync","checkSync:");
                    // The flag and the models are set before calling syncPause, so a completion
                    // callback made synchronously inside syncPause still clears them.
                    syncing=true;
                    syncModels = info.syncModels;
                    syncControl.syncPause(info.syncModels,this);
                    break;
            }
    }




    @Override
    public void onSyncComplete() {
        syncing = false;
        syncModels = null;
        if (syncCompleteListener!=null){
            syncCompleteListener.onSyncComplete();
        }

    }

    public boolean isSyncing(){
        return syncing;
    }

    public void cancelSync() {
        L.d("onSyncComplete-----");
        syncing = false;
        if (syncModels!=null){
            for (SyncInfo.SyncModel syncModel : syncModels) {
                syncModel.playerControl.start();
            }
            syncModels = null;
        }

    }

    public void setOnSyncCompleteListener(ISyncControl.ISyncComplete syncCompleteListener) {
        this.syncCompleteListener = syncCompleteListener;
    }
}
