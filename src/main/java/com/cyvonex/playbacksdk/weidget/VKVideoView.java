/*
 * Extends IjkVideoView to expose the underlying IMediaPlayer and to tell an attached
 * AbstractController about start and pause after the base view has acted.
 */
package com.cyvonex.playbacksdk.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvonex.playbacksdk.controller.AbstractController;
import com.cyvonex.playbacksdk.player.Role;

import ijkplayer.media.widget.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VKVideoView extends IjkVideoView {
    private AbstractController controller;
    public Role role;


    public VKVideoView(Context context) {
        super(context);
    }

    public VKVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    /**
     * Links both ways: the controller is given this view as its player, and start and pause then
     * notify it.
     */
    public void setMediaController(AbstractController mediaController) {
        controller = mediaController;
        controller.setMediaPlayer(this);
    }

    @Override
    public void start() {
        super.start();
        // The controller is optional; without setMediaController, start and pause act as the plain
        // base view.
        if(controller!=null){
            controller.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if(controller!=null){
            controller.onPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       return super.onTouchEvent(ev);
    }
}
