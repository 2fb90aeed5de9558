/*
 * Serializable snapshot of the local Bluetooth adapter: support and enable flags, address and
 * name, state and scan mode. It also holds bonded and scanned device lists, a permission flag and
 * a set of LE feature flags, all false until set.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothInfo implements Serializable {

    public boolean isSupport;
    public boolean isFeatureSupport;
    public boolean isDiscovering;
    // 蓝牙mac信息
    public String address;
    // 蓝牙名字
    public String name;
    public boolean isEnable;
    // 蓝牙状态
    public int state;
    // 蓝牙设备scan 模式
    public int scanMode;


    /**
     * A separate count that nothing here ties to bondedDevices.size(), so whoever fills the object
     * sets both.
     */
    public int bondedDevicesSize;
    /**
     * Both device lists are created empty for each instance, so devices can be added without a
     * null check.
     */
    public List<BluetoothDeviceData> bondedDevices = new ArrayList<>();

    public List<BluetoothDeviceData> scanDevices = new ArrayList<>();
    // 是否存在蓝牙权限
    public boolean hasPermission;


    public boolean isLePeriodicAdvertisingSupported;
    public boolean isLeCodedPhySupported;
    public boolean isMultipleAdvertisementSupported;
    public boolean isLeExtendedAdvertisingSupported;
    public boolean isOffloadedScanBatchingSupported;
    public boolean isOffloadedFilteringSupported;
    public boolean isLe2MPhySupported;
}
