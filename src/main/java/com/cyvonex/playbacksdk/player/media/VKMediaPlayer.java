/*
 * Adapts a VKVideoView to the SDK's player interfaces. Playback controls and listener registration
 * are forwarded to the view. Prepare and buffering callbacks count only when they come from the
 * view's current IMediaPlayer. That player is fetched lazily by setPrepared or checkPlayer and
 * cleared by release, so after a release the next fetch picks up whatever player the view then
 * holds.
 */
package com.cyvonex.playbacksdk.player.media;

import com.cyvonex.playbacksdk.player.Role;
import com.cyvonex.playbacksdk.utils.L;
import com.cyvonex.playbacksdk.weidget.VKVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VKMediaPlayer extends BaseMediaPlayer{
    private String tag=getClass().getSimpleName();
    private VKVideoView vkVideoView;
    /**
     * Cached player of the view; null until setPrepared or checkPlayer fetches it, and reset to
     * null by release.
     */
    private IMediaPlayer mediaPlayer;

    public VKMediaPlayer(VKVideoView vkVideoView, Role role) {
        this.vkVideoView = vkVideoView;
        this.role = role;
    }

    public static VKMediaPlayer createPlayer(VKVideoView vkVideoView, Role role){
        return new VKMediaPlayer(vkVideoView, role);
    }

    @Override
    public void retry() {
        // Retry only tears down through release; nothing here reloads the source.
        release();
    }

    @Override
    public void start() {
        vkVideoView.start();
    }

    @Override
    public void pause() {
        vkVideoView.pause();
    }

    @Override
    public int getDuration() {
        return vkVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return vkVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        // Clearing prepared first keeps isPrepared false until the next setPrepared call from the
        // current player.
        setPrepared(false);
        vkVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return vkVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return vkVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return vkVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return vkVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return vkVideoView.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return vkVideoView.getAudioSessionId();
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
        vkVideoView.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        super.setOnInfoListener(onInfoListener);
        vkVideoView.setOnInfoListener(onInfoListener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        super.setOnErrorListener(onErrorListener);
        vkVideoView.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompleteListener) {
        super.setOnCompletionListener(onCompleteListener);
        vkVideoView.setOnCompletionListener(onCompleteListener);
    }

    @Override
    public void setUrl(String url) {
        vkVideoView.setVideoPath(url);
    }

    @Override
    public void release() {
        // Passes true to the view's release; a re-opened view has a new player to wait for.
        vkVideoView.release(true);
        // Clearing the cached player makes the next setPrepared re-read the view's player, so
        // events from the released one no longer match.
        prepared = false;
        buffering = false;
        mediaPlayer = null;
    }

    @Override
    public boolean setPrepared(IMediaPlayer mp) {
        // Once prepared, this returns true without checking mp, so repeated prepare callbacks just
        // return true.
        if (prepared){
            return true;
        }
        if (mediaPlayer==null){
            mediaPlayer=vkVideoView.getMediaPlayer();
        }
        // A callback from any other player logs an error and leaves prepared false.
        if (mp==mediaPlayer){
            prepared=true;
            L.i(tag,role+"---->prepared ok");
        }else {
            L.e(tag,role+"------>not ok");
        }

        return prepared;
    }

    @Override
    public void bufferStart(IMediaPlayer mp) {
        // Buffering starts from other players are ignored; until a player is cached, mediaPlayer
        // is null and only a null mp matches.
        if (mp!=mediaPlayer){
            return;
        }
        buffering=true;
    }

    @Override
    public boolean bufferEnd(IMediaPlayer mp) {

        // Returns true when not buffering, or when mp is the cached player, which also clears the
        // flag; returns false only while buffering and mp is another player.
        if (!buffering){
            return true;
        }
        if (mp==mediaPlayer){
            buffering = false;
        }else {
            return false;
        }
        return true;
    }

    @Override
    public void checkPlayer() {
        if (mediaPlayer==null){
            mediaPlayer=vkVideoView.getMediaPlayer();
        }
    }


    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
