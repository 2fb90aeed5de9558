/*
 * Internal controller contract that joins the public player interface with per-player lifecycle
 * hooks. The caller passes role-tagged URLs and prepares the players. It then reports each
 * engine's prepared, buffering and waiting events. Sync info and the min/max positions let the
 * caller keep several streams aligned.
 */
package com.cyvonex.playbacksdk.interfaces;

import com.cyvonex.playbacksdk.player.controller.PlaybackVideoUrlManager;
import com.cyvonex.playbacksdk.player.sync.SyncInfo;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IVKPlaybackController extends IPlaybackPlayer, IPlayStateListener {

    //开始准备播放回调
    void prepare();

    //player准备完成后回调
    boolean isPrepared(IMediaPlayer mp);

    //player 等待（暂停）
    void playerWait(IMediaPlayer mp);

    //传递地址
    void setUrls(List<PlaybackVideoUrlManager.UrlManager> urls);

    //player 缓冲回调
    void bufferStart(IMediaPlayer mp);

    //player 缓冲结束回调
    boolean bufferEnd(IMediaPlayer mp);

    //player 检查播放器
    void checkPlayer();

    String getMediaName(IMediaPlayer mp);

    SyncInfo getSyncInfo();

    int[] getMinAndMaxPosition();
}
