package com.cyvonex.app.playback.iinterface;

/**
 * State of the control bar around recording and sharing a clip.
 */
public enum RecordControlStatus {
    /**
     * NORMAL is the idle state. The other values name steps of recording or sharing a clip.
     */
    NORMAL, PREPARE_RECORDING, READY_RECORDING, SHARING, SHARE_CLICKED
}
