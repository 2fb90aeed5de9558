/*
 * Gson model of the user returned by the login check, kept intact under shrinking by @Keep; JSON
 * id and username map to userId and userName, and keys absent from the JSON leave fields at their
 * Java defaults (0, null, false).
 */
package com.cyvonex.management.model.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class User {

    @SerializedName("id")
    public int userId;

    @SerializedName("username")
    public String userName;

    @SerializedName("jobNum")
    public String jobNum;

    @SerializedName("email")
    public String email;

    @SerializedName("roles")
    public List<String> roles;

    @SerializedName("portal")
    public String portal;

    @SerializedName("name")
    public String name;

    @SerializedName("portalPermission")
    public boolean portalPermission;

    @SerializedName("ssoToken")
    public String ssoToken;

    @SerializedName("ssoTokenStatus")
    public boolean ssoTokenStatus;
}
