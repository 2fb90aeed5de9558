/*
 * Top-level v2 snapshot that holds one reference per v2 category record, from telephony through
 * the file system. Unlike SummeryInfoV1, no field is initialized, so each starts null. A collector
 * that skips a category leaves it null, and readers and serializers must allow for that. The class
 * has only public fields and no logic.
 */
package com.fenbevia.risk.model;

import com.fenbevia.risk.model.v2.AccessibilityInfo;
import com.fenbevia.risk.model.v2.ActivityStatusInfo;
import com.fenbevia.risk.model.v2.AppInfo;
import com.fenbevia.risk.model.v2.AppPackageInfo;
import com.fenbevia.risk.model.v2.AppSimpleInfo;
import com.fenbevia.risk.model.v2.AudioInfo;
import com.fenbevia.risk.model.v2.BatteryInfo;
import com.fenbevia.risk.model.v2.BluetoothInfo;
import com.fenbevia.risk.model.v2.CallHistoryInfo;
import com.fenbevia.risk.model.v2.CameraInfo;
import com.fenbevia.risk.model.v2.FileSystemInfo;
import com.fenbevia.risk.model.v2.FingerprintInfo;
import com.fenbevia.risk.model.v2.HardKeyInfo;
import com.fenbevia.risk.model.v2.InputMethodInfo;
import com.fenbevia.risk.model.v2.KeyguardInfo;
import com.fenbevia.risk.model.v2.NetWorkInfo;
import com.fenbevia.risk.model.v2.NfcInfo;
import com.fenbevia.risk.model.v2.PhoneInfo;
import com.fenbevia.risk.model.v2.ScreenOptInfo;
import com.fenbevia.risk.model.v2.ScreenTouchInfo;
import com.fenbevia.risk.model.v2.SecurityInfo;
import com.fenbevia.risk.model.v2.SensorInfo;
import com.fenbevia.risk.model.v2.SmsInfo;
import com.fenbevia.risk.model.v2.SystemContentResolverInfo;
import com.fenbevia.risk.model.v2.SystemInfo;
import com.fenbevia.risk.model.v2.TelephoneBookInfo;
import com.fenbevia.risk.model.v2.TelephonyInfo;

import java.io.Serializable;

public class SummeryInfoV2 implements Serializable {


    public TelephonyInfo telephonyInfo;
    public SystemInfo systemInfo;
    public BatteryInfo batteryInfo;
    public TelephoneBookInfo telephoneBookInfo;
    public SensorInfo sensorInfo;
    public NfcInfo nfcInfo;
    public FingerprintInfo fingerprintInfo;
    public BluetoothInfo bluetoothInfo;
    public CameraInfo cameraInfo;
    public AudioInfo audioInfo;
    public NetWorkInfo netWorkInfo;
    public SecurityInfo securityInfo;
    public HardKeyInfo hardKeyInfo;
    public SmsInfo smsInfo;
    public AppInfo appInfo;
    public SystemContentResolverInfo systemContentResolverInfo;
    public PhoneInfo phoneInfo;
    public InputMethodInfo inputMethodInfo;
    /**
     * A reference separate from AppInfo.appSimpleInfo; nothing here links the two.
     */
    public AppSimpleInfo appSimpleInfo;
    /**
     * AppPackageInfo has the same fields as AppSimpleInfo, so the same app data can appear in
     * both.
     */
    public AppPackageInfo appPackageInfo;
    public ActivityStatusInfo activityStatusInfo;
    public AccessibilityInfo accessibilityInfo;
    public ScreenTouchInfo screenTouchInfo;
    public KeyguardInfo keyguardInfo;
    public CallHistoryInfo callHistoryInfo;
    public ScreenOptInfo screenOptInfo;
    public FileSystemInfo fileSystemInfo;

}
