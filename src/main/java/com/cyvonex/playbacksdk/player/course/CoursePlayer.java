/*
 * Drives a web-based course page in step with a media timeline. setMediaInfo loads the course URL
 * into the view, and the JavaScript callbacks registered in the constructor move an internal state
 * from preparing to prepared or error and notify the ICourseListener. Once the page is prepared,
 * playCourse pushes the caller's time to it as either an update or a seek. A seekTo made before
 * then is held in seekPos and replayed when the page reports ready. Page start, finish, error and
 * timeout events from the view are reported to the listener and tracked with their load duration,
 * and release unregisters the callbacks and releases the view.
 */
package com.cyvonex.playbacksdk.player.course;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.player.Role;
import com.cyvonex.playbacksdk.player.media.BaseMediaPlayer;
import com.cyvonex.playbacksdk.track.TrackInfo;
import com.cyvonex.playbacksdk.track.TrackManager;
import com.cyvonex.playbacksdk.utils.L;
import com.cyvonex.playbacksdk.utils.TimeUtil;
import com.cyvonex.playbacksdk.weidget.VKCourseView;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.INativeCallBack;
import com.cyvonex.vkhybridge.appbridge.JsCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CoursePlayer extends BaseMediaPlayer {
    private String courseUrl;
    private MediaInfo mediaInfo;
    private VKCourseView courseView;
    private ICourseListener courseListener;
    private static final String tag = CoursePlayer.class.getSimpleName();
    /**
     * Keeps every registered callback so release can unregister the same instances.
     */
    private List<IAppMethod> JkCbMethod = new ArrayList<>();
    /**
     * Last time in milliseconds sent to the page by playCourse or seekTo; it is also the value
     * pause sends.
     */
    private int currentPosition;

    /**
     * Method names called on the page by pause, seekTo and playCourse respectively.
     */
    private static final String C_JS_PAUSE = "replay/pause";
    private static final String C_JS_SEEK = "replay/seek";
    private static final String C_JS_UPDATE = "replay/update";
    //Native callback
    private static final String CB_SDK_READY = "replay/sdkReady";
    private static final String CB_AUDIO_PLAY = "replay/audioPlay";
    private static final String CB_AUDIO_STOP = "replay/audioStop";
    private static final String CB_PPT_READY = "replay/pptReady";
    private static final String CB_PPT_LOADING = "replay/pptLoading";
    private static final String CB_SDK_ERROR = "replay/sdkError";

    /**
     * Set when the page starts loading; every tracked duration here is measured from it, so it
     * only means something after onPageStarted has run.
     */
    private long courseUrlLoadStartTime;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    /**
     * Starts at STATE_IDLE (0) because int fields default to zero.
     */
    private int mCurrentState;

    public CoursePlayer(VKCourseView courseView, ICourseListener listener) {
        super();
        role = Role.COURSE;
        this.courseView = courseView;
        this.courseListener = listener;
        // The load callback is attached before setMediaInfo can call loadUrl, so the first page
        // start is already timed.
        this.courseView.setLoadCallback(getLoadUrlCallback());
        String[] CB_JS = new String[]{CB_SDK_READY, CB_SDK_ERROR, CB_PPT_LOADING, CB_PPT_READY,
                CB_AUDIO_PLAY, CB_AUDIO_STOP};
        IAppMethod method;
        // Each name gets its own IAppMethod bound to courseView, registered with VkHybridge until
        // release.
        for (String cbName : CB_JS) {
            method = createJsCbMethod(cbName);
            JkCbMethod.add(method);
            VkHybridge.registMethod(method);
        }
    }

    private VKCourseView.WebLoadCallback getLoadUrlCallback() {
        return new VKCourseView.WebLoadCallback() {
            public void onPageStarted() {
                courseUrlLoadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPageFinished() {
                // The page counts as shown when it finishes loading, which can come before the
                // page reports pptReady.
                courseListener.onCourseShown();

                // Elapsed load time in milliseconds; for example, a start at 1000 and a finish at
                // 3500 gives 2500.
                long loadDuration = System.currentTimeMillis() - courseUrlLoadStartTime;
                TrackInfo trackInfo = TrackInfo.create(105);
                trackInfo.put("event_id", "load_container");
                trackInfo.put("msg", "succ");
                trackInfo.put("url", courseUrl);
                trackInfo.put("duration", loadDuration);
                TrackManager.track(trackInfo);
            }

            @Override
            public void onReceivedError() {
                courseListener.onCourseError(ErrorInfo.ERROR_COURSE);

                long loadDuration = System.currentTimeMillis() - courseUrlLoadStartTime;
                TrackInfo trackInfo = TrackInfo.create(105);
                trackInfo.put("event_id", "load_container");
                trackInfo.put("msg", "-3课件播放出错");
                trackInfo.put("url", courseUrl);
                trackInfo.put("duration", loadDuration);
                TrackManager.track(trackInfo);
            }

            @Override
            public void onPageTimeOut() {
                courseListener.onCourseError(ErrorInfo.ERROR_COURSE_TIMEOUT);

                long loadDuration = System.currentTimeMillis() - courseUrlLoadStartTime;
                TrackInfo trackInfo = TrackInfo.create(105);
                trackInfo.put("event_id", "load_container");
                trackInfo.put("msg", "-4课件获取超时");
                trackInfo.put("url", courseUrl);
                trackInfo.put("duration", loadDuration);
                TrackManager.track(trackInfo);
            }
        };
    }

    private IAppMethod createJsCbMethod(final String name) {
        return new IAppMethod(name, courseView) {
            public void onCalledFromJs(JSONObject jsonObject, JsCallBack jsCallBack) {
                L.i(tag, name);
                // Dispatches on the name captured when the method was created; audio play and stop
                // get only the log line.
                switch (name) {
                    case CB_AUDIO_PLAY:
                    case CB_AUDIO_STOP:
                        break;
                    case CB_SDK_ERROR:
                        mCurrentState = STATE_ERROR;
                        if (courseListener != null) {
                            courseListener.onCourseError(ErrorInfo.ERROR_COURSE);
                        }
                        break;
                    case CB_PPT_LOADING:
                        mCurrentState = STATE_PREPARING;
                        if (courseListener != null) {
                            courseListener.onCourseLoading(CoursePlayer.this);
                        }
                        break;
                    case CB_PPT_READY:
                        mCurrentState = STATE_PREPARED;
                        // A seek requested while the page was not ready is replayed here, and in
                        // that case onCourseReady is not called. seekTo now goes through because
                        // the state is already PREPARED, and it resets seekPos to 0.
                        if (seekPos > 0) {
                            seekTo(seekPos);
                            break;
                        }

                        if (courseListener != null) {
                            courseListener.onCourseReady(CoursePlayer.this);
                        }
                        break;
                    case CB_SDK_READY:
                        long loadDuration = System.currentTimeMillis() - courseUrlLoadStartTime;
                        TrackInfo trackInfo = TrackInfo.create(105);
                        trackInfo.put("event_id", "load_course");
                        trackInfo.put("msg", "succ");
                        trackInfo.put("url", courseUrl);
                        trackInfo.put("duration", loadDuration);
                        TrackManager.track(trackInfo);

                        JSONObject media = new JSONObject();
                        // Without media info the method returns before answering jsCallBack.
                        if(mediaInfo == null || mediaInfo.media == null){
                            return;
                        }
                        // Only entries with the teacher role are copied. If several match, later
                        // ones overwrite startTime and endTime, so the last one wins; if none
                        // match, the page receives an empty media object.
                        for (int i = 0; i < mediaInfo.media.size(); i++) {
                            if (Role.TEACHER.name.equals(mediaInfo.media.get(i).role)) {
                                try {
                                    media.put("startTime", mediaInfo.media.get(i).startTime);
                                    media.put("endTime", mediaInfo.media.get(i).endTime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("media", media);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsCallBack.onSuccess(jo);
                        break;
                }
            }
        };
    }

    /**
     * With only four states defined, this is true exactly when mediaInfo is set and the page has
     * reported pptReady.
     */
    private boolean isInPlaybackState() {
        return mediaInfo != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING;
    }

    /**
     * Resets the state to PREPARING so playCourse and seekTo hold off until the new page reports
     * ready; mediaInfo must not be null because its courseUrl is read.
     */
    public void setMediaInfo(MediaInfo mediaInfo) {
        Context context = courseView.getContext();
        this.mediaInfo = mediaInfo;
        mCurrentState = STATE_PREPARING;
        String versionName = "";
        // If the package lookup fails, versionName stays empty and the URL ends with an empty
        // appversion value.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The fixed parameters are appended with '&', so mediaInfo.courseUrl needs to already
        // carry a query string.
        courseUrl = mediaInfo.courseUrl + "&from=pandroid&role=6&appversion=" + versionName;
        courseView.loadUrl(courseUrl);
        courseView.waitForCallback();
    }

    // 让课件播放一段时间
    public void playCourse(int time) {
        if (isInPlaybackState()) {
            // Jumps larger than 2000 ms are sent as seeks and smaller steps as updates. With
            // currentPosition 10000, a time of 13000 differs by 3000 and seeks; 11500 differs by
            // 1500, so it sends an update and sets currentPosition to 11500.
            if (Math.abs(time - currentPosition) > 2 * 1000) {
                seekTo(time);
            } else {
                currentPosition = time;
                Map<String, Integer> map = new HashMap<>();
                map.put("time", time);
                JSONObject jsonObject = new JSONObject(map);
                L.d("CoursePlayer--update:", time);
                VkHybridge.callJsMethod(courseView, C_JS_UPDATE, jsonObject, new INativeCallBack() {
                    public void onCallBackFormJs(JSONObject jsonObject) {
                        L.e("onCallBackFormJs---" + jsonObject.toString());
                    }
                });
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }


    /**
     * This and the following overrides report fixed values or do nothing; position comes only from
     * playCourse and seekTo.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void start() {

    }

    @Override
    public void bufferStart(IMediaPlayer player) {

    }

    @Override
    public boolean bufferEnd(IMediaPlayer player) {
        return false;
    }

    @Override
    public void checkPlayer() {

    }

    @Override
    public void retry() {
        // Reloads the page with the last media info, which puts the state back to PREPARING.
        setMediaInfo(mediaInfo);
    }

    @Override
    public void pause() throws IllegalStateException {
        // Sends the last known position without checking the state, so the call can reach a page
        // that is not yet ready.
        Map<String, Integer> map = new HashMap<>();
        map.put("time", currentPosition);
        JSONObject jsonObject = new JSONObject(map);
        VkHybridge.callJsMethod(courseView, C_JS_PAUSE, jsonObject, new INativeCallBack() {
            public void onCallBackFormJs(JSONObject jsonObject) {
                L.e("onCallBackFormJs---" + jsonObject.toString());
            }
        });
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Pending seek target in milliseconds; 0 means none, so a pending seek to 0 cannot be told
     * apart from having no seek.
     */
    private int seekPos;

    @Override
    public void seekTo(int msec) {

        // When the page is not prepared, the seek is only stored in seekPos and currentPosition is
        // left unchanged; the pptReady callback later calls seekTo again with it.
        if (isInPlaybackState()) {
            L.e(tag, "CoursePlayer--seek" + msec);
            currentPosition = msec;
            Map<String, Integer> map = new HashMap<>();
            map.put("time", msec);
            JSONObject jsonObject = new JSONObject(map);
            VkHybridge.callJsMethod(courseView, C_JS_SEEK, jsonObject, new INativeCallBack() {
                public void onCallBackFormJs(JSONObject jsonObject) {
                    L.e("onCallBackFormJs---" + jsonObject.toString());
                }
            });
            seekPos = 0;
        } else {
            L.e(tag, "seekTo---going--->" + TimeUtil.stringForTime(msec));
            seekPos = msec;
        }
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public void release() {
        // Unregisters the instances registered in the constructor. Clearing the list means a
        // second release unregisters nothing, though courseView.release still runs again.
        for (IAppMethod method : JkCbMethod) {
            if (method != null) {
                VkHybridge.unRegistMethod(method);
            }
        }
        JkCbMethod.clear();
        courseView.release();
    }
}
