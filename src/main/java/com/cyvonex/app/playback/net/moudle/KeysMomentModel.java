/*
 * Shape of the key-moments response: a code and message, plus entries that each have a service
 * type and a list of timed frame messages. @Keep stops code shrinking from removing or renaming
 * these classes and fields.
 */
package com.cyvonex.app.playback.net.moudle;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class KeysMomentModel {

    public int code;
    public String message;
    public List<DataBean> data;

    @Keep
    public static class DataBean {

        public String serviceType;
        public List<FrameMessagesBean> frameMessages;

        @Keep
        public static class FrameMessagesBean {

            public int time;
            public int opType;
            public String message;
        }
    }
}
