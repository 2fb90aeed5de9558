package com.cyvonex.playbacksdk.interfaces;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Takes the ijkplayer callbacks for prepare, info, error and completion of one player.
 */
public interface IPlayStateListener {
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompleteListener);
}
