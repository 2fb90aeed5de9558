package com.cyvonex.management.event;

/** Posted when a share cannot be built. */
public class ShareErrorInfo {
    /**
     * The text passed when posting, stored as given.
     */
    public final String message;

    public ShareErrorInfo(String message) {
        this.message = message;
    }
}
