/*
 * Serializable set of five keyguard and device-lock flags, each false until filled in.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class KeyguardInfo implements Serializable {
    public boolean inKeyguardRestrictedInputMode;
    public boolean isDeviceLocked;
    public boolean isDeviceSecure;
    public boolean isKeyguardLocked;
    public boolean isKeyguardSecure;
}
