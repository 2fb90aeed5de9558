/*
 * Gson model for a local file package config; @Keep stops shrinking from renaming the fields Gson
 * fills by reflection, and snake_case JSON keys map to camelCase fields, with show_update_alert
 * landing in show.
 */
package com.cyvonex.management.model.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LocalFileConfig {

    @SerializedName("full_zip_url")
    public String fullZipUrl;
    
    public String version;

    public String md5;

    public String content;

    @SerializedName("zip_size")
    public String zipSize;

    @SerializedName("force_update")
    public boolean forceUpdate;

    public String module;

    @SerializedName("show_update_alert")
    public boolean show;

    public List<String> patch;
}
