/*
 * Serializable audio state: a list of AudioDeviceData created empty, the maximum volume of eight
 * streams, and the current audio and ringer modes as ints. Devices can be appended without a null
 * check, and the int fields read 0 until set.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioInfo implements Serializable {
    public List<AudioDeviceData> audioDevices = new ArrayList<>();
    // 各音频流的最大音量
    public int maxVolumeAlarm;
    public int maxVolumeAccessibility;
    public int maxVolumeNotification;
    public int maxVolumeMusic;
    public int maxVolumeRing;
    public int maxVolumeSystm;
    public int maxVolumeVoiceCall;
    public int maxVolumeDtmf;

    // 音频当前模式
    public int mode;
    // 铃声当前模式
    public int ringerMode;
}
