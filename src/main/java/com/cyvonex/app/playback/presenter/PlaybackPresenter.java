/*
 * Drives a class-replay screen: it lays out a courseware pane and two video panes from the display
 * size, then fetches a playback address and builds a player to fill them. enter runs loadClass,
 * which checks the network and the mobile-data prompt before getewayRequest sends a signed
 * request. A good reply leads through showGuide to initPlayChannel, which builds a VKPresenter or
 * DBPresenter and wires its listeners. Once the auth check passes, readRecordAndPlay hands the
 * player any saved position, and onPrepared starts playback. The flags mHasPrepared,
 * mHasCompleted, mActivityRunning, mHasExit and mHasRelease gate these callbacks. The host must
 * forward onResume, onPause, onStop and onKeyDown, and must call release to unregister the
 * connectivity receiver the constructor registers.
 */
package com.cyvonex.app.playback.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonex.app.dbysdk.PlaybackUtils;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.db.RecordDBControl;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.helper.PlaybackStateHelper;
import com.cyvonex.app.playback.helper.SPHelper;
import com.cyvonex.app.playback.iinterface.AbstractPlaybackPlayer;
import com.cyvonex.app.playback.iinterface.IPlaybackView;
import com.cyvonex.app.playback.iinterface.RecordControlStatus;
import com.cyvonex.app.playback.iinterface.RecordStatus;
import com.cyvonex.app.playback.net.PlaybackRequest;
import com.cyvonex.app.playback.net.common.IReqCallback;
import com.cyvonex.app.playback.net.common.UrlManager;
import com.cyvonex.app.playback.net.moudle.GatewayData;
import com.cyvonex.app.playback.presenter.db.DBPresenter;
import com.cyvonex.app.playback.presenter.vk.VKPresenter;
import com.cyvonex.app.playback.sensor.SensorsDataUtils;
import com.cyvonex.app.playback.sensor.SensorsTriggerHelper;
import com.cyvonex.app.playback.share.ShareDataUtils;
import com.cyvonex.app.playback.utils.L;
import com.cyvonex.app.playback.utils.MD5Utils;
import com.cyvonex.app.playback.utils.MToast;
import com.cyvonex.app.playback.utils.NetworkInfoUtils;
import com.cyvonex.app.playback.utils.VolumeHelper;
import com.cyvonex.app.playback.utils.dialog.DialogUtils;
import com.cyvonex.app.playback.view.ChangeWindowLayout;
import com.cyvonex.app.playback.view.GuideView;
import com.cyvonex.app.playback.view.PPTInfoView;
import com.cyvonex.app.playback.view.VideoInfoView;
import com.cyvonex.app.playback.view.data.ChatItem;
import com.cyvonex.app.playback.view.gesture.GestureView;
import com.cyvonex.app.playback.view.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the lazily made control and chat presenters plus the current player, and routes their
 * callbacks back into shared flags; after release most entry points return early.
 */
public class PlaybackPresenter {

    private static final String TAG = "PlaybackPresenter";

    private static int mInternalTime;

    /**
     * Load icon height over width inside the courseware pane, e.g. an icon 341 wide becomes
     * (int)(341 * 0.9) = 306 high.
     */
    private static final float LOAD_ICON_WIDTH_TO_HEIGHT_RATE = 0.9f;
    /**
     * Not read by any code in this class; the icon size comes from
     * USER_ICON_WIDTH_IN_VIDEO_PERCENT alone.
     */
    private static final float USER_ICON_TOP_MARGIN_IN_VIDEO_PERCENT = 0.1725f;
    private static final float USER_ICON_WIDTH_IN_VIDEO_PERCENT = 0.4316f;

    /**
     * Height over width for every pane, a 4:3 shape: width 1221 gives height (int)(1221 * 0.75) =
     * 915.
     */
    private static final float WIDTH_TO_HEIGHT_RATE = 0.75f;
    /**
     * The courseware and video shares of container width sum to 0.986, so the remaining 1.4% is
     * the horizontal gap between the left pane and the right column.
     */
    private static final float PPT_WIDTH_PERCENT = 0.664f;
    private static final float VIDEO_WIDTH_PERCENT = 0.322f;
    /**
     * Used by record() in milliseconds: a position is kept only when at least this much has played
     * and at least this much remains.
     */
    private static final long TIME_OF_1_MINUTES = 60L * 1000L;
    private static final float LOAD_ICON_WIDTH_IN_PPT_PERCENT = 0.2795f;
    private static final float USER_NAME_TOP_MARGIN_IN_VIDEO_PERCENT = 0.8f;
    private static final float USER_NAME_TEXT_SIZE = 16F;

    private static final String SHOW_CHATNOTICE = "chatNoticeShow";

    private Activity mActivity;
    private DisplayMetrics mDisplayMetrics;
    private ViewGroup mRootView;

    /**
     * Set to 0 in the constructor, so initParams subtracts nothing and the control presenter
     * receives 0.
     */
    private int mStatusBarHeight;

    /**
     * Overlay that lets the user pick the main pane; its onChange callback swaps the layout params
     * of the three back layouts.
     */
    private ChangeWindowLayout changeWindowLayuot;

    /**
     * Computed once in initParams from the display metrics and then frozen into pptParams,
     * teacherParams and childParams.
     */
    private int mPPTWidth, mPPTHeight, mVideoWidth, mVideoHeight;
    private int mTopMargin, mBottomMargin;
    private int mUserIconWidth, mUserIconHeight;

    /**
     * Each back layout holds an info view, plus whatever view the player hands over through
     * viewCallBack.
     */
    private RelativeLayout mPPTBackLayout;
    private RelativeLayout mTeacherBackLayout;
    private RelativeLayout mStudentBackLayout;

    /**
     * Set in initPlayChannel to match the player kind chosen there.
     */
    private ShareDataUtils.ShareDataType shareType;

    /**
     * Registered by the constructor and unregistered by release.
     */
    private NetStateChangeReceiver mNetStateChangeReceiver;

    /**
     * Built on the first onResume and then reused; its receiver is registered in onResume and
     * unregistered in onStop.
     */
    private VolumeHelper volumeHelper;

    /**
     * MD5 of mkey, the request time and mRole; rebuilt for each gateway request.
     */
    private String mToken;

    /**
     * Filled by the gateway reply or by enterForDebug, and put into the player's init map under
     * the key its player kind expects.
     */
    private String palybackUrl;

    private TextView mChatNoticeText;
    private RelativeLayout mLoadingLayout;
    private TextView mLoadingText;
    private RelativeLayout mShareLayout;
    private TextView mRecordCancelText;
    private LinearLayout mRecordStatusLayout;
    private TextView mRecordStatusText;
    private ImageView mRecordStatusImg;
    private ProgressBar mRecordProgressBar;

    private String data;
    /**
     * Sent with the gateway request and given to DBPresenter as its room id.
     */
    private String roomId;
    /**
     * True selects VKPresenter in initPlayChannel and false selects DBPresenter; only
     * enterForDebug changes it.
     */
    private boolean isIsVps = true;

    /**
     * Views the player last supplied. viewCallBack compares new views against these by reference
     * so that a repeated call neither removes nor re-adds the same view.
     */
    private View teacherVideoView;
    private View studentVideoView;
    private View courseWareView;

    /**
     * Leading part of the string hashed into mToken.
     */
    private String mkey;
    /**
     * Chooses which retry dialog showEntireRetryDialog shows: the debug one re-enters with the
     * same URL, and the regular one reruns loadClass.
     */
    private boolean forDebug = false;
    /**
     * True from onResume until onPause. checkAndStartPlay refuses to start while it is false, so a
     * player that prepares in the background waits for the next resume.
     */
    private boolean mActivityRunning = false;
    /**
     * Set by the player's onPrepared and cleared whenever the player is rebuilt or fails;
     * checkAndStartPlay needs it.
     */
    private boolean mHasPrepared = false;
    /**
     * Set when playback completes, so the next checkAndStartPlay seeks to 0 before starting;
     * setHasComplete mirrors it into the control bar.
     */
    private boolean mHasCompleted = false;
    /**
     * Computed in onPause and read in onResume to decide whether to resume the player.
     */
    private boolean mNeedRestart = false;

