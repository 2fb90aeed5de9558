/*
 * Adapts the support-library fingerprint callback to AuthenticationListener. Help codes 1021 and
 * 1022 become onWaitingPress and onAuthFingerprint, success and failure are passed straight
 * through, and errors are dropped.
 */
package com.cyvonex.management.ui.setting;

import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class CCAuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback {

    private AuthenticationListener mListener;

    /**
     * The listener receives every forwarded event, and the package-private constructor limits
     * creation to this package.
     */
    CCAuthenticationCallback(@NonNull AuthenticationListener listener) {
        mListener = listener;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // 1021、1022 为设备上报的指纹采集状态码
        switch (helpCode) {
            case 1021:
                mListener.onWaitingPress();
                break;
            case 1022:
                mListener.onAuthFingerprint();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        mListener.onAuthenticationSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        mListener.onAuthenticationFailed();

    }


}
