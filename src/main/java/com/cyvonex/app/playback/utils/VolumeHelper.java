package com.cyvonex.app.playback.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the music volume: the volume keys of the activity act on the music stream, and the
 * listener hears every change of that stream while the receiver is registered.
 */
public class VolumeHelper {
    /**
     * These are hidden system broadcast and extra names, so they are written out as literal
     * strings.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Activity mActivity;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mListener;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other streams, such as ring or alarm, are ignored. A missing stream extra reads as
            // -1 and is ignored too.
            if (mListener != null && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                // The current level is read fresh, so the listener gets the same scale as
                // checkVolome returns.
                mListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    public VolumeHelper(Activity activity) {
        mActivity = activity;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Binds the volume keys to the music stream and returns its current volume. */
    public int checkVolome(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mListener = listener;
    }

    public void registerReceiver() {
        // The flag keeps register and unregister paired. Unregistering a receiver that is not
        // registered throws.
        if (!mRegistered) {
            mActivity.registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
            mRegistered = true;
        }
    }

    public void unregisterReceiver() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int value);
    }
}
