/*
 * Shared base for the SDK's player wrappers. It holds the prepared, seek-complete and buffering
 * flags that the state-listener callbacks read and write. Listener registration gets empty default
 * bodies and getMediaPlayer returns null, so subclasses override only what they back with a real
 * view. Here setPrepared(IMediaPlayer) always reports false, while the boolean setters simply
 * overwrite their flags.
 */
package com.cyvonex.playbacksdk.player.media;

import android.widget.MediaController;

import com.cyvonex.playbacksdk.interfaces.IPlayStateListener;
import com.cyvonex.playbacksdk.interfaces.IVKPlayer;
import com.cyvonex.playbacksdk.player.Role;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class BaseMediaPlayer implements MediaController.MediaPlayerControl, IVKPlayer, IPlayStateListener{
    protected boolean prepared;
    protected boolean seekComplete;
    protected boolean buffering;
    /**
     * Role of this player instance; VKMediaPlayer sets it at construction and includes it in its
     * prepare log lines.
     */
    public Role role;

    @Override
    public boolean setPrepared(IMediaPlayer mp) {
        return false;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isSeekComplete() {
        return seekComplete;
    }

    @Override
    public void setSeek(boolean seekComplete) {
        this.seekComplete=seekComplete;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared=prepared;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {

    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {

    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {

    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompleteListener) {

    }

    public IMediaPlayer getMediaPlayer() {
        return null;
    }
}
