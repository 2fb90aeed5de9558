package com.cyvonex.management.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the device bind call. Gson writes the fields as user_id and device_id.
 */
public class BindDeviceRequest {

    @SerializedName("user_id")
    public int userId;

    @SerializedName("device_id")
    public String deviceId;

    public BindDeviceRequest(int userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
