/*
 * Full-screen activity for class playback, opened by its route path. onCreate fills the fields
 * from intent extras, initializes the playback SDK once per process, and builds a
 * PlaybackPresenter over the root container with the display metrics. It then passes the class,
 * student and header data to the presenter and enters either normally or in debug mode. Lifecycle,
 * key and touch events are forwarded to the presenter. A gesture handler maps taps to pause/resume
 * and background clicks, and drags to volume, brightness or seeking.
 */
package com.cyvonex.app.playback.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.presenter.PlaybackPresenter;
import com.cyvonex.app.playback.sensor.SensorsDataUtils;
import com.cyvonex.app.playback.utils.SystemUtils;
import com.cyvonex.app.playback.utils.gesture.GestureFunc;
import com.cyvonex.app.playback.utils.gesture.GestureHandler;
import com.cyvonex.app.playback.utils.gesture.GestureHelper;
import com.cyvonex.app.playback.utils.gesture.IGestureEvent;
import com.cyvonex.app.playback.utils.gesture.MoveData;
import com.cyvonex.app.playback.utils.gesture.Orientation;
import com.cyvonex.playbacksdk.outer.PlaybackSdk;

import org.jetbrains.annotations.NotNull;

@Route(path = "/classroom/1v1/playback")
public class PlaybackActivity extends Activity {
    /**
     * Static, so SDK init runs once per process, not once per activity instance.
     */
    private static boolean         xPlaybackInit;
    private        PlaybackPresenter mRootPresenter;


    /**
     * The fields below are filled from intent extras by the injection in initSdk(). They only hold
     * values after that call.
     */
    @Autowired
    String classId;
    @Autowired
    String teacherName;
    @Autowired
    String studentName;
    @Autowired
    String studentAvatar;
    @Autowired
    String teacherAvatar;
    @Autowired
    String className;
    @Autowired
    String studentId;
    @Autowired
    String key;
    @Autowired
    String role;
    @Autowired
    boolean fromDebug;
    @Autowired
    boolean isVkRoom;
    @Autowired
    String classroom;
    @Autowired
    long scheduleTime;
    @Autowired
    String requestUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.m_playback_activity_layout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must run before the presenter calls below, because it performs the injection that sets
        // the fields they read.
        initSdk();
        mRootPresenter = new PlaybackPresenter(this, (ViewGroup) findViewById(R.id.playback_root_container), metrics);

        //set params
        mRootPresenter.setClassId(classId);
        mRootPresenter.setStudentInfo(studentId, studentName, studentAvatar);
        mRootPresenter.setclassRoom(classroom);
        mRootPresenter.setRole(role);
        mRootPresenter.setKey(key);
        mRootPresenter.setScheduleTime(scheduleTime);
        //set头部名字和头像
        mRootPresenter.setNameAndTitle(teacherName, teacherAvatar, studentName, studentAvatar, className);
        // Only the debug entry uses isVkRoom and requestUrl.
        if (fromDebug) {
            mRootPresenter.enterForDebug(isVkRoom, requestUrl);
        } else {
            mRootPresenter.enter();
        }

        //神策
        SensorsDataUtils.setCommonData(studentId, classId);
        SensorsDataUtils.setPageViewSensorData();

        confGesture();
    }

    /**
     * Created at the end of onCreate and fed touches in onTouchEvent.
     */
    GestureHandler gestureHandler;

    private void confGesture() {
        // One-element arrays let the anonymous callbacks keep the gesture-down values for each
        // move. Java locals captured this way must be effectively final.
        final float[] volume_start = new float[1];
        final float[] brightness_start = new float[1];
        gestureHandler = new GestureHandler(this, new IGestureEvent() {
            @Override
            public void onDoubleTab() {
                mRootPresenter.getControlPresenter().doPauseResume();

            }

            @Override
            public void onOneTab() {
                mRootPresenter.performBgClick();
            }

            @Override
            public void onGestureDown() {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                volume_start[0] = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                try {
                    // The system setting runs 0 to 255 and is scaled to 0 to 1, so 255 gives 1. If
                    // the setting is missing, the previous value stays (0 at first).
                    brightness_start[0] = (float) Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                mRootPresenter.onGestureDown();
            }

            @Override
            public void onGestureMove(@NotNull Orientation orientation, @NotNull MoveData moveData) {
                // Which control the drag drives depends on where it started and on its
                // orientation.
                GestureFunc gesture = GestureHelper.Companion.checkGestureFun(getApplicationContext(), moveData.getDownPint(), orientation);
                float per = SystemUtils.getPercent(getApplicationContext(), moveData.getMoveDis(), orientation);
                switch (gesture) {
                    case Volume:
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Volume is measured from the gesture-down value, not the last move.
                        // Example: max 15, start 5, per 0.2 gives 5 + 4.5 = 9.5, truncated to 9.
                        int increase = (int) (volume_start[0] + max * per * 1.5);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, increase, AudioManager.FLAG_SHOW_UI);
                        SensorsDataUtils.setGestureSensorData("volume");
                        break;
                    case Brightness:

                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        if (brightness_start[0] == -1) {
                            params.screenBrightness = -1;
                        } else {
                            // Brightness is also relative to gesture down and clamped to 0..1.
                            // Example: 0.6 + 0.7 = 1.3, which becomes 1.
                            float b = brightness_start[0] + per;
                            if (b < 0) {
                                b = 0;
                            } else if (b > 1) {
                                b = 1f;
                            }

                            params.screenBrightness = b;

                        }
                        getWindow().setAttributes(params);
                        SensorsDataUtils.setGestureSensorData("brightness");
                        break;
                    case Process:
                        // The drag fraction is handed to the presenter for seeking.
                        mRootPresenter.gestureMove(per);
                        SensorsDataUtils.setGestureSensorData("seek");
                        break;
                }
            }

            @Override
            public void onGestureUp() {
                mRootPresenter.onGestureUp();
            }
        });
    }


    private void initSdk() {
        Router.getInstance().inject(this);
        // Guarded by the static flag so repeated launches skip init.
        if (!xPlaybackInit) {
            PlaybackSdk.init(getApplicationContext(), false);
            xPlaybackInit = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRootPresenter.onResume();
        SensorsDataUtils.setTriggerSensorData("foreground");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRootPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRootPresenter.onStop();
        // No background event is recorded when the presenter is exiting.
        if (!mRootPresenter.isExit()) {
            SensorsDataUtils.setTriggerSensorData("background");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures are handled only while the presenter allows them. The event still goes to the
        // default handling either way.
        if (mRootPresenter.EnabledGesture()) {
            gestureHandler.handleTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRootPresenter.release();
        // Key events arriving after this fall through to default handling, thanks to the null
        // check in onKeyDown.
        mRootPresenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter gets the first chance to consume a key, and unconsumed keys go to the
        // default handling.
        return (mRootPresenter != null && mRootPresenter.onKeyDown(keyCode, event))
                || super.onKeyDown(keyCode, event);
    }
}
