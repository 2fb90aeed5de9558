/*
 * Decides whether fingerprint login can be offered on this device. supportFingerprint runs its
 * checks in order and returns false at the first that fails. Outside debug builds, the debug_fp
 * key in the debug store turns the feature off. Then detected hardware, a secure lock screen and
 * at least one enrolled fingerprint are all required.
 */
package com.cyvonex.management.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.tencent.mmkv.MMKV;
import com.cyvonex.management.BuildConfig;

public class FingerprintUtil {

    private KeyguardManager mKeyguardManager;
    private FingerprintManagerCompat mFingerprintManager;

    public static FingerprintUtil from(Activity context) {
        return new FingerprintUtil(context);
    }

    private FingerprintUtil(Activity context) {
        mFingerprintManager = FingerprintManagerCompat.from(context);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public boolean supportFingerprint() {

        String env = BuildConfig.BUILD_TYPE;
        if (!"debug".equalsIgnoreCase(env)) {
            MMKV localConfig = KVUtil.INSTANCE.getDebugKV();
            if (localConfig.contains(ManagementConstants.DEBUG_FP)) {
                return false;
            }
        }

        if (!mFingerprintManager.isHardwareDetected()) {
            // 硬件是否支持指纹识别
            return false;
        }
        // getSystemService may return null, which is treated like having no secure lock screen.
        if (mKeyguardManager == null || !mKeyguardManager.isKeyguardSecure()) {
            //设备是否设置了安全锁屏
            return false;
        }
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            //是否在设备的安全设置中录入了指纹
            return false;
        }
        return true;
    }
}
