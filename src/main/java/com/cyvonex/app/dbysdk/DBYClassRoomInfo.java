/*
 * Gson model for the top-level reply that DBYAPIService.getAuthInfo returns. It wraps an AuthInfo
 * together with status fields and builds a nested text dump for logging.
 */
package com.cyvonex.app.dbysdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DBYClassRoomInfo {

    /**
     * This is null if the response has no authInfo key, and PlaybackInfo.createPlaybackInfo reads
     * it without a check.
     */
    @SerializedName("authInfo")
    @Expose
    private AuthInfo authInfo;
    @SerializedName("courseType")
    @Expose
    private Long courseType;
    /**
     * These fields are boxed, so any of them is null when its key is missing.
     */
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("vod")
    @Expose
    private Boolean vod;

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public Long getCourseType() {
        return courseType;
    }

    public void setCourseType(Long courseType) {
        this.courseType = courseType;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getVod() {
        return vod;
    }

    public void setVod(Boolean vod) {
        this.vod = vod;
    }

    /**
     * The AuthInfo dump is nested between brackets, followed by four more lines. With authInfo
     * null and status 0 the text starts "authInfo=[\n]\ncourseType=\nstatus=0\n". When authInfo is
     * present, its six lines sit between the brackets, each ending in a line break.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        {
            sb.append("authInfo=");
            sb.append("[");
            sb.append("\n");
            if (authInfo != null) {
                sb.append(authInfo.toString());
            }
            sb.append("]");
            sb.append("\n");

            sb.append("courseType=");
            if (courseType != null) {
                sb.append(courseType);
            }
            sb.append("\n");

            sb.append("status=");
            if (status != null) {
                sb.append(status);
            }
            sb.append("\n");

            sb.append("success=");
            if (success != null) {
                sb.append(success);
            }
            sb.append("\n");

            sb.append("vod=");
            if (vod != null) {
                sb.append(vod);
            }
            sb.append("\n");

        }
        return sb.toString();
    }
}
