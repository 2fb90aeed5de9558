package com.cyvonex.app.playback.net.moudle;

/**
 * Gateway answer: code 200 with the VPS room address in data, or another code with a message.
 */
public class GatewayData {
    /**
     * The code is a string, so compare it with "200" and not with an int.
     */
    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
