package com.cyvonex.playbacksdk.player;

/**
 * Who a stream belongs to; name matches MediaInfo.MediaBean.role.
 */
public enum Role {
    /**
     * Changing a string here breaks matching with the role text in the media info.
     */
    TEACHER("TEACHER"), STUDENT("STUDENT"), COURSE("COURSE");

    public final String name;

    Role(String name) {
        this.name = name;
    }
}
