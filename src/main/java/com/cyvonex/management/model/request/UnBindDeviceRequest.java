/*
 * Request body for unbinding a device, serialized by Gson as user_id and device_id.
 */
package com.cyvonex.management.model.request;

import com.google.gson.annotations.SerializedName;

public class UnBindDeviceRequest {

    @SerializedName("user_id")
    public int userId;

    @SerializedName("device_id")
    public String deviceId;

    public UnBindDeviceRequest(int userId, String deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }
}
