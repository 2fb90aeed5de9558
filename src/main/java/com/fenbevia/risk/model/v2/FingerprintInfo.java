/*
 * Serializable group of five boolean fingerprint capability and permission flags, each false until
 * a collector sets it.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class FingerprintInfo implements Serializable {
    // 指纹硬件是否存在
    public boolean isHardwareDetected;
    public boolean isIFAASupport;
    // 是否支持Soter
    public boolean isSoterSupport;
    // 是否有权限
    public boolean isFingerprintPermissionGranted;
    // 是否有指纹
    public boolean hasEnrolledFingerprints;
}
