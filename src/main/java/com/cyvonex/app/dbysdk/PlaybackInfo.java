/*
 * Builds a playback model for one classroom recording from the room info and the parsed playback
 * JSON. createPlaybackInfo splits media file names between a teacher role and a student role by
 * user id, and turns "events" into event objects. It also pulls client-status events out into a
 * JSON string before calling the constructor. The constructor sorts each role's media and the
 * remaining events, then takes the overall span from the earliest start and latest end of both
 * roles.
 */
package com.cyvonex.app.dbysdk;

import android.text.TextUtils;
import android.util.Log;

import com.cyvonex.app.dbysdk.event.ClientStatusSetEvent;
import com.cyvonex.app.dbysdk.event.PlaybackEvent;
import com.cyvonex.app.dbysdk.event.PresentationChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackInfo {
    private static final String TAG = "PlaybackInfo";
    private DBYClassRoomInfo mClassRoomInfo;
    private PlaybackRoleInfo mTeacherInfo;
    private PlaybackRoleInfo mStudentInfo;
    private long mTotalStartTime;
    private long mTotalEndTime;
    private long mInitialTimeMillis = 0;
    private JSONArray mAudioArray;
    private JSONArray mVideoArray;
    private String mDynamicData;
    private ArrayList<PlaybackEvent> mEvents;

    /**
     * tInfo and sInfo must not be null, because sortMediaArrays is called on them without a check.
     * classRoomInfo and events may be null.
     */
    public PlaybackInfo(DBYClassRoomInfo classRoomInfo, PlaybackRoleInfo tInfo, PlaybackRoleInfo sInfo,
                        ArrayList<PlaybackEvent> events, JSONArray video, JSONArray audio, String dynamic) {
        mClassRoomInfo = classRoomInfo;
        if (mClassRoomInfo != null) {
            Log.e(TAG, "classRoomInfo=" + mClassRoomInfo.toString());
        }
        mTeacherInfo = tInfo;
        mStudentInfo = sInfo;
        mAudioArray = audio;
        mVideoArray = video;

        // Sorting must come before initTotalTime, because the compute methods read only the first
        // and last list entries.
        mTeacherInfo.sortMediaArrays();
        mStudentInfo.sortMediaArrays();

        mDynamicData = dynamic;

        mEvents = events;
        if (mEvents != null) {
            Collections.sort(mEvents);
        }
        initTotalTime();
    }

    private void initTotalTime() {
        // A role with no media returns Long.MAX_VALUE as its start and 0 as its end, so it drops
        // out of min and max. Example: a teacher video spanning 1000–5000 and a student audio
        // spanning 800–4000 give start 800 and end 5000. If neither role has media, the start
        // stays Long.MAX_VALUE and the end stays 0.
        mTotalStartTime = Math.min(mTeacherInfo.computeStartTime(), mStudentInfo.computeStartTime());
        mTotalEndTime = Math.max(mTeacherInfo.computeEndTime(), mStudentInfo.computeEndTime());
    }

    /**
     * Only moves the start later, and only to a value strictly inside the current span. With span
     * 800–5000, 1200 becomes the new start, while 500, 800 or 5000 leave it unchanged. The end is
     * never touched.
     */
    public void updateStartTime(long startPlayTime) {
        if (startPlayTime > mTotalStartTime && startPlayTime < mTotalEndTime) {
            mTotalStartTime = startPlayTime;
        }
    }

    private String userId;
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * mInitialTimeMillis stays 0 unless this is called, and in this class only its getter reads
     * it.
     */
    public void setInitialTime(long mills) {
        mInitialTimeMillis = mills;
    }

    //获得最早的开始时间(老师和学生谁更早)
    public long getTotalStartTime() {
        return mTotalStartTime;
    }

    //获得最晚的结束时间(老师和学生谁更晚)
    public long getTotalEndTime() {
        return mTotalEndTime;
    }

    public ArrayList<PlaybackEvent> getEvents() {
        return mEvents;
    }

    public long getInitialTimeMillis() {
        return mInitialTimeMillis;
    }

    /**
     * roomInfo and its AuthInfo must be non-null. Both arrays go through the same resolver, so
     * audio versus video comes from the parsed file's type, not from which array held the name.
     * resolveDynamicData runs first, so client-status events are gone before the constructor sorts
     * the list.
     */
    public static PlaybackInfo createPlaybackInfo(DBYClassRoomInfo roomInfo, JSONObject playbackData) {
        AuthInfo authInfo = roomInfo.getAuthInfo();
        String teacherId = authInfo.getTeacherUniqueUserId();
        String studentId = authInfo.getUniqueUserId();
        String classRoomId = authInfo.getRoomId();
        PlaybackRoleInfo teacherInfo = new PlaybackRoleInfo(teacherId);
        PlaybackRoleInfo studentInfo = new PlaybackRoleInfo(studentId);
        JSONArray videoArray = playbackData.optJSONArray("videos");
        JSONArray audioArray = playbackData.optJSONArray("audios");
        JSONArray eventsArray = playbackData.optJSONArray("events");
        resolveMediaArray(videoArray, classRoomId, teacherInfo, studentInfo);
        resolveMediaArray(audioArray, classRoomId, teacherInfo, studentInfo);
        ArrayList<PlaybackEvent> events = resolveEventArray(eventsArray);
        String dynamic = resolveDynamicData(events);
        return new PlaybackInfo(roomInfo, teacherInfo, studentInfo, events, videoArray, audioArray, dynamic);
    }

    //取出动态教室事件，并将其从events列表中去除
    public static String resolveDynamicData(ArrayList<PlaybackEvent> events) {
        // Returns an empty string for a null or empty list, and "{}" when the list holds no
        // client-status events. Each event's jsJson is stored under its recordTime as a string
        // key, so a repeated recordTime keeps only the later value.
        if (events != null && events.size() > 0) {
            JSONObject jsonArray = new JSONObject();
            for (Iterator<PlaybackEvent> iterator =
                 events.iterator(); iterator.hasNext(); ) {
                PlaybackEvent event = iterator.next();
                if (event != null && event instanceof ClientStatusSetEvent) {
                    try {
                        jsonArray.put(String.valueOf(event.recordTime),
                                ((ClientStatusSetEvent) event).jsJson);
                        // Removal goes through the iterator to avoid
                        // ConcurrentModificationException, and it happens only after put succeeds,
                        // so an event whose put throws stays in the list.
                        iterator.remove();
                        ((ClientStatusSetEvent) event).jsJson = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jsonArray.toString();
        }
        return "";
    }

    //将事件json数组翻译为实体类列表
    private static ArrayList<PlaybackEvent> resolveEventArray(JSONArray eventsArray) {
        // Returns null, not an empty list, when there is no "events" array. Any entry for which
        // the factory returns null is dropped, so the result can be shorter than the input.
        if (eventsArray == null) {
            return null;
        }
        int count = eventsArray.length();
        ArrayList<PlaybackEvent> events = new ArrayList<PlaybackEvent>(count);
        PlaybackEvent.Factory factory = new PlaybackEvent.Factory();
        for (int i = 0; i < count; i++) {
            JSONObject json = eventsArray.optJSONObject(i);
            PlaybackEvent e = factory.createEventsFromJson(json);
            if (e != null) {
                events.add(e);
            }
        }
        return events;
    }

    //将视频或音频数组中的音视频信息按角色归类
    private static void resolveMediaArray(JSONArray array, String classRoomId, PlaybackRoleInfo... infos) {
        // A missing array adds nothing. An entry that throws JSONException is printed and skipped,
        // and the later entries are still processed.
        if (array == null) {
            return;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                String mediaFileName = array.getString(i);
                PlaybackMediaInfo mediaInfo = PlaybackUtils.createPlaybackMediaInfoByFileName(classRoomId, mediaFileName);
                if (mediaInfo != null) {
                    for (PlaybackRoleInfo roleInfo : infos) {
                        // Each item goes to the first role whose id equals its own, so a shared id
                        // favours the teacher, who is passed first. Items matching no role are
                        // dropped. TextUtils.equals treats two null ids as equal, and any type
                        // other than AUDIO goes to videos.
                        if (TextUtils.equals(roleInfo.userId, mediaInfo.userId)) {
                            if (mediaInfo.type == PlaybackMediaInfo.Type.AUDIO) {
                                roleInfo.audios.add(mediaInfo);
                            } else {
                                roleInfo.videos.add(mediaInfo);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public PlaybackRoleInfo getTecherInfo() {
        return mTeacherInfo;
    }

    public void setTecherInfo(PlaybackRoleInfo mTecherInfo) {
        this.mTeacherInfo = mTecherInfo;
    }

    public PlaybackRoleInfo getStudentInfo() {
        return mStudentInfo;
    }

    public void setStudentInfo(PlaybackRoleInfo mStudentInfo) {
        this.mStudentInfo = mStudentInfo;
    }

    public String getDynamicData() {
        return mDynamicData;
    }

    public JSONArray getAudioArray() {
        return mAudioArray;
    }

    public JSONArray getVideoArray() {
        return mVideoArray;
    }

    public DBYClassRoomInfo getClassRoomInfo() {
        return mClassRoomInfo;
    }

    /**
     * Returns true as soon as one PresentationChangedEvent has slideCount 0 and a non-empty
     * slideUrl. Null entries are skipped.
     */
    public boolean isDynamicClass() {
        if (mEvents == null) {
            return false;
        }
        for (PlaybackEvent event : mEvents) {
            if (event == null) {
                continue;
            }
            if (event instanceof PresentationChangedEvent && ((PresentationChangedEvent) event).slideCount == 0
                    && !TextUtils.isEmpty(((PresentationChangedEvent) event).slideUrl)) {
                return true;
            }
        }
        return false;
    }

    public static class PlaybackRoleInfo {
        public ArrayList<PlaybackMediaInfo> videos = new ArrayList<>();
        public ArrayList<PlaybackMediaInfo> audios = new ArrayList<>();
        public String userId;

        PlaybackRoleInfo(String userId) {
            this.userId = userId;
        }

        public void sortMediaArrays() {
            Collections.sort(videos);
            Collections.sort(audios);
        }

        /**
         * Takes the earlier of the first video's and the first audio's startTime.
         */
        public long computeStartTime() {
            long startTime = Long.MAX_VALUE;
            if (this.videos.size() > 0) {
                startTime = Math.min(this.videos.get(0).startTime, startTime);
            }
            if (this.audios.size() > 0) {
                startTime = Math.min(this.audios.get(0).startTime, startTime);
            }
            return startTime;
        }

        /**
         * Takes the later of the endTime values of the last video and the last audio in start-time
         * order.
         */
        public long computeEndTime() {
            long endTime = 0;
            if (this.videos.size() > 0) {
                endTime = Math.max(this.videos.get(this.videos.size() - 1).endTime, endTime);
            }
            if (this.audios.size() > 0) {
                endTime = Math.max(this.audios.get(this.audios.size() - 1).endTime, endTime);
            }
            return endTime;
        }
    }
}
