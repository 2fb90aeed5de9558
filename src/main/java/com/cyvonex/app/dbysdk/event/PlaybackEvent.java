/*
 * Base playback event built from a JSON record's type, recordTime and arguments. The constructor
 * hands the arguments to init, which subclasses override to fill their own fields. Factory chooses
 * the subclass by the type string and falls back to this base class for unknown types. Events sort
 * by record time through compareTo.
 */
package com.cyvonex.app.dbysdk.event;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackEvent implements Comparable<PlaybackEvent>{
    public String type;
    public long recordTime;


    protected JSONArray argumentsArray;

    public PlaybackEvent(JSONObject jsonObject) {
        type =  jsonObject.optString("type");
        recordTime = jsonObject.optLong("recordTime");
        argumentsArray = jsonObject.optJSONArray("arguments");
        // init runs inside this constructor, before subclass field initializers, so subclass
        // fields set in init must have no explicit initializer or they would be overwritten.
        init(argumentsArray);
    }

    protected void init(JSONArray arguments) {

    }

    /**
     * Orders ascending by recordTime; equal times compare as 0.
     */
    @Override
    public int compareTo(PlaybackEvent another) {
        return Long.compare(this.recordTime, another.recordTime);
    }

    @Override
    public String toString(){
        return String.format("Playback Event Type:%s \n Record Time: %d \n Arg: %s" , type, recordTime, String.valueOf(argumentsArray));
    }

    public static class Factory {


        /**
         * Returns null for a null record or a missing or empty type, since optString yields ""
         * when the key is absent.
         */
        public PlaybackEvent createEventsFromJson(JSONObject jsonObject) {
            if (jsonObject == null)
                return null;

            String type = jsonObject.optString("type");
            if (type == null || type.length() == 0) {
                return null;
            }

            PlaybackEvent event;
            if (TextUtils.equals(type, "presentationSlideChanged")) {
                event = new SlidePageChangEvent(jsonObject);
            } else if (TextUtils.equals(type, "presentationDrawClean")) {
                event = new PresentationCleanEvent(jsonObject);
            } else if (TextUtils.equals(type, "presentationDrawLine")) {
                event = new PresentationDrawLineEvent(jsonObject);
            } else if (TextUtils.equals(type, "clientOnline")) {
                event = new ClientOnlineEvent(jsonObject);
            } else if (TextUtils.equals(type, "presentationChanged")) {
                event = new PresentationChangedEvent(jsonObject);
            } else if (TextUtils.equals(type, "clientPublicChat")) {
                event = new PublicChatEvent(jsonObject);
            } else if (TextUtils.equals(type, "clientStatusSet")) {
                event = new ClientStatusSetEvent(jsonObject);
            } else {
                event = new PlaybackEvent(jsonObject);
            }

            return event;

        }
    }

}
