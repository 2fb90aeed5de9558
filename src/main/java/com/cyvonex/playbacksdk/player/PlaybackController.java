/*
 * Drives several media players as one, with each control call fanned out to every player. Position
 * and buffer readings take the smallest positive value across players. setUrls must come before
 * prepare, because it prunes players to roles that have a URL and stores the URLs that prepare
 * reads. Engine events such as prepared and buffering are passed to every player, and the combined
 * result is true only once all agree. getSyncInfo compares player positions to decide between
 * seeking and pausing the players that are ahead.
 */
package com.cyvonex.playbacksdk.player;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.cyvonex.playbacksdk.cache.PlaybackCacheManager;
import com.cyvonex.playbacksdk.interfaces.IVKPlaybackController;
import com.cyvonex.playbacksdk.player.controller.PlaybackVideoUrlManager;
import com.cyvonex.playbacksdk.player.media.BaseMediaPlayer;
import com.cyvonex.playbacksdk.player.media.VKMediaPlayer;
import com.cyvonex.playbacksdk.player.sync.PlaybackSyncManager;
import com.cyvonex.playbacksdk.player.sync.SyncInfo;
import com.cyvonex.playbacksdk.utils.L;
import com.cyvonex.playbacksdk.weidget.VKVideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 回放控制器
 * *********描述：能操作所有播放器
 */
public class PlaybackController implements IVKPlaybackController {
    /**
     * One player per video view, created with that view's role; setUrls replaces the list with the
     * subset whose role has a URL.
     */
    private List<BaseMediaPlayer> players;
    /**
     * Null until setUrls runs; prepare iterates it, so calling prepare first throws a
     * NullPointerException.
     */
    private List<PlaybackVideoUrlManager.UrlManager> videoUrls;

    PlaybackController(List<VKVideoView> videoViews) {
        players = new ArrayList<>();
        for (VKVideoView vkVideoView : videoViews) {
            players.add(VKMediaPlayer.createPlayer(vkVideoView, vkVideoView.role));
        }
    }

    @Override
    public void start() {
        for (BaseMediaPlayer p : players) {
            p.start();
        }
    }