    /**
     * Records that loading was requested even while the last-time text is on screen, so the text's
     * final step can show the loading layout.
     */
    private boolean mLoading = false;
    /**
     * True while showLastTimeText animates; showLoading then defers showing the layout.
     */
    private boolean mShowingLoadText = false;
    /**
     * Set first in release; async callbacks, dialogs and the lazy presenter getters check it to
     * stop working after teardown.
     */
    private boolean mHasRelease = false;
    /**
     * Set by exit(); checkAndStartPlay checks it so nothing restarts while the activity is
     * finishing.
     */
    private boolean mHasExit = false;

    /**
     * Both presenters are created on demand and dropped by release, after which their getters
     * return null.
     */
    private PlaybackControlPresenter mControlPresenter;
    private PlaybackChatPresenter mChatPresenter;

    private VideoInfoView teacherVideoInfo, studentVideoInfo;
    private PPTInfoView pptInfo;

    private String mStudentId;
    private String mStudentName;
    private String mStudentAvatar;
    private String mRole;
    private String mClassId;
    /**
     * Passed to the DBPresenter constructor as the class start time.
     */
    private long mClassStartTimestamp;

    /**
     * The three slots the panes can occupy. The exchange methods hand these same objects between
     * the back layouts instead of making new ones.
     */
    private RelativeLayout.LayoutParams pptParams, teacherParams, childParams;

    // 手势
    private GestureView gestureView;
    /**
     * Target position of a drag seek in milliseconds; -1 means no drag has moved since the last
     * touch down, so onGestureUp does not seek.
     */
    private long move = - 1;
    /**
     * Not reassigned in this class. refreshWindowSwitch reports it, and showGuide shows the guide
     * only while it is true.
     */
    private boolean windowSwitch = true;
    /**
     * The active player. initPlayChannel replaces it, the error listener clears it, and release
     * clears it; every use checks it for null first.
     */
    private AbstractPlaybackPlayer mChildPresenter;

    /**
     * Taken just after the gateway request is sent; onPrepared subtracts it to report the first
     * load time.
     */
    private long enterTime;

    /**
     * Handed to each player's constructor. The player pushes its views through these methods, and
     * each view is added to fill its matching back layout.
     */
    private IPlaybackView viewCallBack = new IPlaybackView() {
        // The view added last, the player's view, is drawn above the info view that
        // initTeacherLayout added first.
        @Override
        public void setTeacherVideoView(View view) {
            if (view == teacherVideoView) {
                return;
            }
            // The old view is removed before the field is replaced. Passing null therefore just
            // empties the pane back to its info view.
            if (teacherVideoView != null) {
                mTeacherBackLayout.removeView(teacherVideoView);
            }
            teacherVideoView = view;
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mTeacherBackLayout.addView(view, layoutParams);
            }
        }

