package com.cyvonex.app.playback.net.moudle;

/**
 * Body of a share request for a playback clip.
 */
public class ShareRequestBean {
    /**
     * These fields have setters only. Nothing in this class reads them back.
     */
    private String studentId;
    private String parentId;
    private String classId;
    private String shareTitle;
    private VideoJsonBean videoJson;

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setVideoJson(VideoJsonBean videoJson) {
        this.videoJson = videoJson;
    }

    public static class VideoJsonBean {
        private String type;
        /**
         * Primitive fields that are never set keep 0 or false. Unset strings and objects stay
         * null.
         */
        private int version;
        private long startTime;
        private long endTime;
        private DataBean data;

        public void setType(String type) {
            this.type = type;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Unset, data stays null and roomId stays null. vendor stays 0 and interactive stays
         * false.
         */
        public static class DataBean {
            private String roomId;
            private int vendor;
            private boolean interactive;

            public void setRoomId(String roomId) {
                this.roomId = roomId;
            }

            public void setVendor(int vendor) {
                this.vendor = vendor;
            }

            public void setInteractive(boolean interactive) {
                this.interactive = interactive;
            }
        }
    }
}
