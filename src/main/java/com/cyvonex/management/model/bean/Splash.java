/*
 * Gson model of one splash entry; picUrl fills url, and the show dates arrive as long numbers.
 */
package com.cyvonex.management.model.bean;

import com.google.gson.annotations.SerializedName;

public class Splash {

    @SerializedName("id")
    public String id;

    @SerializedName("picUrl")
    public String url;

    @SerializedName("showBeginDate")
    public long startTime;

    @SerializedName("showEndDate")
    public long endTime;
}
