/*
 * Builds an overlay of playback controls inside a given container and keeps it in step with a
 * media player: play/pause, back, chat toggle, volume slider, video seek bar, record/share button,
 * share window and window-switch button. show(timeout) makes the overlay visible, starts a
 * runnable that reposts itself every 500 ms to refresh progress, volume and the play icon, and
 * schedules a fade-out that calls hide(). Most taps and slider releases call show() again, which
 * restarts that timer. User actions go to a Callback, and playback state is read from the
 * MediaPlayerControl given to setMediaPlayer, which also receives seeks. The RecordControlStatus
 * passed to setRecordControlStatus overrides normal behaviour: show() returns early unless the
 * status is NORMAL or SHARE_CLICKED, hide() does nothing while recording is being prepared or is
 * ready, and each status sets its own layout visibility and record icon.
 */
package com.cyvonex.app.playback.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.iinterface.IDisplay;
import com.cyvonex.app.playback.iinterface.RecordControlStatus;
import com.cyvonex.app.playback.sensor.SensorsDataUtils;
import com.cyvonex.app.playback.utils.L;
import com.cyvonex.app.playback.utils.MToast;
import com.cyvonex.app.playback.view.utils.ToastUtils;

import java.util.Formatter;
import java.util.Locale;

public class PlaybackControlPresenter implements IDisplay {
    /**
     * Auto-hide delay in milliseconds used by show(): the overlay fades 3000 ms after the last
     * call that restarted the timer.
     */
    private static final int        DEFAULT_TIMEOUT                = 3000;
    /**
     * Used while either slider is dragged, so the overlay stays up for ten minutes (600000 ms)
     * until onStopTrackingTouch calls show() and restores the short delay.
     */
    private static final int        LONG_TIMEOUT                   = 600000;

    private static final float      VOICE_LAYOUT_MARGIN_PERCENT    = 0.25f;
    private static final float      VOICE_HEIGHT_PERCENT           = 0.45f;

    public String TAG = "PlaybackControlPresenter";

    private AudioManager    mAudioManager;
    private Context         mContext;
    private RelativeLayout  mRootView;
    private DisplayMetrics  mDisplayMetrics;
    private int             mStatusBarHeight;

    private ImageView       mChatSwitchButton;
    private ImageView       mPlayButton;
    private TextView        mCurrentTimeText;
    private TextView        mEndTimeText;
    private TextView        mTitleText;
    private VerticalSeekBar mVoiceSeekBar;
    private ImageView       mVoiceImage;
    private RelativeLayout  mVoiceControlLayout;
    private ImageView       mRecordImage;
    private LinearLayout    share_window;
    private TextView        shareProgress;
    private SeekBar         mVideoSeekBar;
    private ImageView       changeWindowView;

    /**
     * Flipped on each chat-button tap and reset to false by displayInit; the callback always
     * receives the value after the flip.
     */
    private boolean         mChatSwitchOn;
    /**
     * True from touch start to touch end on the volume slider; updateVoiceSeekBar returns early
     * while it is set, so the 500 ms refresh does not move the thumb under the finger.
     */
    private boolean         mVoiceDragging;
    /**
     * Same guard for the video slider: setProgress and refreshVideoSeekState return early while it
     * is set.
     */
    private boolean         mVideoDragging;
    /**
     * The presenter's own visibility flag, set in show and cleared in hide and displayInit; it
     * gates the refresh loop and the onShow/onHide callbacks, even when recording statuses change
     * the root view's visibility.
     */
    private boolean         mShowing;
    private View            mBackButton; // 播放界面返回
    /**
     * Buffer behind mFormatter; stringForTime empties it before each format so the returned text
     * holds only the latest time.
     */
    private StringBuilder   mFormatBuilder;
    private Formatter       mFormatter;
    private Callback        mCallback;
    private MediaController.MediaPlayerControl mPlayer;

    /**
     * Set from outside through setHasComplete and read only when the video slider is released at
     * its maximum.
     */
    private boolean mHasComplete;