        @Override
        public void setStudentVideoView(View view) {
            if (view == studentVideoView) {
                return;
            }
            if (studentVideoView != null) {
                mStudentBackLayout.removeView(studentVideoView);
            }
            studentVideoView = view;
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mStudentBackLayout.addView(view, layoutParams);
            }
        }

        @Override
        public void setCourseWareView(View view) {
            if (view == courseWareView) {
                return;
            }
            if (courseWareView != null) {
                mPPTBackLayout.removeView(courseWareView);
            }
            courseWareView = view;
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                mPPTBackLayout.addView(courseWareView, layoutParams);
            }
        }

        @Override
        public void showEntirePromptDialog(String info) {
            showPromptDialog(info);

        }

        @Override
        public void showEntireRetryDialog(String info) {
            PlaybackPresenter.this.showEntireRetryDialog(info);
        }

        @Override
        public void showLoadingView() {
            showLoading();
        }

        @Override
        public void hideLoadingView() {
            hideLoading();
        }

        @Override
        public void showCourseWareRetryView() {
            if (pptInfo != null) {
                pptInfo.showRetryView();
            }
        }

        @Override
        public void hideCourseWareRetryView() {
            PlaybackPresenter.this.hideCourseWareRetryView();
        }
    };

    /**
     * The order of steps matters. initParams must run before initView, whose layout params use the
     * computed sizes. initView must run before initDisplay, which hides views that initView found.
     * The control container must exist before createControlPresenter looks it up.
     */
    public PlaybackPresenter(Activity activity, ViewGroup rootView, DisplayMetrics displayMetrics) {
        mActivity = activity;
        mRootView = rootView;
        mDisplayMetrics = displayMetrics;
        // Held at 0 here, so the layout uses the whole display height.
        mStatusBarHeight = 0;
        mHasRelease = false;
        initParams();
        initView();
        initDisplay();
        createControlPresenter();
        creatChangeWindowView();
        registerNetStateChangeReceiver();
        createGestureView();

    }

    /**
     * Shows drag-seek progress, centered in the root view and hidden until gestureMove makes it
     * visible.
     */
    private void createGestureView() {
        gestureView = new GestureView(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        gestureView.setVisibility(View.GONE);
        mRootView.addView(gestureView, lp);
    }

    //声音变化回调
    public void volumeListener() {
        // Checks the volume once now and again on every change. Nothing happens until onResume has
        // created the helper.
        if (volumeHelper != null) {
            volumeHelper.checkVolome(mActivity);
            volumeHelper.setVolumeChangeListener(new VolumeHelper.VolumeChangeListener() {
                @Override
                public void onVolumeChanged(int value) {
                    volumeHelper.checkVolome(mActivity);
                }
            });
        }
    }

    private boolean isShow;

    public PlaybackControlPresenter getControlPresenter() {
        // After release this returns null instead of rebuilding. Before release it creates the
        // presenter on first use, so callers never see an uncreated one.
        if (mHasRelease) {
            return null;
        }
        createControlPresenter();
        return mControlPresenter;
    }

    /**
     * Runs only while mControlPresenter is null; the constructor makes the first one. It wires
     * mControlCallback so bar actions come back to this class.
     */
    private void createControlPresenter() {
        if (mControlPresenter != null) {
            return;
        }

        mControlPresenter = new PlaybackControlPresenter(mActivity,
                (RelativeLayout) mRootView.findViewById(R.id.playback_control_container), mDisplayMetrics,
                mStatusBarHeight);
        mControlPresenter.displayInit();
        mControlPresenter.setCallback(mControlCallback);

        // Gives the title bar its prefix with no class name until setNameAndTitle supplies one.
        setClassName("");
    }

    public void setClassId(String onlineClassId) {
        mClassId = onlineClassId;
    }

    //学生信息
    public void setStudentInfo(String mStudentId, String mStudentName, String mStudentAvatar) {
        // Only the id is used here: record() and the analytics calls need mStudentId, and record()
        // saves nothing while it is empty.
        this.mStudentId = mStudentId;
        this.mStudentName = mStudentName;
        this.mStudentAvatar = mStudentAvatar;
    }

    //课程ClassroomID
    public void setclassRoom(String classRoomId) {
        // Sent with the gateway request and passed to DBPresenter as its room id.
        this.roomId = classRoomId;
    }

    //用户身份
    public void setRole(String role) {
        // Part of the token string and sent with the gateway request.
        this.mRole = role;
    }

    //课程开课时间
    public void setScheduleTime(long scheduleTime) {
        this.mClassStartTimestamp = scheduleTime;
    }

    //key
    public void setKey(String key) {
        // Must be set before enter(), because getewayRequest hashes it into the token.
        this.mkey = key;
    }

    /**
     * Same lazy pattern as getControlPresenter: null after release, otherwise created on first
     * use.
     */
    private PlaybackChatPresenter getChatPresenter() {
        if (mHasRelease) {
            return null;
        }
        createChatPresenter();
        return mChatPresenter;
    }

    private void createChatPresenter() {
        if (mChatPresenter != null) {
            return;
        }

        mChatPresenter = new PlaybackChatPresenter(mActivity,
                (RelativeLayout) mRootView.findViewById(R.id.playback_chat_container));
        mChatPresenter.displayInit();
    }

    /**
     * Example with a display of 1920x1080 and 40 px padding on each side: the container is 1840
     * wide, the courseware pane is 1221x915, and each video pane is 592x444. The top margin is
     * (1080 - 915) / 2 = 82 and the bottom margin is 83. The user icon is (int)(592 * 0.4316) =
     * 255 square.
     */
    private void initParams() {
        int pptViewContainerWidth = mDisplayMetrics.widthPixels - getResources().getDimensionPixelOffset(
                R.dimen.m_playback_back_padding_left) * 2;
        // Subtracts mStatusBarHeight, which the constructor set to 0, so this is the full display
        // height.
        int pptViewContainerHeight = mDisplayMetrics.heightPixels - mStatusBarHeight;

        mPPTWidth = (int) (pptViewContainerWidth * PPT_WIDTH_PERCENT);
        mPPTHeight = (int) (mPPTWidth * WIDTH_TO_HEIGHT_RATE);

        mVideoWidth = (int) (pptViewContainerWidth * VIDEO_WIDTH_PERCENT);
        mVideoHeight = (int) (mVideoWidth * WIDTH_TO_HEIGHT_RATE);

        mTopMargin = (pptViewContainerHeight - mPPTHeight) / 2;
        // Taken as the remainder, so an odd leftover pixel goes to the bottom and top + pane +
        // bottom equals the container height exactly.
        mBottomMargin = pptViewContainerHeight - mPPTHeight - mTopMargin;

        mUserIconWidth = (int) (mVideoWidth * USER_ICON_WIDTH_IN_VIDEO_PERCENT);
        mUserIconHeight = mUserIconWidth;
    }

    /**
     * The panes are added to playback_back_container in the order courseware, teacher, student, so
     * among overlapping siblings the student pane draws on top.
     */
    private void initView() {
        RelativeLayout pptViewContainer = mRootView.findViewById(R.id.playback_back_container);

        initPPTLayout(pptViewContainer);

        initTeacherLayout(pptViewContainer);

        initChildLayout(pptViewContainer);

        mLoadingLayout = mRootView.findViewById(R.id.playback_loading_layout);
        mLoadingText = mRootView.findViewById(R.id.playback_loading_text);
        mChatNoticeText = mRootView.findViewById(R.id.playback_chat_notice_text);

        mRecordProgressBar = mRootView.findViewById(R.id.playback_record_progress);
        mRecordCancelText = mRootView.findViewById(R.id.playback_record_cancel_text);
        mRecordStatusLayout = mRootView.findViewById(R.id.playback_record_status_layout);
        mRecordStatusText = mRootView.findViewById(R.id.playback_record_status_text);
        mRecordStatusImg = mRootView.findViewById(R.id.playback_record_status_img);
    }

    /**
     * The courseware pane sits at the left under mTopMargin. pptInfo fills it and sits beneath any
     * player view added later.
     */
    private void initPPTLayout(RelativeLayout parent) {
        mPPTBackLayout = new RelativeLayout(parent.getContext());
        mPPTBackLayout.setBackgroundColor(getResources().getColor(R.color.m_playback_back_layout_color));
        pptParams = new RelativeLayout.LayoutParams(mPPTWidth, mPPTHeight);
        pptParams.topMargin = mTopMargin;
        parent.addView(mPPTBackLayout, pptParams);

        pptInfo = new PPTInfoView(mActivity);
        RelativeLayout.LayoutParams pptInfoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mPPTBackLayout.addView(pptInfo, pptInfoParams);

        // With a 1221-wide pane this gives (int)(1221 * 0.2795) = 341 by 306.
        int loadIconWidth = (int) (mPPTWidth * LOAD_ICON_WIDTH_IN_PPT_PERCENT);
        int loadIconHeight = (int) (loadIconWidth * LOAD_ICON_WIDTH_TO_HEIGHT_RATE);
        pptInfo.setIconSize(loadIconWidth, loadIconHeight);
        pptInfo.setSizeDefault();
        pptInfo.setRetryClickListener(new PPTInfoView.RetryClickListener() {
            @Override
            public void onRetry() {
                // With no network, playback is paused, the network dialog is raised and the method
                // returns before hiding the retry view, so the retry view stays visible. With no
                // player it only hides the retry view.
                if (mChildPresenter != null) {
                    if (!NetworkInfoUtils.isNetworkConnected(mActivity.getApplicationContext())) {
                        checkAndPausePlay();
                        showAuthCheckedNetworkProblemDialog();
                        return;
                    }
                    mChildPresenter.onCourseWareRefreshClick();
                }
                hideCourseWareRetryView();
            }
        });
        // The retry view starts hidden until the player asks for it through viewCallBack.
        hideCourseWareRetryView();
    }

    /**
     * The teacher pane is right-aligned with the same top margin as the courseware pane, so their
     * top edges line up.
     */
    private void initTeacherLayout(RelativeLayout parent) {
        mTeacherBackLayout = new RelativeLayout(parent.getContext());
        mTeacherBackLayout.setBackgroundColor(getResources().getColor(R.color.m_playback_back_layout_color));
        teacherParams = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
        teacherParams.topMargin = mTopMargin;
        teacherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(mTeacherBackLayout, teacherParams);

        teacherVideoInfo = new VideoInfoView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mTeacherBackLayout.addView(teacherVideoInfo, layoutParams);
        teacherVideoInfo.setIconSize(mUserIconWidth, mUserIconWidth);
        teacherVideoInfo.setDefaultInfo(R.drawable.m_playback_teacher_icon, R.string.m_playback_teacher_default_name);
        teacherVideoInfo.setSizeDefault();
    }

    /**
     * The student pane is right-aligned at the bottom with mBottomMargin, so its bottom edge lines
     * up with the bottom of the courseware pane.
     */
    private void initChildLayout(RelativeLayout parent) {
        mStudentBackLayout = new RelativeLayout(parent.getContext());
        mStudentBackLayout.setBackgroundColor(getResources().getColor(R.color.m_playback_back_layout_color));
        childParams = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
        childParams.bottomMargin = mBottomMargin;
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(mStudentBackLayout, childParams);

        studentVideoInfo = new VideoInfoView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mStudentBackLayout.addView(studentVideoInfo, layoutParams);
        studentVideoInfo.setIconSize(mUserIconWidth, mUserIconWidth);
        studentVideoInfo.setDefaultInfo(R.drawable.m_playback_kid_icon, R.string.m_playback_child_default_name);
        studentVideoInfo.setSizeDefault();
    }

    /**
     * Sized to the full display. Every choice made on the overlay comes back through onChange.
     */
    private void creatChangeWindowView() {
        changeWindowLayuot = mRootView.findViewById(R.id.change_window_layout);
        changeWindowLayuot.init(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        changeWindowLayuot.setOnMainWindowChange(new ChangeWindowLayout.OnMainWindowChange() {
            // The layout is swapped for every call. The sensor flag adds the user-facing steps:
            // close the overlay, hide the bar, show a toast, and report the pane chosen with the
            // current position formatted by the control presenter.
            @Override
            public void onChange(int type, boolean sensor) {

                L.d(TAG, "onChange: " + type);
                switch (type) {
                    case ChangeWindowLayout.PPT_MAIN:
                        exchangePPTMain();
                        break;
                    case ChangeWindowLayout.TEASHER_MAIN:
                        exchangeTeacherMain();
                        break;
                    case ChangeWindowLayout.STUDENT_MAIN:
                        exchangeStudentMain();
                        break;
                }
                if (sensor) {
                    changeWindowLayuot.dismiss();
                    hideControlLayout();
                    ToastUtils.showCenterToast(mActivity, mActivity.getResources().getString(
                            R.string.m_playback_exchange_main_window));
                    switch (type) {
                        case ChangeWindowLayout.PPT_MAIN: {
                            if (mChildPresenter != null) {
                                SensorsDataUtils.setWindowSwitchClickSensorData("switch_window_ppt",
                                        getControlPresenter().stringForTime(
                                                mChildPresenter.getCurrentPosition()));
                            }
                            break;
                        }
                        case ChangeWindowLayout.TEASHER_MAIN: {
                            if (mChildPresenter != null) {
                                SensorsDataUtils.setWindowSwitchClickSensorData("switch_window_teacher",
                                        getControlPresenter().stringForTime(
                                                mChildPresenter.getCurrentPosition()));
                            }
                            break;
                        }
                        case ChangeWindowLayout.STUDENT_MAIN: {
                            if (mChildPresenter != null) {
                                SensorsDataUtils.setWindowSwitchClickSensorData("switch_window_student",
                                        getControlPresenter().stringForTime(
                                                mChildPresenter.getCurrentPosition()));
                            }
                            break;
                        }
                    }

                }
            }
        });
    }

    /**
     * The chosen pane takes pptParams, the large left slot, and the courseware takes the slot it
     * freed. Here the courseware moves to the student's bottom-right slot while the teacher stays
     * put.
     */
    private void exchangeStudentMain() {
        pptInfo.setSizeSmall();
        teacherVideoInfo.setSizeDefault();
        studentVideoInfo.setSizeLarge();
        mPPTBackLayout.setLayoutParams(childParams);
        mTeacherBackLayout.setLayoutParams(teacherParams);
        mStudentBackLayout.setLayoutParams(pptParams);
    }

    /**
     * Mirror of exchangeStudentMain: the courseware moves to the teacher's top-right slot and the
     * teacher takes the large slot.
     */
    private void exchangeTeacherMain() {
        pptInfo.setSizeSmall();
        teacherVideoInfo.setSizeLarge();
        studentVideoInfo.setSizeDefault();
        mPPTBackLayout.setLayoutParams(teacherParams);
        mTeacherBackLayout.setLayoutParams(pptParams);
        mStudentBackLayout.setLayoutParams(childParams);
    }

    /**
     * Puts every pane back in the slot it got at init, at default size.
     */
    private void exchangePPTMain() {
        pptInfo.setSizeDefault();
        teacherVideoInfo.setSizeDefault();
        studentVideoInfo.setSizeDefault();
        mPPTBackLayout.setLayoutParams(pptParams);
        mTeacherBackLayout.setLayoutParams(teacherParams);
        mStudentBackLayout.setLayoutParams(childParams);
    }

    /**
     * Starts with the chat notice and both loading views hidden; showLoading and showLastTimeText
     * reveal them later.
     */
    private void initDisplay() {
        mChatNoticeText.setVisibility(View.GONE);

        mLoadingLayout.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
    }

    /**
     * Each call registers the same receiver again, and only the constructor calls it. release
     * unregisters it once.
     */
    private void registerNetStateChangeReceiver() {
        if (mNetStateChangeReceiver == null) {
            mNetStateChangeReceiver = new NetStateChangeReceiver();
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver may fire at once.
        // mHasPrepared is still false then, so the receiver returns without acting.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mNetStateChangeReceiver, intentFilter);
    }

    private void unregisterNetStateChangeReceiver() {
        if (mNetStateChangeReceiver == null) {
            return;
        }

        mActivity.unregisterReceiver(mNetStateChangeReceiver);
    }

    /**
     * Reads resources from the activity given to the constructor.
     */
    private Resources getResources() {
        return mActivity.getResources();
    }

    //生命周期销毁
    public void release() {
        // The flag is set before anything is torn down, so player or network callbacks arriving
        // during or after release return early.
        mHasRelease = true;
        unregisterNetStateChangeReceiver();

        if (mChildPresenter != null) {
            mChildPresenter.release();
            mChildPresenter = null;
        }

        if (mControlPresenter != null) {
            // The callback is detached so the control bar can no longer call into this presenter.
            mControlPresenter.setCallback(null);
            mControlPresenter = null;
        }

        if (mChatPresenter != null) {
            mChatPresenter = null;
        }
        PlaybackStateHelper.getInstance().setNotTip(false);
    }

    //  生命周期Resume
    public void onResume() {
        // The player is resumed only when onPause found it playing or not yet prepared.
        // checkAndStartPlay still needs mHasPrepared, so an unprepared player is only passed
        // onResume.
        mActivityRunning = true;
        if (mChildPresenter != null && mNeedRestart) {
            checkAndStartPlay();
            mChildPresenter.onResume();
        }
        // The first resume creates the helper. Later resumes attach the listener here, and
        // initPlayChannel attaches it on the first run.
        if (volumeHelper == null) {
            volumeHelper = new VolumeHelper(mActivity);
        } else {
            volumeListener();
        }
        volumeHelper.registerReceiver();
    }

    //  生命周期Pause
    public void onPause() {
        // Cleared first, so an onPrepared arriving after pause leaves playback stopped.
        mActivityRunning = false;

        if (mChildPresenter != null) {
            mChildPresenter.onPause();

            // Example: the user paused a prepared player, so this gives false and onResume will
            // not restart it. If the player is still preparing, this gives true.
            mNeedRestart = ! mHasPrepared || mChildPresenter.isPlaying();

            checkAndPausePlay();
        }

        // Saves the current position so the next visit can offer to resume.
        record();
    }

    //  生命周期Stop
    public void onStop() {
        if (mChildPresenter != null) {
            mChildPresenter.onStop();
        }
        if (volumeHelper != null) {
            volumeHelper.unregisterReceiver();
        }
    }

    //按下返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open overlay takes any key and is only closed. Back goes to showBackDialog, which
        // exits. Other keys are left unhandled.
        if (changeWindowLayuot.isShowing()) {
            changeWindowLayuot.dismiss();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        }
        return false;
    }

    /**
     * Returns the saved position, or Integer.MIN_VALUE when there is no player, no position or
     * duration, or no class or student id. Example for a 30-minute class (1,800,000 ms): at 45,000
     * ms the row is deleted, because less than a minute has played. At 600,000 ms it is saved. At
     * 1,750,000 ms it is deleted, because less than a minute remains.
     */
    private int record() {
        if (mChildPresenter == null) {
            return Integer.MIN_VALUE;
        }
        int current = mChildPresenter.getCurrentPosition();
        int duration = mChildPresenter.getDuration();
        if (current > 0 && duration > 0) {
            if (TextUtils.isEmpty(mClassId)) {
                return Integer.MIN_VALUE;
            }

            if (TextUtils.isEmpty(mStudentId)) {
                return Integer.MIN_VALUE;
            }

            if ((duration - current) >= TIME_OF_1_MINUTES && (current >= TIME_OF_1_MINUTES)) {
                // A negative total start time skips the save and leaves any existing row as it is.
                if (mChildPresenter.getTotalStartTime() >= 0) {
                    RecordDBControl.Record record = new RecordDBControl.Record();
                    record.onlineClassId = mClassId;
                    record.studentId = mStudentId;
                    record.startTime = mChildPresenter.getTotalStartTime();
                    record.current = current;
                    record.time = System.currentTimeMillis();

                    RecordDBControl.getInstance(mActivity).insertOrUpdate(record);
                }
            } else {
                RecordDBControl.getInstance(mActivity).deleteWithOnlineClassId(mClassId);
            }

            // Once 1000 rows exist for this student, deleteCountAfter is called with 500. This
            // runs after every successful save or delete.
            if (RecordDBControl.getInstance(mActivity).count(mStudentId) >= 1000L) {
                RecordDBControl.getInstance(mActivity).deleteCountAfter(mStudentId, 500);
            }

            return current;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Used on completion, so a finished class has no saved position to resume from.
     */
    private void deleteRecord() {
        if (TextUtils.isEmpty(mClassId)) {
            return;
        }
        RecordDBControl.getInstance(mActivity).deleteWithOnlineClassId(mClassId);
    }

    public void setTeacherName(String teacherName) {
        teacherVideoInfo.setName(teacherName);
    }

    public void setTeacherAvatar(String teacherAvatar) {
        teacherVideoInfo.setAvatar(teacherAvatar);
    }

    public void setStudentName(String childName) {
        studentVideoInfo.setName(childName);
    }

    public void setStudentAvatar(String childAvatar) {
        studentVideoInfo.setAvatar(childAvatar);
    }

    /**
     * Ignored while there is no control presenter. The title is a fixed prefix followed by the
     * name.
     */
    private void setClassName(String className) {
        if (mControlPresenter != null) {
            mControlPresenter.setTitle("课程回放: " + className);
        }
    }

    /**
     * Bar actions come back here; onShow, onShareClick and onShareWindowClick take no action.
     */
    private PlaybackControlPresenter.Callback mControlCallback = new PlaybackControlPresenter.Callback() {

        @Override
        public void onChatChange(View v, boolean show) {
            if (show) {
                mChatNoticeText.setVisibility(View.GONE);
            }
            PlaybackChatPresenter chatPresenter = getChatPresenter();
            if (chatPresenter != null) {
                if (show) {
                    chatPresenter.displayShow();
                } else {
                    chatPresenter.displayHide();
                }
            }
        }

        @Override
        public void onBackClick(View v) {
            showBackDialog();
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {
            mChatNoticeText.setVisibility(View.GONE);
        }

        @Override
        public void onManualSeek() {
            manualSeek();
        }

        @Override
        public void onShareClick() {

        }

        // Starting goes through checkAndStartPlay, so a tap before the player is prepared, or
        // while the activity is not running, does nothing.
        @Override
        public void onPlayOrPauseClick() {
            if (mChildPresenter == null) {
                return;
            }
            if (mChildPresenter.isPlaying()) {
                SensorsDataUtils.setClickSensorData("pause");
                checkAndPausePlay();
            } else {
                SensorsDataUtils.setClickSensorData("play");
                checkAndStartPlay();
            }
        }

        @Override
        public void onShareWindowClick() {

        }

        @Override
        public void changeWindowClick() {
            SensorsDataUtils.setClickSensorData("switch_window_click");
            changeWindowLayuot.show();
        }

    };

    /**
     * Runs only when the player is prepared, the screen is not exiting and the activity is
     * running. After completion it rewinds to 0 first, so play after the end starts over.
     */
    private void checkAndStartPlay() {
        if (! mHasPrepared) {
            return;
        }

        if (mHasExit) {
            return;
        }

        if (! mActivityRunning) {
            return;
        }

        if (mChildPresenter != null) {
            if (! mChildPresenter.isPlaying()) {
                if (mHasCompleted) {
                    mChildPresenter.seekTo(0);
                }
                // Cleared before start so the bar's completion state matches the new playback.
                setHasComplete(false);
                mChildPresenter.start();
            }
        }
    }

    /**
     * Keeps the flag and the control bar's copy in step; every change to mHasCompleted goes
     * through here.
     */
    private void setHasComplete(boolean hasCompleted) {
        mHasCompleted = hasCompleted;
        getControlPresenter().setHasComplete(mHasCompleted);
    }

    /**
     * Pauses only a player that is currently playing.
     */
    private void checkAndPausePlay() {
        if (mChildPresenter != null) {
            if (mChildPresenter.isPlaying()) {
                mChildPresenter.pause();
            }
        }
    }

    /**
     * Called when the player reports that its auth check passed. The record may be null when
     * nothing was saved, and it is passed on as is.
     */
    private void readRecordAndPlay() {
        if (mChildPresenter == null) {
            return;
        }
        RecordDBControl.Record records = RecordDBControl.getInstance(mActivity).getWithOnlineClassId(mClassId);
        mChildPresenter.initAndStartPlay(records);
        if (mControlPresenter != null) {
            mControlPresenter.show();
        }
    }

    /**
     * Example: 754,000 ms is 754 s, or 12 min 34 s, so it shows "12:34". Minutes are not wrapped
     * into hours, so 3,720,000 ms shows "62:00". The text then gains "." and ".." one second
     * apart, and after about three seconds it hides.
     */
    private void showLastTimeText(long milliSecondOfRecord) {
        if (milliSecondOfRecord <= 0) {
            return;
        }

        long second = milliSecondOfRecord / 1000;

        long sec = second % 60;
        long min = second / 60;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        final String timeText = formatter.format("%02d:%02d", min, sec).toString();

        // Set before the text appears, so a showLoading call during the animation only records
        // mLoading.
        mShowingLoadText = true;
        mLoadingText.setText(String.format(getResources().getString(R.string.m_playback_video_last_time_notice),
                timeText));
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingText.setText(String.format(getResources().getString(
                        R.string.m_playback_video_last_time_notice) + ".", timeText));
                mLoadingText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingText.setText(String.format(getResources().getString(
                                R.string.m_playback_video_last_time_notice) + "..", timeText));
                        mLoadingText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mShowingLoadText = false;
                                mLoadingText.setVisibility(View.GONE);
                                // Shows the loading layout only if it was requested while the text
                                // was up and has not since been hidden.
                                if (mLoading) {
                                    showLoading();
                                }
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);
    }

    /**
     * Disables seeking while loading. The layout is deferred while the last-time text is showing.
     */
    private void showLoading() {
        if (mControlPresenter != null) {
            mControlPresenter.setVideoSeekEnable(false);
        }

        mLoading = true;
        if (mShowingLoadText) {
            return;
        }

        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables seeking and hides the layout. It does not touch the last-time text.
     */
    private void hideLoading() {
        if (mControlPresenter != null) {
            mControlPresenter.setVideoSeekEnable(true);
        }

        mLoading = false;

        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Skips the gateway and the guide, building a player straight from the given URL. The fields
     * are stored before the release check, and the debug retry dialog re-enters with them.
     */
    public void enterForDebug(final boolean isVps, final String palybackUrl) {
        this.isIsVps = isVps;
        this.palybackUrl = palybackUrl;
        if (mHasRelease) {
            return;
        }
        forDebug = true;

        showLoading();
        refreshWindowSwitch();

        initPlayChannel();
    }

    /**
     * Clears forDebug so later failures use the regular retry dialog, which reruns loadClass.
     */
    public void enter() {
        forDebug = false;

        if (mHasRelease) {
            return;
        }

        loadClass();
    }

    /**
     * With no network it shows the retry dialog. On mobile data, when PlaybackStateHelper's
     * isNotPlay is false, it shows the mobile-data dialog and stops until the user answers.
     * Otherwise it shows any saved position, starts loading and sends the gateway request.
     */
    private void loadClass() {
        if (mHasRelease) {
            return;
        }

        if (! NetworkInfoUtils.isNetworkConnected(mActivity)) {
            showRegularEntireRetryDialog(getResources().getString(R.string.m_playback_net_problem_and_retry));
            return;
        }

        if (NetworkInfoUtils.isMobileConnected(mActivity)) {
            if (PlaybackStateHelper.getInstance().isNotPlay()) {
            } else {
                showAutoMobileNetworkDialog();
                return;
            }
        }

        // Only shows the saved position. The position itself is applied later, in
        // readRecordAndPlay.
        RecordDBControl.Record record = RecordDBControl.getInstance(mActivity).getWithOnlineClassId(mClassId);
        if (record != null) {
            showLastTimeText(record.current);
        }

        showLoading();
        getewayRequest();
        // Taken after the request is sent, so the reported first load time covers gateway, player
        // setup and preparing.
        enterTime = System.currentTimeMillis();
    }

    /**
     * Allows gestures only while the control bar's record status is NORMAL or SHARE_CLICKED.
     */
    public boolean EnabledGesture() {
        return getControlPresenter().getRecordControlStatus() == RecordControlStatus.NORMAL
                || getControlPresenter().getRecordControlStatus() == RecordControlStatus.SHARE_CLICKED;
    }

    /**
     * The guide appears once: the preference is written as soon as the guide is shown. Every way
     * out removes the guide and calls initPlayChannel. "Change window" also selects the teacher
     * pane first.
     */
    private void showGuide() {
        if (! SPHelper.getBoolean(SPHelper.SP_GUIDE) && windowSwitch) {
            showControlLayoutA();
            final GuideView guideView = new GuideView(mActivity);
            mRootView.addView(guideView);
            guideView.showGuideFirst();
            guideView.setGuidefunctionClick(new GuideView.GuidefunctionClick() {
                @Override
                public void onChangeShow() {
                    guideView.hideFirstView();
                    guideView.showGuideSecond();
                }

                @Override
                public void onNext() {
                    mRootView.removeView(guideView);
                    initPlayChannel();
                }

                @Override
                public void onChangeWindow() {
                    mRootView.removeView(guideView);
                    changeWindowLayuot.clickTeacher();
                    initPlayChannel();
                }
            });
            SPHelper.putBoolean(SPHelper.SP_GUIDE, true);
        } else {
            initPlayChannel();
        }
    }

    /**
     * Example: mkey "k", time 1000 and role "r" hash the string "k1000r". The same time value is
     * sent with the request, so both sides hash the same string.
     */
    private void getewayRequest() {
        SensorsDataUtils.setInterfaceSensorData("gateway", -1, "begin", UrlManager.getInstance().getGatewayUrl());
        SensorsDataUtils.setConnectRateSensorData("connect_start");
        long pushTime = System.currentTimeMillis();
        String toBeMD5 = mkey + pushTime + mRole;
        mToken = MD5Utils.string2MD5(toBeMD5);
        PlaybackRequest.getPlaybackData(mActivity.getApplicationContext(), roomId, String.valueOf(pushTime), mRole,
                mToken, new IReqCallback<GatewayData>() {
                    // Hides loading, then reports the code and stores the URL before the release
                    // check. Codes other than 200 go to showDialog. An empty address shows the
                    // retry dialog. Otherwise it moves on to the guide and the player.
                    @Override
                    public void onResponse(GatewayData data) {
                        hideLoading();
                        SensorsDataUtils.setInterfaceSensorData("gateway", Integer.parseInt(data.getCode()), "succ",
                                UrlManager.getInstance().getGatewayUrl());
                        palybackUrl = data.getData();
                        if (mHasRelease) {
                            return;
                        }
                        if (data != null && Integer.parseInt(data.getCode()) != 200) {
                            showDialog(Integer.parseInt(data.getCode()), data.getMsg());
                            return;
                        }
                        if (data != null && ! TextUtils.isEmpty(data.getData())) {
                            refreshWindowSwitch();
                            showGuide();
                        } else {
                            showRegularEntireRetryDialog(getResources().getString(
                                    R.string.m_playback_info_get_failed_and_retry));
                        }
                    }

                    // Reports the failure, hides loading and offers retry or exit, unless the
                    // presenter has already been released.
                    @Override
                    public void onError(int code, String e) {//主接口失败
                        if (mHasRelease) {
                            return;
                        }
                        SensorsDataUtils.setInterfaceSensorData("gateway", code, e,
                                UrlManager.getInstance().getGatewayUrl());
                        SensorsDataUtils.setSensor(code, e, mStudentId, mStudentName, mClassId, mActivity);
                        SensorsDataUtils.setConnectRateSensorData("connect_gateway_failed");
                        hideLoading();
                        showRegularEntireRetryDialog(getResources().getString(R.string.m_playback_info_get_failed_and_retry));
                    }
                });
    }

    /**
     * Reports windowSwitch and passes it to the control bar.
     */
    private void refreshWindowSwitch() {
        SensorsDataUtils.setWindowSwitchSensorData(windowSwitch);
        getControlPresenter().setSwitchState(windowSwitch);
    }

    /**
     * Codes 503, 510 and 540 get the exit-only prompt with the server message. Any other non-200
     * code gets the retry dialog with that message.
     */
    private void showDialog(int code, String msg) {
        if (code == 503 || code == 510 || code == 540) {
            showPromptDialog(msg);
            SensorsDataUtils.setConnectRateSensorData("connect_gateway_succ");
        } else {
            showRegularEntireRetryDialog(msg);
        }
    }

    /**
     * A null or empty class name leaves the title as the bare prefix.
     */
    public void setNameAndTitle(String mTeacherName, String mTeacherAvatar, String mStudentName, String mStudentAvatar,
            String className) {
        setTeacherName(mTeacherName);
        setTeacherAvatar(mTeacherAvatar);
        setStudentName(mStudentName);
        setStudentAvatar(mStudentAvatar);
        if (null != className && ! TextUtils.isEmpty(className)) {
            setClassName(className);
        } else {
            setClassName("");
        }
    }

    private void hideCourseWareRetryView() {
        if (pptInfo != null) {
            pptInfo.dismissRetryView();
        }
    }

    /**
     * Dialog levels, where a lower number wins. checkHasDialog lets a dialog open only when no
     * dialog at its own level or a lower one is showing.
     */
    private static final int HAS_ENTIRE_DIALOG = 1;
    private static final int HAS_INIT_DIALOG = 2;
    private static final int HAS_START_DIALOG = 3;
    private static final int HAS_OTHER_DIALOG = 4;
    private static final int HAS_AUTO_MOBILE_DIALOG = 5;

    /**
     * Each flag is set when its dialog opens and cleared on any button or dismissal.
     */
    private boolean hasEntireDialog = false;
    private boolean hasInitDialog = false;
    private boolean hasStartDialog = false;
    private boolean hasOtherDialog =  false;
    private boolean hasAutoMobileDialog =  false;

    /**
     * Used by viewCallBack and the player error listener so failures retry in the way that matches
     * how the session was entered.
     */
    private void showEntireRetryDialog(String message) {
        if (forDebug) {
            showDebugEntireRetryDialog(message);
        } else {
            showRegularEntireRetryDialog(message);
        }
    }

    /**
     * Any existing player is released first, and its prepared and completed state reset. The
     * listeners are attached before run(initMap), so any callback the player raises during run
     * already finds them.
     */
    private void initPlayChannel() {
        if (mHasRelease) {
            return;
        }
        volumeListener();
        if (mChildPresenter != null) {
            mHasPrepared = false;
            setHasComplete(false);
            mChildPresenter.release();
            mChildPresenter = null;
        }
        Map<String, String> initMap = new HashMap<>();
        // VKPresenter needs only the URL. DBPresenter also gets the room id, the two icon views
        // and the class start time.
        if (isIsVps) {
            shareType = ShareDataUtils.ShareDataType.vk_playback;
            mChildPresenter = new VKPresenter(mActivity, viewCallBack);
            initMap.put(VKPresenter.VPS_URL, palybackUrl);
        } else {
            shareType = ShareDataUtils.ShareDataType.db_playback;
            mChildPresenter = new DBPresenter(mActivity, teacherVideoInfo.getIconView(),
                    studentVideoInfo.getIconView(), mClassStartTimestamp, viewCallBack);
            initMap.put(DBPresenter.URL, palybackUrl);
            initMap.put(DBPresenter.DB_ROOM_ID, roomId);
            // The playback URL goes first in the host list, followed by the locally stored hosts.
            List<String> hostList = new ArrayList<>();
            hostList.add(palybackUrl);
            for (String host : PlaybackUtils.getLocalAuthHostList()) {
                hostList.add(host);
            }
            PlaybackUtils.updateAuthHostCache(hostList);
        }
        mChildPresenter.setOnPreparedListener(new AbstractPlaybackPlayer.OnPreparedListener() {
            // Playback starts and the first load time is reported only if the activity is running.
            // Otherwise onResume starts it, because onPause set mNeedRestart while the player was
            // unprepared.
            @Override
            public void onPrepared() {
                mHasPrepared = true;
                if (mActivityRunning) {
                    checkAndStartPlay();
                    long firstLoadTime = System.currentTimeMillis() - enterTime;
                    SensorsDataUtils.setLoadingTimeSensorData("first_load", firstLoadTime);
                }
            }
        });
        mChildPresenter.setOnChatBoxUpdateListener(mChatBoxUpdateListener);
        mChildPresenter.setOnErrorListener(mPlayerErrorListener);
        mChildPresenter.setOnCompletionListener(mPlayCompletionListener);
        mChildPresenter.setOnPlayStatusListener(mPlayStatusListener);
        PlaybackControlPresenter presenter = getControlPresenter();
        if (presenter != null) {
            presenter.setMediaPlayer(mChildPresenter);
        }
        mChildPresenter.setOnAuthCheckListener(new AbstractPlaybackPlayer.OnAuthCheckListener() {
            // Starting from the saved record waits for this callback; after release it is ignored.
            @Override
            public void onAuthChecked() {
                if (mHasRelease) {
                    return;
                }

                readRecordAndPlay();
            }
        });
        mChildPresenter.run(initMap);
        SensorsDataUtils.setInitSensor(roomId, mActivity);
    }

    /**
     * mHasExit is set before the player's exit runs, so no callback can restart playback while the
     * activity finishes.
     */
    private void exit() {
        SensorsDataUtils.setClickSensorData("exit");
        mHasExit = true;
        if (mChildPresenter != null) {
            mChildPresenter.exit();
        }
        mActivity.finish();
    }

    public boolean isExit() {
        return mHasExit;
    }

    /**
     * Same flow as the regular retry dialog, but Retry re-enters debug mode with the stored kind
     * and URL.
     */
    private void showDebugEntireRetryDialog(String message) {
        if (mHasRelease) {
            return;
        }

        if (checkHasDialog(HAS_ENTIRE_DIALOG)) {
            return;
        }
        hasEntireDialog = true;
        // Lets the dismiss listener tell a button press from any other dismissal. Only the latter
        // exits from there, so Retry does not also exit.
        final DialogInfo info = new DialogInfo();

        DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasEntireDialog = false;
                info.hasClickButton = true;
                // The re-entry is posted to the view's queue so it runs after the click handler
                // has returned.
                mLoadingText.post(new Runnable() {
                    @Override
                    public void run() {
                        enterForDebug(isIsVps, palybackUrl);
                    }
                });
            }
        };

        DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasEntireDialog = false;
                info.hasClickButton = true;
                exit();
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasEntireDialog = false;
                if (! info.hasClickButton) {
                    exit();
                }
            }
        };

        DialogUtils.createAndShowChooseDialog(mActivity, message, getResources().getString(R.string.m_playback_retry),
                retryClickListener, getResources().getString(R.string.m_playback_exit), exitClickListener,
                dismissListener);
    }

    /**
     * Example: asking for HAS_START_DIALOG while only hasInitDialog is set returns true, so the
     * start-level dialog is held back. HAS_ENTIRE_DIALOG checks only its own flag. Any unknown
     * type returns false.
     */
    private boolean checkHasDialog(int type) {
        if (type == HAS_ENTIRE_DIALOG) {
            return hasEntireDialog;
        }

        if (type == HAS_INIT_DIALOG) {
            return hasEntireDialog || hasInitDialog;
        }

        if (type == HAS_START_DIALOG) {
            return hasEntireDialog || hasInitDialog || hasStartDialog;
        }

        if (type == HAS_OTHER_DIALOG) {
            return hasEntireDialog || hasInitDialog || hasStartDialog || hasOtherDialog;
        }

        if (type == HAS_AUTO_MOBILE_DIALOG) {
            return hasEntireDialog || hasInitDialog || hasStartDialog || hasOtherDialog || hasAutoMobileDialog;
        }

        return false;
    }

    /**
     * Retry reruns loadClass, which checks the network again. Exit, or a dismissal without a
     * button, finishes the activity.
     */
    private void showRegularEntireRetryDialog(String message) {
        if (mHasRelease) {
            return;
        }

        if (checkHasDialog(HAS_ENTIRE_DIALOG)) {
            return;
        }
        hasEntireDialog = true;
        final DialogInfo info = new DialogInfo();

        DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataUtils.setClickSensorData("retry_play");
                hasEntireDialog = false;
                info.hasClickButton = true;
                mLoadingText.post(new Runnable() {
                    @Override
                    public void run() {
                        loadClass();
                    }
                });

            }
        };

        DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasEntireDialog = false;
                info.hasClickButton = true;
                exit();
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasEntireDialog = false;
                if (! info.hasClickButton) {
                    exit();
                }
            }
        };

        DialogUtils.createAndShowChooseDialog(mActivity, message, getResources().getString(R.string.m_playback_retry),
                retryClickListener, getResources().getString(R.string.m_playback_exit), exitClickListener,
                dismissListener);
    }

    /**
     * Retry checks the network again. If it is still down, the dialog shows itself again.
     * Otherwise the player refreshes the courseware and playback restarts. Cancel exits.
     */
    private void showAuthCheckedNetworkProblemDialog() {
        if (mHasRelease) {
            return;
        }

        if (checkHasDialog(HAS_INIT_DIALOG)) {
            return;
        }
        hasInitDialog = true;
        final DialogInfo info = new DialogInfo();
        DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataUtils.setClickSensorData("retry_play");
                hasInitDialog = false;
                info.hasClickButton = true;
                mLoadingText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (! NetworkInfoUtils.isNetworkConnected(mActivity)) {
                            showAuthCheckedNetworkProblemDialog();
                            return;
                        }

                        if (mChildPresenter != null) {
                            mChildPresenter.onCourseWareRefreshClick();
                        }

                        checkAndStartPlay();
                    }
                });
            }
        };

        DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasInitDialog = false;
                info.hasClickButton = true;
                exit();
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasInitDialog = false;
                if (! info.hasClickButton) {
                    exit();
                }
            }
        };

        DialogUtils.createAndShowChooseDialog(mActivity,
                getResources().getString(R.string.m_playback_net_problem_and_retry),
                getResources().getString(R.string.m_playback_retry), retryClickListener,
                getResources().getString(R.string.m_playback_cancel), exitClickListener, dismissListener);
    }

    /**
     * Playback pauses before the prompt. Continue calls setNotTip(true), then posts a start (if
     * the player is prepared) or a fresh loadClass, and finally calls setNotTip(false). Cancel, or
     * a dismissal without a button, exits.
     */
    private void showAutoMobileNetworkDialog() {
        if (mHasRelease) {
            return;
        }

        if (checkHasDialog(HAS_AUTO_MOBILE_DIALOG)) {
            return;
        }

        checkAndPausePlay();

        hasAutoMobileDialog = true;
        final DialogInfo info = new DialogInfo();

        DialogInterface.OnClickListener sureClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasAutoMobileDialog = false;
                info.hasClickButton = true;
                PlaybackStateHelper.getInstance().setNotTip(true);
                mLoadingText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHasPrepared) {
                            checkAndStartPlay();
                        } else {
                            loadClass();
                        }
                        PlaybackStateHelper.getInstance().setNotTip(false);
                    }
                });
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasAutoMobileDialog = false;
                info.hasClickButton = true;
                exit();
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasAutoMobileDialog = false;
                if (! info.hasClickButton) {
                    exit();
                }
            }
        };

        DialogUtils.createAndShowChooseDialog(mActivity,
                getResources().getString(R.string.m_playback_using_mobile_net),
                getResources().getString(R.string.m_playback_continue), sureClickListener,
                getResources().getString(R.string.m_playback_cancel), cancelClickListener, dismissListener);
    }

    /**
     * Not tracked by any dialog flag. Its button exits, but its dismiss listener does nothing, so
     * dismissing without the button leaves the screen open.
     */
    private void showPromptDialog(String message) {
        if (mHasRelease) {
            return;

        }

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        };

        DialogUtils.createAndShowPromptDialog(mActivity, null, message,
                getResources().getString(R.string.m_playback_has_known), positiveListener, dismissListener);
    }

    /**
     * Example: duration 600,000 ms, position 100,000 ms, per 0.1 gives inc 60,000 and move
     * 160,000. With per -0.5, move would be -200,000, which is clamped to 0. A duration of -1
     * returns before move is set.
     */
    public void gestureMove(float per) {
        if (mChildPresenter == null) {
            return;
        }
        long total = mChildPresenter.getDuration();
        long current = mChildPresenter.getCurrentPosition();

        long inc = (long) (total * per);

        if (total == - 1) {
            return;
        }

        move = current + inc;

        if (move < 0) {
            move = 0;
        } else if (move > total) {
            move = total;
        }

        String ts = mControlPresenter.stringForTime((int) total);
        String cs = mControlPresenter.stringForTime((int) move);

        L.i("move:" + cs + "/" + ts);
        gestureView.setVisibility(View.VISIBLE);
        gestureView.refresh(cs, ts);
        // Moves the seek bar to the preview and cancels the bar's auto-hide while the finger is
        // down.
        getControlPresenter().refreshVideoSeekState(move, cs);
        getControlPresenter().removeHideRunable();
    }

    /**
     * The bar's auto-hide is restarted on every release. A seek happens only if gestureMove set
     * move since the last touch down.
     */
    public void onGestureUp() {
        getControlPresenter().postHideRunable();
        if (move != - 1) {
            gestureView.setVisibility(View.GONE);
            mChildPresenter.seekTo((int) move);
            // manualSeek restarts playback if it had completed.
            manualSeek();
        }
    }

    public void onGestureDown() {
        // Resets move so a tap without a drag does not seek.
        move = - 1;
    }


    /**
     * Toggles the control bar's visibility.
     */
    public void performBgClick() {
        PlaybackControlPresenter presenter = getControlPresenter();
        if (presenter != null) {
            if (presenter.isDisplayShow()) {
                presenter.displayHide();
            } else {
                presenter.displayShow();
            }
        }
    }

    public void hideControlLayout() {
        PlaybackControlPresenter presenter = getControlPresenter();
        if (presenter != null) {
            if (presenter.isDisplayShow()) {
                presenter.displayHide();
            }
        }
    }

    public void showControlLayout() {
        PlaybackControlPresenter presenter = getControlPresenter();
        if (presenter != null) {
            if (! presenter.isDisplayShow()) {
                presenter.show();
            }
        }
    }

    /**
     * Like showControlLayout but passes 0 to show. showGuide uses it to bring the bar up under the
     * guide.
     */
    public void showControlLayoutA() {
        PlaybackControlPresenter presenter = getControlPresenter();
        if (presenter != null) {
            if (! presenter.isDisplayShow()) {
                presenter.show(0);
            }
        }
    }

    /**
     * Registered on every player; none of its callbacks act here.
     */
    private AbstractPlaybackPlayer.OnPlayStatusListener mPlayStatusListener
            = new AbstractPlaybackPlayer.OnPlayStatusListener() {

        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSeekStart(int position) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onPlayProgress(long startTime, long endTime, long currentTime) {
        }
    };

    /**
     * Always marks the seek on the player and reports it. Only after completion, while not
     * playing, does it clear the completion state and start again. Clearing first makes
     * checkAndStartPlay skip its rewind to 0, so playback goes on from the seek target.
     */
    private void manualSeek() {
        if (mChildPresenter == null) {
            return;
        }
        mChildPresenter.setIsSeek(true);
        SensorsDataUtils.setClickSensorData("seek");
        if (! mHasCompleted) {
            return;
        }

        if (mChildPresenter.isPlaying()) {
            return;
        }

        setHasComplete(false);
        if (mControlPresenter != null) {
            mControlPresenter.setPausePlayEnable(true);
        }

        checkAndStartPlay();
    }

    /**
     * Read only by the error listener, where any value other than NORMAL suppresses the retry
     * dialog.
     */
    private RecordStatus mRecordStatus = RecordStatus.NORMAL;

    /**
     * A mutable holder, so the anonymous click and dismiss listeners of one dialog can share
     * whether a button was pressed.
     */
    static class DialogInfo {
        boolean hasClickButton = false;
    }

    /**
     * Forwards chat updates to the chat presenter, creating it on first use and dropping updates
     * after release.
     */
    private AbstractPlaybackPlayer.OnChatBoxUpdateListener mChatBoxUpdateListener
            = new AbstractPlaybackPlayer.OnChatBoxUpdateListener() {
        @Override
        public void onChatBoxUpdateListener(List<ChatItem> list) {
            PlaybackChatPresenter chatPresenter = getChatPresenter();
            if (chatPresenter != null) {
                chatPresenter.updateChat(list);
            }
        }
    };

    /**
     * Exits at once, with no confirmation.
     */
    private void showBackDialog() {
        exit();
    }

    /**
     * Returns true on every path. The failed player is released and cleared, and the error codes
     * are tracked as JSON. The retry dialog is shown only while mRecordStatus is NORMAL.
     */
    private AbstractPlaybackPlayer.OnErrorListener mPlayerErrorListener = new AbstractPlaybackPlayer.OnErrorListener() {
        @Override
        public boolean onError(int frameworkErr, int implErr) {
            if (mHasRelease) {
                return true;
            }

            hideLoading();

            if (mChildPresenter == null) {
                return true;
            }

            mHasPrepared = false;
            setHasComplete(false);
            if (mControlPresenter != null) {
                mControlPresenter.setPausePlayEnable(true);
            }

            mChildPresenter.release();
            mChildPresenter = null;
            // On a JSONException the put fails silently and whatever the object already holds is
            // tracked.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("framework_error", frameworkErr);
                jsonObject.put("impl_error", implErr);
            } catch (JSONException e) {
            }
            PlaybackAnalysisHelper.getInstance(mActivity)
                    .track(PlaybackAnalysisHelper.CALLBACK_TYPE_PLAYER_ERROR, null, null, null, null,
                            jsonObject.toString());

            if (mRecordStatus == RecordStatus.SHARE_REQUEST) {
                return true;
            }

            if (mRecordStatus == RecordStatus.SHARE) {
                return true;
            }

            if (mRecordStatus != RecordStatus.NORMAL) {
                return true;
            }

            showEntireRetryDialog(getResources().getString(R.string.m_playback_info_get_failed_and_retry));

            return true;
        }
    };

    /**
     * Runs once per completion: mHasCompleted blocks repeats until a start or seek clears it. The
     * saved position is deleted so the next visit starts at the beginning.
     */
    private AbstractPlaybackPlayer.OnCompletionListener mPlayCompletionListener
            = new AbstractPlaybackPlayer.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (mHasCompleted) {
                return;
            }
            hideLoading();

            setHasComplete(true);

            deleteRecord();

            checkAndPausePlay();

            // The local state is updated even after release; only the UI and analytics steps are
            // skipped.
            if (mHasRelease) {
                return;
            }

            if (mControlPresenter != null) {
                mControlPresenter.show();
            }

            MToast.showLongToast(mActivity, getResources().getString(R.string.m_playback_video_play_end));

            SensorsTriggerHelper.Builder builder = new SensorsTriggerHelper.Builder(
                    "parent_app_playback_play_complete_trigger");
            builder.setProperty("student_id", mStudentId);
            builder.setProperty("online_classid", mClassId);
            SensorsTriggerHelper.track(mActivity, builder);
        }
    };

    /**
     * Only a switch to mobile data acts, and only while a prepared player is playing. Playback
     * pauses and the mobile-data dialog asks whether to continue.
     */
    private class NetStateChangeReceiver extends BroadcastReceiver {
        //重写onReceive方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after release are ignored, even though the receiver stays
            // registered until unregister runs.
            if (mHasRelease) {
                return;
            }

            if (NetworkInfoUtils.isMobileConnected(context)) {
                if (! mHasPrepared) {
                    return;
                }

                if (mChildPresenter != null && mChildPresenter.isPlaying()) {
                    mChildPresenter.pause();
                    showAutoMobileNetworkDialog();
                }
            }
        }
    }
}
