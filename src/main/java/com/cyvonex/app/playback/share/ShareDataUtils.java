/*
 * Builds the request body for sharing a playback clip. getShareRequestBody puts the student,
 * parent, class and share text into a ShareRequestBean. It nests a VideoJsonBean carrying the
 * share type string, a fixed version and the clip's start and end points. Inside that it nests a
 * DataBean holding the room id, the course type as vendor, and the interactive flag.
 */
package com.cyvonex.app.playback.share;

import com.cyvonex.app.playback.net.moudle.ShareRequestBean;

public class ShareDataUtils {
    /**
     * Every request built here carries this same version number in its VideoJsonBean.
     */
    private static final int VERSION_VALUE = 2;

    /**
     * @param onlineClassId  课程id
     * @param studentId      用户id
     * @param parentId       parent  id
     * @param document       分享文案
     * @param dataType       分享类型  见ShareDataType
     * @param roomId         房间id
     * @param courseType     课程类型
     * @param interactive    是否是互动课程
     * @param startTime      剪切视频起始点
     * @param endTime        剪切视频结束点
     */
    public static ShareRequestBean getShareRequestBody(String onlineClassId, String studentId, String parentId,
                                                       String document, ShareDataType dataType, String roomId, int courseType, boolean interactive,
                                                       long startTime, long endTime) {

        ShareRequestBean shareRequestBean = new ShareRequestBean();
        shareRequestBean.setStudentId(studentId);
        shareRequestBean.setParentId(parentId);
        shareRequestBean.setClassId(onlineClassId);
        shareRequestBean.setShareTitle(document);

        ShareRequestBean.VideoJsonBean videoJsonBean = new ShareRequestBean.VideoJsonBean();
        // The bean gets the enum's string field, not its constant name: vk_playback is sent as
        // "x_playback". A null dataType throws NullPointerException here, after the outer bean is
        // already filled.
        videoJsonBean.setType(dataType.type);
        videoJsonBean.setVersion(VERSION_VALUE);
        videoJsonBean.setStartTime(startTime);
        videoJsonBean.setEndTime(endTime);

        ShareRequestBean.VideoJsonBean.DataBean dataBean = new ShareRequestBean.VideoJsonBean.DataBean();
        dataBean.setRoomId(roomId);
        // The courseType argument is stored under the vendor field; no mapping happens in between.
        dataBean.setVendor(courseType);
        dataBean.setInteractive(interactive);
        videoJsonBean.setData(dataBean);
        shareRequestBean.setVideoJson(videoJsonBean);
        return shareRequestBean;
    }

    public enum ShareDataType {
        db_playback("dby_playback"),
        vk_playback("x_playback");

        ShareDataType(String s) {
            this.type = s;
        }

        public String type;
    }

}
