/*
 * Aggregates details of one app: an AppSimpleInfo, signatures, application strings, and lists of
 * component and permission records. All lists and appSimpleInfo are created at construction. A
 * fresh instance therefore holds empty lists rather than nulls, while the description,
 * processName, sourceDir and dataDirectory strings start null until filled.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppInfo implements Serializable {

    // app基本信息
    public AppSimpleInfo appSimpleInfo = new AppSimpleInfo();

    // 签名信息
    public List<SignatureData> signatures = new ArrayList<>();

    // application
    public String description;
    public String processName;
    public String sourceDir;
    // 数据存放路径
    public String dataDirectory;
    // activity
    public List<ActivityData> activities = new ArrayList<>();
    // contentprovider
    public List<ContentProviderData> contentProviders = new ArrayList<>();

    // service
    public List<ServiceData> services = new ArrayList<>();

    // broadcastreceiver
    public List<BroadcastReceiverData> broadcastReceivers = new ArrayList<>();

    // defined_permission
    public List<PermissionData> definedPermissions = new ArrayList<>();

    // uses_permission
    public List<UsedPermissionData> usedPermissions = new ArrayList<>();
}
