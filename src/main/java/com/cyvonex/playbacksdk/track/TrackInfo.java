/*
 * Builds tracking events: create sets the event code, and put chains key/value pairs into a map
 * that is created on first use.
 */
package com.cyvonex.playbacksdk.track;

import com.cyvonex.playbacksdk.proguard.IKeep;

import java.util.HashMap;
import java.util.Map;

public class TrackInfo implements IKeep{
   public int event;
   public Map<Object,Object> data;


    private TrackInfo() {}

    private TrackInfo(int event) {
        this.event = event;
    }

    /**
     * Returns this for chaining. data stays null if put is never called, and a repeated key
     * replaces its earlier value.
     */
    public TrackInfo put(Object key,Object value){
        if(data==null){
            data=new HashMap<>();
        }
        data.put(key,value);
        return this;
    }
    public static TrackInfo create(int event){
        return new TrackInfo(event);
    }

    @Override
    public String toString() {
        return "TrackInfo{" +
                "event=" + event +
                ", data=" + data +
                '}';
    }
}
