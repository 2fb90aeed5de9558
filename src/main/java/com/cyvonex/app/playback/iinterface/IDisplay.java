package com.cyvonex.app.playback.iinterface;

/**
 * A panel of the playback screen that can be shown and hidden.
 */
public interface IDisplay {
    /**
     * Whether the panel is visible now, as set by displayShow and displayHide.
     */
    boolean isDisplayShow();

    void displayInit();

    void displayShow();

    void displayHide();
}
