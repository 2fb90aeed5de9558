/*
 * Gson model for the authInfo object of the room auth response, nested inside DBYClassRoomInfo.
 * Each field is filled from the JSON key named in its annotation, and the plain getters and
 * setters read and write it with no checks or conversion. Numbers and flags use boxed Long and
 * Boolean, so a key absent from the JSON leaves them null. toString prints only the six time
 * fields, and PlaybackInfo logs that text.
 */
package com.cyvonex.app.dbysdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AuthInfo {

    /**
     * SerializedName gives the JSON key this field is read from and written to. Expose only
     * matters when the Gson instance is set to skip fields without it; in that case a field
     * missing the annotation is ignored.
     */
    @SerializedName("audioVideoStreamMerge")
    @Expose
    private Boolean audioVideoStreamMerge;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * The key keeps the spelling chatAvaliable, and changing the string changes which JSON
     * property fills this field.
     */
    @SerializedName("chatAvaliable")
    @Expose
    private Boolean chatAvaliable;
    /**
     * Time values are boxed Long, so a missing key leaves null, and unboxing that null into a long
     * throws NullPointerException.
     */
    @SerializedName("courseEndTime")
    @Expose
    private Long courseEndTime;
    @SerializedName("courseStartTime")
    @Expose
    private Long courseStartTime;
    @SerializedName("courseTitle")
    @Expose
    private String courseTitle;
    @SerializedName("courseType")
    @Expose
    private Long courseType;
    @SerializedName("currentTimestamp")
    @Expose
    private Long currentTimestamp;
    @SerializedName("endTimestamp")
    @Expose
    private Long endTimestamp;
    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    /**
     * The list starts empty, so when Gson builds the object through its no-arg constructor and the
     * key is absent, the getter returns an empty list rather than null. An explicit JSON null
     * still replaces it.
     */
    @SerializedName("permissions")
    @Expose
    private List<String> permissions = new ArrayList<String>();
    @SerializedName("playEndTime")
    @Expose
    private Long playEndTime;
    @SerializedName("playStartTime")
    @Expose
    private Long playStartTime;
    @SerializedName("recordable")
    @Expose
    private String recordable;
    @SerializedName("roomId")
    @Expose
    private String roomId;

    /**
     * The roomVideo accessors sit above the field they use, which Java allows because field order
     * does not matter to methods.
     */
    public String getRoomVideo() {
        return roomVideo;
    }

    public void setRoomVideo(String roomVideo) {
        this.roomVideo = roomVideo;
    }

    @SerializedName("roomVideo")
    @Expose
    private String roomVideo;
    @SerializedName("sid")
    @Expose
    private String sid;

    @SerializedName("skinConfig")
    @Expose
    private String skinConfig;

    @SerializedName("teacherImg")
    @Expose
    private String teacherImg;
    @SerializedName("teacherUniqueUserId")
    @Expose
    private String teacherUniqueUserId;
    /**
     * This list has the same default as permissions: it stays empty unless the JSON supplies one.
     */
    @SerializedName("testServers")
    @Expose
    private List<String> testServers = new ArrayList<String>();
    @SerializedName("tid")
    @Expose
    private String tid;
    @SerializedName("uniqueUserId")
    @Expose
    private String uniqueUserId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("userRole")
    @Expose
    private String userRole;

    /**
     * Boxed getters like this one can return null, so check the result before using it in a
     * boolean or numeric context.
     */
    public Boolean getAudioVideoStreamMerge() {
        return audioVideoStreamMerge;
    }

    public void setAudioVideoStreamMerge(Boolean audioVideoStreamMerge) {
        this.audioVideoStreamMerge = audioVideoStreamMerge;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getChatAvaliable() {
        return chatAvaliable;
    }

    public void setChatAvaliable(Boolean chatAvaliable) {
        this.chatAvaliable = chatAvaliable;
    }

    public Long getCourseEndTime() {
        return courseEndTime;
    }

    public void setCourseEndTime(Long courseEndTime) {
        this.courseEndTime = courseEndTime;
    }

    public Long getCourseStartTime() {
        return courseStartTime;
    }

    public void setCourseStartTime(Long courseStartTime) {
        this.courseStartTime = courseStartTime;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public Long getCourseType() {
        return courseType;
    }

    public void setCourseType(Long courseType) {
        this.courseType = courseType;
    }

    public Long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(Long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public Long getPlayEndTime() {
        return playEndTime;
    }

    public void setPlayEndTime(Long playEndTime) {
        this.playEndTime = playEndTime;
    }

    public Long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(Long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public String getRecordable() {
        return recordable;
    }

    public void setRecordable(String recordable) {
        this.recordable = recordable;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSkinConfig() {
        return skinConfig;
    }

    /**
     * The parameter has a different name, but the value is stored into skinConfig.
     */
    public void setSkinConfig(String enterConfig) {
        this.skinConfig = enterConfig;
    }

    public String getTeacherImg() {
        return teacherImg;
    }

    public void setTeacherImg(String teacherImg) {
        this.teacherImg = teacherImg;
    }

    public String getTeacherUniqueUserId() {
        return teacherUniqueUserId;
    }

    public void setTeacherUniqueUserId(String teacherUniqueUserId) {
        this.teacherUniqueUserId = teacherUniqueUserId;
    }

    public List<String> getTestServers() {
        return testServers;
    }

    public void setTestServers(List<String> testServers) {
        this.testServers = testServers;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUniqueUserId() {
        return uniqueUserId;
    }

    public void setUniqueUserId(String uniqueUserId) {
        this.uniqueUserId = uniqueUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    /**
     * Prints one "name=value" line for each time field in a fixed order; the other fields never
     * appear.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        {
            sb.append("courseStartTime=");
            // A null field prints its name with nothing after the equals sign. For example,
            // courseStartTime=100 with a null courseEndTime gives
            // "courseStartTime=100\ncourseEndTime=\n", followed by the remaining four lines.
            if (courseStartTime != null) {
                sb.append(courseStartTime);
            }
            sb.append("\n");

            sb.append("courseEndTime=");
            if (courseEndTime != null) {
                sb.append(courseEndTime);
            }
            sb.append("\n");

            sb.append("currentTimestamp=");
            if (currentTimestamp != null) {
                sb.append(currentTimestamp);
            }
            sb.append("\n");

            sb.append("endTimestamp=");
            if (endTimestamp != null) {
                sb.append(endTimestamp);
            }
            sb.append("\n");

            sb.append("playStartTime=");
            if (playStartTime != null) {
                sb.append(playStartTime);
            }
            sb.append("\n");

            sb.append("playEndTime=");
            if (playEndTime != null) {
                sb.append(playEndTime);
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
