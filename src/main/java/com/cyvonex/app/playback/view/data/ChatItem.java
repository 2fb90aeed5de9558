/*
 * Plain data holder for one chat entry: a role from Type, a long progress value and text content.
 */
package com.cyvonex.app.playback.view.data;

public class ChatItem {


    public Type type;
    public long progress;
    public String content;

    public enum Type {
        TEACHER, STUDENT, ASSISTANT;
    }
}
