/*
 * Serializable app package summary with exactly the same nine field names and types as
 * AppSimpleInfo; times and apkSize are longs.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class AppPackageInfo implements Serializable {
    public String packageName;
    public long firstInstallTime;
    public long lastUpdateTime;
    public String label;
    public String versionName;
    public boolean isSystemApp;
    public long apkSize;

    public int installLocation;
    public int versionCode;
}
