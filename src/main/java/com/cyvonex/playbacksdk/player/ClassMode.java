package com.cyvonex.playbacksdk.player;

public enum ClassMode {
    /**
     * Only one mode exists, so any switch over it has a single case.
     */
    NORMAL_CLASS
}
