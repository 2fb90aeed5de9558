/*
 * Plays a recorded room. loadRoom fetches media info, builds teacher and student URL lists and
 * hands them to the controller through prepare. The media player's listener callbacks then drive a
 * small state machine: mCurrentState is the actual state and mTargetState is the requested one, so
 * start, pause and seek calls made before preparation are applied once the player is prepared.
 * Client events, errors and the one-second progress tick all pass through a handler's message
 * queue. The sync and course hooks pause lagging players for a time or realign the course
 * position.
 */
package com.cyvonex.playbacksdk.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.MediaController;

import com.cyvonex.playbacksdk.api.IReqCallback;
import com.cyvonex.playbacksdk.api.MediaInfoResp;
import com.cyvonex.playbacksdk.api.PlaybackRequestAPi;
import com.cyvonex.playbacksdk.interfaces.IPlaybackPlayer;
import com.cyvonex.playbacksdk.interfaces.IVKPlaybackController;
import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.outer.PlaybackSdk;
import com.cyvonex.playbacksdk.outer.config.PlaybackConfig;
import com.cyvonex.playbacksdk.outer.interfaces.IPlaybackCallback;
import com.cyvonex.playbacksdk.outer.interfaces.IVpsPlaybackCallback;
import com.cyvonex.playbacksdk.player.controller.PlaybackVideoUrlManager;
import com.cyvonex.playbacksdk.player.course.ICourseListener;
import com.cyvonex.playbacksdk.player.sync.ISyncControl;
import com.cyvonex.playbacksdk.player.sync.SyncInfo;
import com.cyvonex.playbacksdk.track.TrackInfo;
import com.cyvonex.playbacksdk.track.TrackManager;
import com.cyvonex.playbacksdk.utils.L;
import com.cyvonex.playbacksdk.utils.NetWorkUtils;
import com.cyvonex.playbacksdk.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackPlayer implements IPlaybackPlayer, ISyncControl,
		ICourseListener {

	private static final int CALLBACK_CLIENT_EVENT = 100;
	private static final int CALLBACK_CLIENT_ERROR = 101;
	/**
	 * Handled as a no-op by the handler.
	 */
	private static final int SYNC_CHECK = 1;
	private static final int UPDATE_PROGRESS = 10;

	// all possible internal states
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;


	private PlaybackVideoUrlManager urlManager;
	private IVKPlaybackController mMediaPlayer;
	private PlaybackManager playbackManager;
	private IPlaybackCallback clientCallback;
	private MediaInfo mediaInfo;

	/**
	 * start and pause always record mTargetState, even when not ready; mCurrentState changes only
	 * when the controller actually acts.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/**
	 * Pending seek in ms stored while the player is not ready; 0 means none, and it is reset to 0
	 * once the seek is issued.
	 */
	private int seekPosition;

	public PlaybackPlayer(PlaybackConfig config) {
		initPlayer(config);
	}

	private void initPlayer(PlaybackConfig config) {
		TrackManager.regist(config.tracker);
		clientCallback = config.playbackCallback;
		this.mMediaPlayer = new PlaybackController(config.videoViews);
		playbackManager = new PlaybackManager(this, mMediaPlayer, config);
		mMediaPlayer.setOnPreparedListener(onPreparedListener);
		mMediaPlayer.setOnInfoListener(onInfoListener);
		mMediaPlayer.setOnErrorListener(onErrorListener);
		mMediaPlayer.setOnCompletionListener(onCompleteListener);
	}


	private IMediaPlayer.OnCompletionListener onCompleteListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			playbackManager.onComplete();
			L.e(mMediaPlayer.getMediaName(mp)+"---onCompletion");
			// State is already COMPLETED, so isInPlaybackState passes; this mainly records the
			// PAUSED target so a later buffering end or seek completion does not resume play.
			pause();
			sendCallbackEvent(IPlaybackCallback.CODE_PLAY_COMPLETE);
		}
	};

	private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			stopUpdateProgress();
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			L.e(mMediaPlayer.getMediaName(mp)+"---error:"+what+"|"+extra);
			// A lost network is reported first; only with a connection is another URL tried via
			// urlManager.change before giving up with CODE_PLAY_ERROR.
			if (!NetWorkUtils.isNetworkConnected(PlaybackSdk.context)){
				sendCallbackError(ErrorInfo.ERROR_NET_WORK);
			}else if (urlManager.change()){
				// another url is available, retry with it
				sendCallbackEvent(IPlaybackCallback.CODE_LOAD_ROOM_LINE_SWITCH);
				retry();
			}else {
				sendCallbackEvent(IPlaybackCallback.CODE_PLAY_ERROR);
			}
			// Returning true reports the error as handled by this listener.
			return true;
		}
	};

	private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			checkPlayer();
			L.i(mMediaPlayer.getMediaName(mp)+"-->"+what+"---->"+mCurrentState);
			switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					mMediaPlayer.bufferStart(mp);
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (mMediaPlayer.bufferEnd(mp)) {
						if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
							break;
						}
						// Restarts the controller after buffering while paused, but mCurrentState
						// stays PAUSED and the target stays PAUSED unless play was requested in
						// the meantime.
						if (mCurrentState == STATE_PAUSED) {
							if (mTargetState != STATE_PLAYING) {
								mTargetState = STATE_PAUSED;
							}
							mMediaPlayer.start();
							L.d("seek complete when paused------>>");
						}
					}
					break;
			case IjkMediaPlayer.MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE:
				checkAndStart(mp);
				break;
			}

			return false;
		}
	};

	/**
	 * Once the controller reports mp prepared, reapplies the target state, then either issues the
	 * queued seek or announces seek completion; otherwise asks the controller to wait for that
	 * player.
	 */
	private void checkAndStart(IMediaPlayer mp) {
		if (mMediaPlayer.isPrepared(mp)){
			if (mCurrentState == STATE_PLAYBACK_COMPLETED){
				seekComplete();
				return;
			}
			if (mTargetState == STATE_PAUSED) {
				pause();
			}else if (mTargetState == STATE_PLAYING){
				start();
			}
			// Example: seekTo(30000) while not ready stores 30000; here it is issued and
			// seekPosition drops back to 0.
			if (seekPosition>0){
				seekTo(seekPosition);
			}else {
				seekComplete();
			}
		}else {
			mMediaPlayer.playerWait(mp);
		}
	}

	private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			checkPlayer();
			L.d(mMediaPlayer.getMediaName(mp)+"-->onPrepared---->"+mCurrentState);
			if (mMediaPlayer.isPrepared(mp)){
				mCurrentState = STATE_PREPARED;
				// A deferred seek runs first; play then starts only if start was requested,
				// whereas without a seek play starts unless pause was requested, so an IDLE target
				// also starts.
				if (seekPosition>0){
					seekTo(seekPosition);
					if (mMediaPlayer != null && mTargetState == STATE_PLAYING) {
						start();
					}
				}else if (mTargetState != STATE_PAUSED){
					start();
				}
				// Sent after the deferred seek, whose seekTo clears the handler's queue.
				sendCallbackEvent(IPlaybackCallback.CODE_LOAD_ROOM_END);
			}else {
				mMediaPlayer.playerWait(mp);
			}
		}
	};

	private void onStartSeek(int pos) {
		stopUpdateProgress();
		sendCallbackEvent(IPlaybackCallback.CODE_LOAD_BUFFER);
		L.e("seek----------------startpos|"+TimeUtil.stringForTime(pos));
	}

	private void seekComplete() {
		L.e("seek----------------complete");
		sendCallbackEvent(IPlaybackCallback.CODE_LOAD_BUFFER_END);
	}

	private void checkPlayer() {
		this.mMediaPlayer.checkPlayer();
	}

	/**
	 * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED.
	 */
	private boolean isInPlaybackState() {
		return (mMediaPlayer != null &&
				mCurrentState != STATE_ERROR &&
				mCurrentState != STATE_IDLE &&
				mCurrentState != STATE_PREPARING);
	}
	
	
	@Override
	public void onCourseLoading(MediaController.MediaPlayerControl mp) {
	}

	@Override
	public void onCourseShown() {
		sendCallbackEvent(IPlaybackCallback.CODE_COURSE_SHOWN);
	}

	@Override
	public void onCourseReady(MediaController.MediaPlayerControl mp) {
		int position = getCurrentPosition();
		// Realigns the course only on drift over 2000 ms; main at 65000 and course at 62500 gives
		// 2500, so the course seeks to 65000, while 63500 gives 1500 and is left alone.
		if (Math.abs(mp.getCurrentPosition() - getCurrentPosition()) > 2000) {
			mp.seekTo(position);
		}
	}

	@Override
	public void onCourseError(int errorCode) {
		sendCallbackError(errorCode);
	}

	private void onProgress() {
		playbackManager.onProgress(getCurrentPosition());
	}

	/**
	 * Events are queued rather than called directly, so they reach the client in order; seekTo's
	 * queue clear drops any not yet delivered.
	 */
	private void sendCallbackEvent(int eventCode) {
		handler.sendMessage(handler.obtainMessage(CALLBACK_CLIENT_EVENT,eventCode,0));
	}

	private void sendEventInfo(int code) {
		clientCallback.onEventInfo(code);
	}
	private void sendError(ErrorInfo errorInfo) {
		clientCallback.onError(errorInfo);
		// Every error delivered to the client is also tracked as code 102 with its code and
		// message.
		TrackInfo trackInfo = TrackInfo.create(102);
		trackInfo.put(errorInfo.code, errorInfo.msg);
		TrackManager.track(trackInfo);
	}
	private void sendCallbackError(int errorCode,String msg) {
		handler.sendMessage(handler.obtainMessage(CALLBACK_CLIENT_ERROR,ErrorInfo.create(errorCode,msg)));
	}
	private void sendCallbackError(int errorCode) {
		sendCallbackError(errorCode,null);
	}

	private void updateProgress(){
		// Removing first keeps at most one tick pending; each tick reschedules the next, so the
		// loop runs until stopUpdateProgress or a queue clear.
		stopUpdateProgress();
		handler.sendEmptyMessageDelayed(UPDATE_PROGRESS,1000);
	}

	private void stopUpdateProgress() {
		handler.removeMessages(UPDATE_PROGRESS);
	}

	private static class MHandler extends Handler {
		/**
		 * Weak so queued or delayed messages do not keep the player alive; once it is collected,
		 * messages are ignored.
		 */
		private WeakReference<PlaybackPlayer> playerRef;

		private MHandler(PlaybackPlayer playbackPlayer) {
			playerRef = new WeakReference<>(playbackPlayer);
		}

		@Override
		public void handleMessage(Message msg) {
			PlaybackPlayer player = playerRef.get();
			if (player == null) {
				return;
			}
			switch (msg.what){
				case SYNC_CHECK:
					break;
				case UPDATE_PROGRESS:
					player.onProgress();
					player.updateProgress();
					break;
				case CALLBACK_CLIENT_EVENT:
					player.sendEventInfo(msg.arg1);
					break;
				case CALLBACK_CLIENT_ERROR:
					player.sendError((ErrorInfo) msg.obj);
					break;
			}
		}
	}

	/**
	 * Field initializers, including the listeners above, run before the constructor body, so
	 * handler and listeners exist when initPlayer registers them.
	 */
	private MHandler handler = new MHandler(this);


	@Override
	public void start() {
		// Before preparation only the target is recorded, and onPrepared or checkAndStart starts
		// play later.
		if (isInPlaybackState()){
			this.mMediaPlayer.start();
			this.playbackManager.onStart();
			updateProgress();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState()) {
			if (this.mMediaPlayer.isPlaying()) {
				this.mMediaPlayer.pause();
				this.playbackManager.onPause();
				stopUpdateProgress();
				mCurrentState = STATE_PAUSED;
			}
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return this.mMediaPlayer.getDuration();
		}
		// -1 signals an unknown duration while not in a playback state.
		return -1;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return this.mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		if (pos < 0){
			Log.e("backplayer", "seek pos <0");
			return;
		}
		// Clears every queued message and posted runnable, including progress ticks, undelivered
		// client events and pending sync resumes, before the new seek.
		if (isInPlaybackState() && mMediaPlayer.isPrepared(null)){
			this.handler.removeCallbacksAndMessages(null);
			onStartSeek(pos);
			this.mMediaPlayer.seekTo(pos);
			this.playbackManager.seekTo(pos);
			seekPosition = 0;
		}else {
			// not ready yet, remember the position and seek once prepared
			L.d("seekTo----going:pos|"+TimeUtil.stringForTime(pos));
			// Applied later by onPrepared or checkAndStart.
			seekPosition = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && this.mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return this.mMediaPlayer.getBufferPercentage();
	}

	@Override
	public boolean canPause() {
		return this.mMediaPlayer.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return this.mMediaPlayer.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return this.mMediaPlayer.canSeekForward();
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void loadRoom(final String authUrl) {
		if (clientCallback instanceof IVpsPlaybackCallback){
			((IVpsPlaybackCallback) clientCallback).onVpsRequestStart(authUrl);
		}
		sendCallbackEvent(IPlaybackCallback.CODE_LOAD_ROOM);
		PlaybackRequestAPi.getMediaInfo(authUrl, new IReqCallback<MediaInfoResp>() {
			@Override
			public void onResponse(MediaInfoResp mediaInfoResp) {
				mediaInfo = MediaInfo.parse(mediaInfoResp.data);
				urlManager = new PlaybackVideoUrlManager();
				for (int i=0;i<mediaInfo.media.size();i++){
					if (Role.TEACHER.name.equals(mediaInfo.media.get(i).role)){
						urlManager.addUrls(mediaInfo.media.get(i).url, Role.TEACHER);
					}else if (Role.STUDENT.name.equals(mediaInfo.media.get(i).role)){
						urlManager.addUrls(mediaInfo.media.get(i).url, Role.STUDENT);
					}
				}
				playbackManager.setMediaInfo(mediaInfo);
				// prepare needs urlManager, so it must follow the URL loop.
				prepare();
				if (clientCallback instanceof IVpsPlaybackCallback){
					((IVpsPlaybackCallback) clientCallback).onVpsRequestSucc(mediaInfoResp.code, authUrl);
				}
			}

			@Override
			public void onError(int code, String msg) {
				L.e("loadRoom onError:"+code+"msg:"+msg);
				// No preparation starts on failure; the client gets the error through the queue.
				stopUpdateProgress();
				sendCallbackError(code, msg);
				if (clientCallback instanceof IVpsPlaybackCallback){
					((IVpsPlaybackCallback) clientCallback).onVpsRequestError(code, authUrl, msg);
				}
			}
		});
	}

	@Override
	public long getStartTime() {
		// Uses only the first media entry; 0 when none exists.
		if (mediaInfo != null && mediaInfo.media != null && mediaInfo.media.size() >0 && mediaInfo.media.get(0) != null){
			return mediaInfo.media.get(0).startTime;
		}
		return 0;
	}

	@Override
	public void retry() {
		L.e("retry------------->");
		// Re-prepares without calling setUrls again; mCurrentState stays ERROR until onPrepared,
		// so start and pause meanwhile only record the target.
		this.mMediaPlayer.release();
		this.mMediaPlayer.prepare();
	}

	@Override
	public void retryCourse() {
		this.playbackManager.retryCourse();
	}

	private void prepare(){
		this.mMediaPlayer.setUrls(urlManager.getUrlManagers());
		this.mMediaPlayer.prepare();
		// Set after prepare is issued, so isInPlaybackState stays false until onPrepared marks
		// PREPARED.
		mCurrentState = STATE_PREPARING;
	}

	@Override
	public void release() {
		TrackManager.unRegist();
		// The manager is paused before release, and queued messages are dropped before the
		// controller is released, so no tick or callback runs against a released player.
		this.playbackManager.onPause();
		this.playbackManager.release();
		this.handler.removeCallbacksAndMessages(null);
		this.mMediaPlayer.release();
	}

	@Override
	public void syncPause(final List<SyncInfo.SyncModel> info, final ISyncComplete syncComplete) {
		if (info == null || info.size() == 0){
			return;
		}
		// A one-element array serves as a counter shared by the anonymous runnables; the last one
		// to run fires onSyncComplete.
		final int[] count = {info.size()};
		// When this player is already paused, nothing is paused or resumed and syncComplete is not
		// called.
		if (mCurrentState != STATE_PAUSED){
			for (final SyncInfo.SyncModel syncModel : info) {
				// pause each lagging player for its offset, then resume it
				syncModel.playerControl.pause();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Does not resume the lagging player if this player was paused while
						// waiting.
						if (mCurrentState != STATE_PAUSED) {
							syncModel.playerControl.start();
						}
						count[0]--;
						if (count[0] == 0){
							L.d("onSyncStart------onSyncComplete"+syncModel.time);
							syncComplete.onSyncComplete();
						}
					}
				}, syncModel.time+100);
				// Tracked as code 103 with type 1 for a pause sync, carrying the offset.
				TrackInfo trackInfo = TrackInfo.create(103);
				trackInfo.put("type",1);
				trackInfo.put("duration",syncModel.time);
				TrackManager.track(trackInfo);
			}
		}
	}

	@Override
	public void syncSeek(MediaController.MediaPlayerControl controller, int time) {
		L.d("onSyncSeek------start:"+ TimeUtil.stringForTime(time));
		// Goes through seekTo, so it is deferred if the player is not ready; tracked as code 103
		// type 0.
		seekTo(time);
		TrackInfo trackInfo = TrackInfo.create(103);
		trackInfo.put("type",0);
		trackInfo.put("duration",time);
		TrackManager.track(trackInfo);
	}

}
