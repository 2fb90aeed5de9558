package com.cyvonex.management.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the bind call. Gson fills deviceId from the device_id field.
 */
public class BindDeviceResponse {

    @SerializedName("device_id")
    public String deviceId;
}
