/*
 * Reads audio mode, ringer mode, per-stream maximum volumes and, on API 23 and later, every audio
 * device into one reusable AudioInfo, then caches it as JSON under "audioInfo". Each device's
 * product name is also written as a separate device-info entry. Only start collects; the other
 * lifecycle methods delegate to AbstractCollector.
 */
package com.fenbevia.risk.collector;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.model.v2.AudioDeviceData;
import com.fenbevia.risk.model.v2.AudioInfo;

/**
 * <p>音频信息采集器</p>
 */
public class AudioCollector extends AbstractCollector {

	private AudioManager audioManager;
	private AudioInfo audioInfo=new AudioInfo();

	public AudioCollector(Context context) {
		super(context);
		audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void initializer() {
		super.initializer();
	}

	@Override
	public void before() {
		super.before();
	}

	@Override
	public void after() {
		super.after();
	}

	@Override
	public void finalizer() {
		super.finalizer();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void start() {
		super.before();
		try {
			// Emptied first so repeated runs rebuild the device list instead of extending it.
			audioInfo.audioDevices.clear();
			audioInfo.mode=audioManager.getMode();
			audioInfo.ringerMode=audioManager.getRingerMode();
			audioInfo.maxVolumeAlarm=audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			audioInfo.maxVolumeDtmf=audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
            // Each stream is read in its own try, so a failing stream leaves only that field at
            // its previous value while the remaining streams are still read.
            try {
                audioInfo.maxVolumeAccessibility=audioManager.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY);
            } catch (Exception e) {

            }
            try {
                audioInfo.maxVolumeMusic=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {

            }
            try {
                audioInfo.maxVolumeNotification=audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            } catch (Exception e) {

            }
            try {
                audioInfo.maxVolumeRing=audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            } catch (Exception e) {

            }
            try {
				audioInfo.maxVolumeSystm=audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			} catch (Exception e) {

			}
            try {
				audioInfo.maxVolumeVoiceCall=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			} catch (Exception e) {

			}
			// getDevices exists from API 23; on earlier versions the cached device list stays
			// empty.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				AudioDeviceInfo[] deviceInfo=audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
				for(int i = 0; i < deviceInfo.length; i++){
					AudioDeviceData data=new AudioDeviceData();
					AudioDeviceInfo info=deviceInfo[i];
					data.channelCounts=info.getChannelCounts();
					data.channelIndexMasks=info.getChannelIndexMasks();
					data.channelMasks=info.getChannelMasks();
					data.encodings=info.getEncodings();
					data.id=info.getId();
					data.productName=info.getProductName().toString();
					data.sampleRates=info.getSampleRates();
					data.type=info.getType();
					data.isSink=info.isSink();
					data.isSource=info.isSource();
					// The key comes from the array index, so the first device is stored as
					// "audioDevice_0" and the second as "audioDevice_1", in the order getDevices
					// returned them.
					CacheManager.INSTANCE(context).putDeviceInfo(String.format("audioDevice_%d",i),data.productName);
					audioInfo.audioDevices.add(data);
				}
			}
			// Written only if nothing above threw; a failure leaves the previous cache entry in
			// place.
			CacheManager.INSTANCE(context).put("audioInfo", (JSONObject) JSON.toJSON(audioInfo));
			super.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		// Runs whether or not collection threw, since it sits after the catch.
		super.after();
	}
}
