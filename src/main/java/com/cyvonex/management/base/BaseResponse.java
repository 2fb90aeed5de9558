package com.cyvonex.management.base;

import com.google.gson.annotations.SerializedName;

/** The server's envelope: code 0 means success. */
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    /**
     * Fields missing from the JSON keep Gson's defaults: code 0, null message and data.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
