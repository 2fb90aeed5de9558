/*
 * Builds an app_click analytics payload and sends it through SensorsDataUtils.track. Callers
 * create a Builder with an id, chain setProperty calls, then pass the builder to track, which
 * calls build once and sends the result.
 */
package com.cyvonex.app.playback.sensor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsClickHelper {
    private static final String EVENT ="app_click";
    private static final String PROPERTY_CLICK_ID ="click_id";

    public static void track(Context context, Builder builder){

        // A null builder sends nothing.
        if(builder==null){
            return;
        }

        SensorsDataUtils.track( context, EVENT,builder.build());

    }

    public static class Builder{
        private String mId;
        private Map<String,String> mProperties=new HashMap<String,String>();

        public Builder(String id){
            mId=id;
        }

        public Builder setProperty(String name ,String value){

            // A pair with a null name or value is dropped. A repeated name overwrites the earlier
            // value, because the properties live in a HashMap.
            if(value==null||name==null){
                return this;
            }

            mProperties.put(name,value);
            return this;
        }

        public JSONObject build(){
            JSONObject json=new JSONObject();
            try {
                for(Map.Entry<String,String> parameters:mProperties.entrySet()){
                    json.put(parameters.getKey(),parameters.getValue());
                }

                // The id is written after the properties, so it replaces any property also named
                // click_id. A null id leaves that key out.
                if(mId !=null){
                    json.put(PROPERTY_CLICK_ID,mId);
                }
            }catch (JSONException e){

            }

            return json;

        }
    }

}
