package com.cyvonex.playbacksdk.controller;

import android.view.View;
import android.widget.MediaController;

/**
 * A play-control bar over a view: it holds the player and refreshes itself (onProgress) every
 * second while playing.
 */
public abstract class AbstractController {
    protected View mView;
    protected MediaController.MediaPlayerControl mPlayer;
    protected boolean mPlaying;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            onProgress();
            // Reposts itself every 1000 ms until pause() removes it.
            mView.postDelayed(this, 1000);
        }
    };

    public AbstractController(View view) {
        // initView runs inside this constructor, before the subclass's own field initializers have
        // run.
        mView = view;
        initView(view);
    }

    protected abstract void initView(View view);

    public abstract void onProgress();

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    public void onStart() {
        mPlaying = true;
        // Removed first so that repeated onStart calls never run two refresh loops.
        mView.removeCallbacks(mRefresh);
        mView.post(mRefresh);
    }

    public void onPause() {
        mPlaying = false;
        pause();
    }

    /** Stops the refresh. */
    public void pause() {
        mView.removeCallbacks(mRefresh);
    }
}
