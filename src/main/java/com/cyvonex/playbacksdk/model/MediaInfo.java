/*
 * JSON model of a recorded class: course URL, classroom, media streams, chat messages and
 * microphone events. parse builds it from a string through Gson, and the nested beans are plain
 * public-field holders mapped by field name.
 */
package com.cyvonex.playbacksdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvonex.playbacksdk.proguard.IKeep;

import java.util.List;

public class MediaInfo implements IKeep {

    public String courseUrl;
    public String classroom;
    public List<MediaBean> media;
    public List<ChatsBean> chats;
    public List<MicInfoBean> micInfo;

    public static MediaInfo parse(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, MediaInfo.class);
    }
    public static class MediaBean implements IKeep {
        public int width;
        public int height;

        public String uid;
        public String role;
        /**
         * PlaybackManager adds playback progress to the first media entry's startTime and compares
         * the sum with chat and mic timestamps, so these values share one time base.
         */
        public long startTime;
        public long endTime;
        public List<String> url;
    }

    public static class ChatsBean implements IKeep {

        public String role;
        public String uid;
        public String username;
        public String imageurl;
        public String message;
        public long timestamp;

    }

    public static class MicInfoBean implements IKeep {
        public String role;
        public String uid;
        public String username;
        public String micStatus;
        public long timestamp;
    }
}
