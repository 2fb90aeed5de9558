package com.cyvonex.playbacksdk.interfaces;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One role's player as the controller sees it.
 */
public interface IVKPlayer {
    /**
     * One overload takes the player that reported prepared and returns a boolean. The other sets
     * the flag directly.
     */
    boolean setPrepared(IMediaPlayer mp);

    void setPrepared(boolean prepared);

    boolean isPrepared();

    boolean isSeekComplete();

    void setSeek(boolean seekComplete);

    void setUrl(String url);

    void release();

    void retry();

    void bufferStart(IMediaPlayer mp);

    boolean bufferEnd(IMediaPlayer mp);

    void checkPlayer();
}
