/*
 * Error value holding a numeric code and a message. create fills in a default message from the
 * code when none is given, and toString formats both.
 */
package com.cyvonex.playbacksdk.model;

public class ErrorInfo {
    public static final int ERROR_NET_WORK = -1;
    public static final int ERROR_INVALID_URL = -2;
    public static final int ERROR_COURSE = -3;
    public static final int ERROR_COURSE_TIMEOUT = -4;
    public static final int ERROR_LOAD_ROOM = -5;


    public int code;
    public String msg;

    public static ErrorInfo create(int code) {
        return create(code, null);
    }

    /**
     * A null or empty msg is replaced by fixed text for the network, course and course-timeout
     * codes. ERROR_INVALID_URL, ERROR_LOAD_ROOM and any other code get "unknown error".
     */
    public static ErrorInfo create(int code, String msg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.code = code;
        if (msg == null || msg.length() == 0) {
            switch (code) {
                case ERROR_NET_WORK:
                    msg = "网络异常";
                    break;
                case ERROR_COURSE:
                    msg = "课件播放出错";
                    break;
                case ERROR_COURSE_TIMEOUT:
                    msg = "课件获取超时";
                    break;
                default:
                    msg = "unknown error";
            }
        }
        errorInfo.msg = msg;
        return errorInfo;
    }

    public String toString() {
        return "ErrorInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