    /**
     * Scheduled by show and postHideRunable; it only calls hide, which does nothing in the two
     * recording statuses or when the overlay is already hidden.
     */
    private final Runnable mFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Refresh loop: each run redraws the time and volume state and reposts itself only while
     * mShowing is true, so clearing the flag ends the chain at its next tick.
     */
    private final Runnable mShowProgressRunnable = new Runnable() {
        @Override
        public void run() {
            setProgress();
            updateVoiceSeekBar();
            updatePausePlay();
            if(mShowing) {
                /* 重复post, 实时显示进度 */
                mRootView.postDelayed(mShowProgressRunnable, 500);
            }
        }
    };

    public PlaybackControlPresenter(Activity activity, RelativeLayout contianerLayout, DisplayMetrics displayMetrics, int statusBarHeight) {
        mContext = activity;
        mRootView = contianerLayout;
        mDisplayMetrics = displayMetrics;
        mStatusBarHeight = statusBarHeight;
        // Must be set before initView, which reads the music stream's maximum volume to size the
        // volume slider.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initView();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    private void initView() {
        // Inflates the layout with the container as parent, so every later lookup searches
        // mRootView.
        LayoutInflater.from(mContext).inflate(R.layout.m_playback_control_layout, mRootView);
        mVoiceControlLayout = mRootView.findViewById(R.id.playback_control_voice_container);

        mChatSwitchButton = mRootView.findViewById(R.id.playback_control_chat_switch_button);
        mChatSwitchButton.setOnClickListener(mChatClickListener);
        mBackButton = mRootView.findViewById(R.id.playback_control_back_click_region);// 播放界面返回点击区域
        mBackButton.setOnClickListener(mBackClickListener);
        mPlayButton = mRootView.findViewById(R.id.playback_control_play_button);
        mPlayButton.setOnClickListener(mPlayClickListener);

        mCurrentTimeText = mRootView.findViewById(R.id.playback_control_current_time_text);
        mEndTimeText = mRootView.findViewById(R.id.playback_control_total_time_text);
        mTitleText = mRootView.findViewById(R.id.playback_control_title_text);

        mVoiceImage = mRootView.findViewById(R.id.playback_control_voice_icon);
        mVoiceImage.setOnClickListener(mVoiceClickListener);

        mRecordImage = mRootView.findViewById(R.id.playback_control_record_button);
        mRecordImage.setOnClickListener(mRecordClickListener);

        int height = mDisplayMetrics.heightPixels - mStatusBarHeight;
        // Thumb size and transparent padding in pixels, taken from dimension resources.
        int verticalSeekBarThumbWidth = this.getResources().getDimensionPixelOffset(R.dimen.m_playback_control_voice_seekbar_thumb_width);
        int verticalSeekBarThumbRound = this.getResources().getDimensionPixelOffset(R.dimen.m_playback_control_voice_seekbar_thumb_round);
        mVoiceSeekBar = mRootView.findViewById(R.id.playback_control_voice_seekbar);

        Bitmap voiceThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.m_playback_control_voice_seekbar_thumb);
        // Builds a square bitmap whose side is width plus twice the padding (for example 20 px and
        // 6 px give 32 by 32), then scales the source image into the inner square inset by the
        // padding on every side.
        Bitmap newVoiceThumb = Bitmap.createBitmap(verticalSeekBarThumbWidth + verticalSeekBarThumbRound * 2, verticalSeekBarThumbWidth + verticalSeekBarThumbRound * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newVoiceThumb);
        canvas.drawBitmap(voiceThumb,
                          new Rect(0,0, voiceThumb.getWidth(), voiceThumb.getHeight()),
                          new Rect(verticalSeekBarThumbRound,
                                   verticalSeekBarThumbRound,
                                   newVoiceThumb.getWidth() - verticalSeekBarThumbRound,
                                   newVoiceThumb.getHeight() - verticalSeekBarThumbRound), null);

