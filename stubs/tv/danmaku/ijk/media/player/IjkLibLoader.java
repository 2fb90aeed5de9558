package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkLibLoader (loads the native libraries); the app passes null, and the
 * IjkMediaPlayer stand-in loads nothing.
 */
public interface IjkLibLoader {
}
