package com.cyvonex.app.playback.iinterface;

/**
 * State of the screen's share request.
 */
public enum RecordStatus {
    /**
     * NORMAL means no share request is pending.
     */
    NORMAL, SHARE_REQUEST, SHARE
}