    @Override
    public void pause() {
        for (BaseMediaPlayer p : players) {
            p.pause();
        }
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    /**
     * Takes the first player's duration as the duration of the whole recording; returns 0 when no
     * players remain.
     */
    @Override
    public int getDuration() {
        if (players.size() == 0)
            return 0;

        return players.get(0).getDuration();
    }

    /**
     * Returns the smallest positive position and skips players at 0. For example, positions 0,
     * 5000 and 4800 set pos to 0, then 5000, then 4800. The result is 0 when every player reports
     * 0.
     */
    @Override
    public int getCurrentPosition() {
        int pos = 0;
        for (BaseMediaPlayer player : players) {
            int t = player.getCurrentPosition();
            if (pos == 0 || (t > 0 && t < pos)) {
                pos = t;
            }
        }
        return pos;
    }

    @Override
    public void seekTo(int pos) {
        for (BaseMediaPlayer player : players) {
            player.seekTo(pos);
        }
    }

    /**
     * True as soon as any one player is playing.
     */
    @Override
    public boolean isPlaying() {
        for (BaseMediaPlayer player : players) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same smallest-positive rule as getCurrentPosition, so the least-buffered stream
     * sets the result.
     */
    @Override
    public int getBufferPercentage() {
        int pos = 0;
        for (BaseMediaPlayer player : players) {
            int t = player.getBufferPercentage();
            if (pos == 0 || (t > 0 && t < pos)) {
                pos = t;
            }
        }
        return pos;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Gives each player the cache manager's proxy URL for its role's video URL, with roles matched
     * by reference. setUrl is called once for each entry that matches.
     */
    @Override
    public void prepare() {
        for (BaseMediaPlayer p : players) {
            for (PlaybackVideoUrlManager.UrlManager m : videoUrls) {
                if (m.role == p.role) {
                    p.setUrl(PlaybackCacheManager.getProxyUrl(m.getVideoUrl()));
                }
            }
        }

    }

    @Override
    public void loadRoom(String url) {

    }

    @Override
    public void retry() {
    }

    @Override
    public void retryCourse() {
    }

    /**
     * Uses the gap between the furthest-ahead and furthest-behind positive positions. Above
     * SYNC_LEVEL_2, the result is a seek to the minimum. Above SYNC_LEVEL_1, a pause list holds
     * each player ahead of the minimum with its lead: 5300 against a minimum of 5000 gives 300.
     * Otherwise null means no correction is needed.
     */
    @Override
    public SyncInfo getSyncInfo() {
        int[] time = getMinAndMaxPosition();
        int min = time[0];
        int max = time[1];

        int minus = max - min;
        if (minus > PlaybackSyncManager.SYNC_LEVEL_2) {
            return SyncInfo.createSyncInfo(SyncInfo.SYNC_SEEK, min);
        } else if (minus > PlaybackSyncManager.SYNC_LEVEL_1) { //  暂停部分
            SyncInfo syncModel = SyncInfo
                    .createSyncInfo(SyncInfo.SYNC_PAUSE, 0);
            for (BaseMediaPlayer player : players) {
                int t = player.getCurrentPosition() - min;
                if (t > 0) {
                    syncModel.addControllers(SyncInfo.SyncModel.createSyncModel(player, t));
                }
            }
            return syncModel;
        }
        return null;

    }

    /**
     * 获取 正在播放的最大最小值
     */
    @Override
    public int[] getMinAndMaxPosition() {
        int min = 0;
        int max = 0;
        for (BaseMediaPlayer player : players) {
            int c = player.getCurrentPosition();
            if (min == 0) {
                min = c;
            }
            if (c > 0 && c < min) {
                min = c;
            }

            if (max == 0) {
                max = c;
            }
            if (c > max) {
                max = c;
            }
        }
        return new int[]{min, max};
    }

    @Override
    public void release() {
        // Players are kept, so prepare can open them again (retry after a line switch).
        for (BaseMediaPlayer player : players) {
            player.release();
        }
    }

    /**
     * Every player is passed the event with no early exit, and the result is true only when all of
     * them return true.
     */
    @Override
    public boolean isPrepared(IMediaPlayer mp) {
        boolean prepares = true;
        //只要其中一个没有准备好都不能开始播放
        for (BaseMediaPlayer player : players) {
            if (!player.setPrepared(mp)) {
                prepares = false;
                L.e(player.role + " isPrepared---------false");
            }
        }
        return prepares;
    }

    /**
     * Pauses only the engine that raised the event, not the others.
     */
    @Override
    public void playerWait(IMediaPlayer mp) {
        //暂停播放
        mp.pause();
    }

    /**
     * Keeps only players whose role appears in urls, matched by reference. A dropped player cannot
     * come back through a later call, and a role listed twice adds its player twice.
     */
    @Override
    public void setUrls(List<PlaybackVideoUrlManager.UrlManager> urls) {
        videoUrls = urls;
        List<BaseMediaPlayer> realPLayers = new ArrayList<>();
        //只添加存在的player
        for (BaseMediaPlayer p : players) {
            for (PlaybackVideoUrlManager.UrlManager m : urls) {
                if (p != null && p.role == m.role) {
                    realPLayers.add(p);
                }
            }
        }
        players = realPLayers;
    }

    @Override
    public void bufferStart(IMediaPlayer mp) {
        for (BaseMediaPlayer player : players) {
            player.bufferStart(mp);
        }
    }

    /**
     * Works like isPrepared: each player is asked, and true means all of them report that
     * buffering ended.
     */
    @Override
    public boolean bufferEnd(IMediaPlayer mp) {
        boolean end = true;
        for (BaseMediaPlayer player : players) {
            if (!player.bufferEnd(mp)) {
                end = false;
            }
        }
        return end;
    }

    @Override
    public void checkPlayer() {
        for (BaseMediaPlayer player : players) {
            player.checkPlayer();
        }
    }


    /**
     * Listeners reach only the players in the current list.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        for (BaseMediaPlayer player : players) {
            player.setOnPreparedListener(onPreparedListener);
        }
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        for (BaseMediaPlayer player : players) {
            player.setOnInfoListener(onInfoListener);
        }
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        for (BaseMediaPlayer player : players) {
            player.setOnErrorListener(onErrorListener);
        }
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompleteListener) {
        for (BaseMediaPlayer player : players) {
            player.setOnCompletionListener(onCompleteListener);
        }
    }

    /**
     * Finds the wrapper that owns this engine by identity and returns its role name, or "Unknown"
     * if none matches.
     */
    @Override
    public String getMediaName(IMediaPlayer mp) {
        for (BaseMediaPlayer player : players) {
            if (player.getMediaPlayer() == mp) {
                return player.role.name;
            }
        }
        return "Unknown";
    }

}
