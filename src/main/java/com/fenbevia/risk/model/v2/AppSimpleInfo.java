/*
 * Serializable basic app record with the same nine fields as AppPackageInfo; AppInfo embeds one,
 * and SummeryInfoV2 holds another separately.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class AppSimpleInfo implements Serializable {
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