        mVoiceSeekBar.setThumb(new BitmapDrawable(this.getResources(), newVoiceThumb));
        mVoiceSeekBar.setOnSeekBarChangeListener(mVoiceSeekBarChangeListener);
        // The slider's range equals the number of volume steps, so its progress is a volume index
        // and needs no scaling in either direction.
        mVoiceSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));


        int horizontalSeekBarThumbWidth = this.getResources().getDimensionPixelOffset(R.dimen.m_playback_control_video_seekbar_thumb_width);
        int horizontalSeekBarThumbRound = this.getResources().getDimensionPixelOffset(R.dimen.m_playback_control_video_seekbar_thumb_round);

        mVideoSeekBar = mRootView.findViewById(R.id.playback_control_video_seekbar);

        // Same padded square scheme for the video thumb, sized with the video slider's own
        // dimensions.
        Bitmap newvideoSeekBarThumb = Bitmap.createBitmap(horizontalSeekBarThumbWidth + horizontalSeekBarThumbRound * 2, horizontalSeekBarThumbWidth + horizontalSeekBarThumbRound * 2, Bitmap.Config.ARGB_8888);
        Canvas vCanvas = new Canvas(newvideoSeekBarThumb);
        vCanvas.drawBitmap(voiceThumb,
                           new Rect(0, 0, voiceThumb.getWidth(), voiceThumb.getHeight()),
                           new Rect(horizontalSeekBarThumbRound,
                                    horizontalSeekBarThumbRound,
                                    newvideoSeekBarThumb.getWidth() - horizontalSeekBarThumbRound,
                                    newvideoSeekBarThumb.getHeight() - horizontalSeekBarThumbRound), null);
        mVideoSeekBar.setThumb(new BitmapDrawable(this.getResources(), newvideoSeekBarThumb));
        // Moves the thumb by its padding plus 2 px, so the transparent margin around it is counted
        // in its offset.
        mVideoSeekBar.setThumbOffset(horizontalSeekBarThumbRound + 2);
        mVideoSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);
        // Progress is in thousandths of the duration: 500 means halfway, 1000 means the end.
        mVideoSeekBar.setMax(1000);


        // Share window and its text start hidden; setRecordControlStatus shows the window only for
        // SHARE_CLICKED.
        share_window = (LinearLayout) findViewById(R.id.share_window);
        shareProgress = (TextView) findViewById(R.id.tv_share_progress);
        share_window.setOnClickListener(mShareWindowClickListener);
        share_window.setVisibility(View.GONE);

        // Hidden until setSwitchState(true) is called.
        changeWindowView = (ImageView) findViewById(R.id.iv_change_window);
        changeWindowView.setVisibility(View.GONE);
        changeWindowView.setOnClickListener(changeWindowListener);

    }

    private View findViewById(int resId) {
        return mRootView.findViewById(resId);
    }

    private Resources getResources() {
        return mContext.getResources();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        // Sets the play icon right away so it matches the player before the first refresh tick.
        updatePausePlay();
    }

    /**
     * Accepted only so callers can use a MediaController-style API; the view is ignored.
     */
    public void setAnchorView(View view) {
        /* ignore */
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void setPausePlayEnable(boolean enable) {
        mPlayButton.setEnabled(enable);
    }

    /**
     * Reads the current music volume, shows the silence icon only at 0, and moves the thumb to
     * that index; with 15 steps and volume 7 the thumb sits just under half.
     */
    private void updateVoiceSeekBar() {
        if (mVoiceDragging) {return;}

        int index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (index == 0) {
            mVoiceImage.setImageResource(R.drawable.m_playback_control_voice_silence);
        } else {
            mVoiceImage.setImageResource(R.drawable.m_playback_control_voice);
        }
        mVoiceSeekBar.setProgress(index);
    }

    private void updatePausePlay() {
        // With no player there is no state to show, so the icon is left as it is.
        if (mPlayer == null) { return; }

        if (mPlayer.isPlaying()) {
            // The icon shows the action a tap would take: pause while playing, play otherwise.
            mPlayButton.setImageResource(R.drawable.m_playback_control_pause);
        } else {
            mPlayButton.setImageResource(R.drawable.m_playback_control_play);
        }
    }

    /**
     * 播放与暂停
     */
    public void doPauseResume() {

        // The player is not toggled here; the callback must do it, and the icon catches up on the
        // next refresh tick.
        if (mCallback != null) {
            mCallback.onPlayOrPauseClick();
        }
    }

    private View.OnClickListener mChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SensorsDataUtils.setClickSensorData("chatbox");
            // The new state is computed first so the icon and the callback both see the value
            // after the tap.
            mChatSwitchOn = !mChatSwitchOn;
            if (mChatSwitchOn) { mChatSwitchButton.setImageResource(R.drawable.m_playback_chat_icon_on); }
            else { mChatSwitchButton.setImageResource(R.drawable.m_playback_chat_icon_off); }

            if (mCallback != null) { mCallback.onChatChange(view, mChatSwitchOn); }
            // Restarts the auto-hide timer so the overlay stays up after the tap.
            show();
        }
    };

    /**
     * 返回
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        // Forwards the back tap, then restarts the auto-hide timer.
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.onBackClick(v);
            }
            show();
        }
    };
    /**
     * 播放暂停点击
     */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forwards to the callback through doPauseResume, then restarts the auto-hide timer.
            doPauseResume();
            show();
        }
    };

    private View.OnClickListener mVoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SensorsDataUtils.setClickSensorData("volume");
            // isShown is also false when an ancestor is hidden; the slider is refreshed on opening
            // so it shows the current volume, and the auto-hide timer is not restarted.
            if (mVoiceControlLayout.isShown()) {/* 隐藏 */
                mVoiceControlLayout.setVisibility(View.GONE);
            } else {/* 显示 */
                mVoiceControlLayout.setVisibility(View.VISIBLE);
                updateVoiceSeekBar();
            }
        }
    };

    /**
     * Starts as NORMAL and changes only through setRecordControlStatus; show, hide and the record
     * and share listeners read it.
     */
    private RecordControlStatus recordControlStatus = RecordControlStatus.NORMAL;
    /**
     * 录制点击
     */
    private View.OnClickListener mRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SensorsDataUtils.setClickSensorData("share");
            // Taps during preparation are dropped; setRecordControlStatus also makes the button
            // non-clickable in that status.
            if(recordControlStatus == RecordControlStatus.PREPARE_RECORDING)
                return;
            if(mCallback != null) mCallback.onShareClick();
        }
    };

    private View.OnClickListener mShareWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share window forwards taps only once the status is SHARE_CLICKED.
            if (recordControlStatus == RecordControlStatus.SHARE_CLICKED) {
                if(mCallback != null)mCallback.onShareWindowClick();
            }
        }
    };

    private View.OnClickListener changeWindowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                mCallback.changeWindowClick();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mVoiceSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // The long timeout keeps the overlay up for the whole drag.
            show(LONG_TIMEOUT);
            mVoiceDragging = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // setProgress from updateVoiceSeekBar also fires this listener with fromuser false;
            // skipping those calls stops the refresh from writing the volume back. FLAG_SHOW_UI
            // also asks the system to show its own volume indicator.
            if (!fromuser) {return;}
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bar.getProgress(), AudioManager.FLAG_SHOW_UI);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // The flag is cleared first, otherwise updateVoiceSeekBar would return without
            // resyncing the thumb.
            mVoiceDragging = false;
            updateVoiceSeekBar();
            show();
        }
    };


    private SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            show(LONG_TIMEOUT);
            mVideoDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // While dragging, only the time label changes; the player seeks on release. With
            // 120000 ms duration and progress 250 the label reads 00:30.
            if (mPlayer == null || !fromuser) {return;}
            long duration = mPlayer.getDuration();
            // Long arithmetic keeps duration times 1000 from overflowing int for long videos.
            long newposition = (duration * progress) / 1000L;
            mCurrentTimeText.setText(stringForTime((int) newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before the setProgress call below, which would otherwise return without
            // redrawing.
            mVideoDragging = false;
            if (mPlayer != null) {
                long progress = bar.getProgress();
                // A release at the very end of an already finished video only shows the end toast
                // and restarts the control bar's timer; it returns before seeking and before
                // onManualSeek.
                if(progress == 1000 && mHasComplete){
                    MToast.showLongToast(mContext,getResources().getString(R.string.m_playback_video_play_end));
                    show();
                    return;
                }else{
                    long duration = mPlayer.getDuration();
                    // Maps thousandths back to milliseconds; progress 1000 with duration 95000
                    // seeks to 95000.
                    long newposition = (duration * progress) / 1000L;
                    mPlayer.seekTo((int) newposition);
                }
                if (mCallback != null) {
                    mCallback.onManualSeek();
                }
            }
            // Redraws from the player's reported position after the seek, not from the thumb.
            setProgress();
            updatePausePlay();
            show();
        }
    };

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        // While recording is prepared or ready the overlay stays visible so the record button can
        // still be reached.
        if(recordControlStatus == RecordControlStatus.PREPARE_RECORDING)
            return;
        if(recordControlStatus == RecordControlStatus.READY_RECORDING)
            return;
        // Only the first call after a show acts, so onHide is reported once; the refresh runnable
        // is removed and mShowing is cleared.
        if (mShowing) {
            mRootView.removeCallbacks(mShowProgressRunnable);
            mRootView.setVisibility(View.GONE);
            mShowing = false;
            if (mCallback != null) {
                mCallback.onHide();
            }
        }
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * Disables the play button if the player cannot pause, and the seek bar if it cannot seek
     * either way; it never re-enables them, which setPausePlayEnable and setVideoSeekEnable can
     * do.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) {return;}
        if (!mPlayer.canPause()) {
            mPlayButton.setEnabled(false);
        }
        if (!mPlayer.canSeekBackward() && !mPlayer.canSeekForward()) {
            mVideoSeekBar.setEnabled(false);
        }
    }

    public int setProgress() {
        // Returns 0 and leaves the views unchanged when there is no player or the user is
        // dragging; otherwise returns the position after the check below.
        if (mPlayer == null || mVideoDragging) {return 0;}

        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        /* 位置超过总时长时从头显示 */
        if(position > duration){
            // A position past the end is shown as the start.
            position = 0;
        }
        // Without a positive duration the seek bar keeps its old value; position 45000 of 180000
        // gives 250.
        if (duration > 0) {
            long pos = 1000L * position / duration;
            mVideoSeekBar.setProgress((int) pos);
        }

        // A negative position or duration shows a placeholder; a duration of 0 still prints 00:00.
        if (position >= 0) {mCurrentTimeText.setText(stringForTime(position));}
        else {mCurrentTimeText.setText("--:--");}

        if (duration >= 0) {mEndTimeText.setText(stringForTime(duration));}
        else {mEndTimeText.setText("--:--");}
        return position;
    }

    public String stringForTime(int timeMs) {
        // Negative times count as zero. 3725000 ms gives 3725 s, which is 1 h 2 min 5 s and prints
        // 01:02:05, while 65000 ms prints 01:05 without an hour field; hours are not wrapped.
        int totalSeconds = (timeMs < 0) ? 0 : (timeMs / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 60) / 60;

        // Formatter appends to the builder, so it is emptied first or old text would stay in
        // front.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void show(int timeout) {
        L.d(TAG, "show：" + mShowing);

        // In the recording and sharing statuses the overlay is driven only by
        // setRecordControlStatus, so show does nothing.
        if(recordControlStatus != RecordControlStatus.NORMAL &&
                recordControlStatus != RecordControlStatus.SHARE_CLICKED){
            return;
        }
        // Only the first show after a hide disables unsupported buttons, reveals the head and
        // bottom bars, closes the volume panel and reports onShow.
        if (!mShowing) {
            disableUnsupportedButtons();
            mRootView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.playback_control_head_layout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.playback_control_bottom_layout).setVisibility(View.VISIBLE);
            mVoiceControlLayout.setVisibility(View.GONE);
            mShowing = true;
            if (mCallback != null) {
                mCallback.onShow();
            }
        }

        setProgress();
        updatePausePlay();

        // Removing before posting keeps a single refresh chain no matter how often show is called.
        mRootView.removeCallbacks(mShowProgressRunnable);
        mRootView.post(mShowProgressRunnable);

        // A timeout of 0 schedules no new fade-out and leaves any pending one in place.
        if (timeout != 0) {
            mRootView.removeCallbacks(mFadeOutRunnable);
            mRootView.postDelayed(mFadeOutRunnable, timeout);
        }
    }

    /**
     * Events the presenter reports; each is called only when a callback has been set.
     */
    public interface Callback {
        void onPlayOrPauseClick();
        void onChatChange(View view, boolean isOpen);
        void onManualSeek();
        void onShow();
        void onHide();
        void onBackClick(View view);
        void onShareClick();

        void onShareWindowClick();

        void changeWindowClick();
    }

    public void setRecordControlStatus(RecordControlStatus recordControlStatus) {
        L.d(TAG, "setRecordControlStatus:" + recordControlStatus);
        // Setting the same status again has no effect; on any change the share window is hidden
        // first and shown again only for SHARE_CLICKED.
        if (this.recordControlStatus == recordControlStatus) { return; }
        share_window.setVisibility(View.GONE);
        this.recordControlStatus = recordControlStatus;
        // NORMAL restores the bars only if the presenter still counts itself as showing,
        // re-enables the record button, and repeats onShow because the recording statuses reported
        // onHide.
        if(recordControlStatus == RecordControlStatus.NORMAL) {
            if (mShowing) {
                mRootView.setVisibility(View.VISIBLE );
                mRootView.findViewById(R.id.playback_control_head_layout).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.playback_control_bottom_layout).setVisibility(View.VISIBLE);
            } else {
                mRootView.setVisibility(View.GONE);
            }
            mRecordImage.setVisibility(View.VISIBLE);
            mRecordImage.setClickable(true);
            mRecordImage.setImageResource(R.drawable.m_playback_icon_record);
            if (mShowing && mCallback != null) {
                mCallback.onShow();
            }
        } else if(recordControlStatus == RecordControlStatus.PREPARE_RECORDING){
            // Keeps the root visible but hides both bars, so only the greyed, non-clickable record
            // button remains; the pending fade-out is cancelled, while mShowing and the refresh
            // loop are left as they were.
            mRootView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.playback_control_head_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.playback_control_bottom_layout).setVisibility(View.GONE);
            mRecordImage.setVisibility(View.VISIBLE);
            mRecordImage.setClickable(false);
            mRecordImage.setImageResource(R.drawable.m_playback_icon_record_unable);
            mVoiceControlLayout.setVisibility(View.GONE);
            mRootView.removeCallbacks(mFadeOutRunnable);
            if (mCallback != null) {
                mCallback.onHide();
            }
        } else if(recordControlStatus == RecordControlStatus.READY_RECORDING) {
            // Same layout as preparation, but the button is clickable and shows the recording
            // icon; the fade-out is not cancelled, since hide does nothing in this status.
            mRootView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.playback_control_head_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.playback_control_bottom_layout).setVisibility(View.GONE);
            mRecordImage.setVisibility(View.VISIBLE);
            mRecordImage.setClickable(true);
            mRecordImage.setImageResource(R.drawable.m_playback_icon_recording);
            mVoiceControlLayout.setVisibility(View.GONE);
            if (mCallback != null) {
                mCallback.onHide();
            }
        } else if(recordControlStatus == RecordControlStatus.SHARING) {
            // Hides the whole overlay including the record button; mShowing is not changed, and
            // show returns early until the status changes.
            mRootView.setVisibility(View.GONE);
            mRootView.findViewById(R.id.playback_control_head_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.playback_control_bottom_layout).setVisibility(View.GONE);
            mRecordImage.setVisibility(View.GONE);
            mRecordImage.setClickable(true);
            mRecordImage.setImageResource(R.drawable.m_playback_icon_record);
            mVoiceControlLayout.setVisibility(View.GONE);
            if (mCallback != null) {
                mCallback.onHide();
            }
        } else if(recordControlStatus == RecordControlStatus.SHARE_CLICKED) {
            // The status is already SHARE_CLICKED here, so hide runs fully and show proceeds,
            // giving onHide then onShow and a fresh 3-second timer before the share window
            // appears.
            hide();
            show();
            mRecordImage.setVisibility(View.VISIBLE);
            mRecordImage.setClickable(true);
            mRecordImage.setImageResource(R.drawable.m_playback_icon_record);
            share_window.setVisibility(View.VISIBLE);
        }
    }



    public RecordControlStatus getRecordControlStatus() {
        return recordControlStatus;
    }

    @Override
    public boolean isDisplayShow() {
        return mShowing;
    }

    @Override
    public void displayInit() {
        // Resets toggles and marks the overlay hidden without calling onHide or removing posted
        // runnables; the refresh loop stops at its next tick because mShowing is now false.
        mChatSwitchOn = false;
        mChatSwitchButton.setImageResource(R.drawable.m_playback_chat_icon_off);
        mVideoDragging = false;
        mVoiceDragging = false;
        mShowing = false;
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void displayShow() {
        show();
    }

    @Override
    public void displayHide() {
        hide();
    }

    public void setVideoSeekEnable(boolean enable) {
        // Can re-enable a seek bar that disableUnsupportedButtons turned off.
        mVideoSeekBar.setEnabled(enable);
    }

    public void setHasComplete(boolean hasComplete){
        mHasComplete = hasComplete;
    }
    public void setShareLoadingText(int progress) {
        // Fills the resource string with the progress and a literal percent sign as arguments; at
        // 100 the text is replaced with a fixed label, and a centred toast appears only if the
        // status is SHARE_CLICKED.
        shareProgress.setText(String.format(getResources().getString
                (R.string.m_playback_share_window_text),progress,"%"));
        if(progress == 100) {
            shareProgress.setText("点击分享");
            if (recordControlStatus == RecordControlStatus.SHARE_CLICKED) {
                ToastUtils.showCenterToast(mContext, "录制已生成，去晒晒吧");
            }
        }
    }

    public void refreshVideoSeekState(long move, String cs){
        // Like setProgress, but the position and its text come from the caller; it is skipped when
        // there is no player, the user is dragging, or the duration is 0, which also avoids
        // dividing by zero.
        if(mPlayer == null || mVideoDragging){
            return;
        }
        int duration = mPlayer.getDuration();
        if(duration == 0){
            return;
        }
        // For example, move 60000 with duration 240000 gives 250.
        long pos = 1000L * move / duration;
        mVideoSeekBar.setProgress((int) pos);
        mCurrentTimeText.setText(cs);
    }

    public void removeHideRunable() {
        // Cancels only the pending fade-out, so the overlay stays up until postHideRunable or the
        // next show schedules another one.
        if(isShowing()){
            mRootView.removeCallbacks(mFadeOutRunnable);
        }
    }

    public void postHideRunable(){
        if(isShowing()){
            // No prior callback is removed here, so pair this with removeHideRunable to avoid
            // stacked fade-outs.
            mRootView.postDelayed(mFadeOutRunnable, DEFAULT_TIMEOUT);
        }
    }

    public void setSwitchState(boolean canSwitch){
        // Shows the window-switch button only when switching is possible.
        changeWindowView.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
    }

}
