/*
 * Flat serializable snapshot of device data in the v1 layout: identifier and SIM strings, debug
 * and emulator booleans, counters, and nested v1 records. Every nested record, list and map is
 * created at construction. Only the String fields start null, and primitives start at 0 or false.
 * The class has no logic; collectors fill the public fields directly.
 */
package com.fenbevia.risk.model;

import com.fenbevia.risk.model.v1.BatteryInfo;
import com.fenbevia.risk.model.v1.BluetoothInfo;
import com.fenbevia.risk.model.v1.ConanInfo;
import com.fenbevia.risk.model.v1.IFAAInfo;
import com.fenbevia.risk.model.v1.ProcessListInfo;
import com.fenbevia.risk.model.v1.SensorInfo;
import com.fenbevia.risk.model.v1.WifiInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SummeryInfoV1 implements Serializable {

    public String ph;
    public String android_id;
    public String IMEI;
    public String IMSI;
    public String PhoneNum;
    public String CPUType;
    public String CPUFirm;
    public String OPNAME;
    public String SIMOP;
    public String SIMID;
    public ArrayList<String> smp = new ArrayList<String>();
    public String nfp;
    public String isRoot;
    public boolean dbg;
    public boolean us;
    public String qm;
    public String aph;
    public String hk1;
    public String hk2;
    //电池信息
    public int current;
    public BatteryInfo bti = new BatteryInfo();
    //进程信息
    public ProcessListInfo psl = new ProcessListInfo();
    //传感器信息
    public SensorInfo sensors = new SensorInfo();
    //无线信息
    public WifiInfo wifi = new WifiInfo();
    public ConanInfo cona = new ConanInfo();
    //指纹密码
    public IFAAInfo ifa = new IFAAInfo();

    /**
     * These flat Wi-Fi strings sit beside the wifi object and wifiList; the class does nothing to
     * keep them consistent.
     */
    public String wifiBssid;
    public String wifiSsid;
    public String wifiStatus;
    public String signal;
    public String netMAC;
    public String wifiMAC;
    /**
     * Both maps start empty and map string keys to string values.
     */
    public Map<String, String> build = new HashMap<String, String>();
    public Map<String, String> buildProp = new HashMap<String, String>();
    public  String restaurant_id;
    public  String order_id;
    public String wifi_mac_f;
    //wifi信息
    public ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
    //蓝牙mac
    public BluetoothInfo btmac = new BluetoothInfo();
    //蓝牙记录
    public ArrayList<String> cbtmac = new ArrayList<String>();
    //通话记录
    public ArrayList<String> callHistory = new ArrayList<String>();
    //存储多媒体文件数量
    public long audioNums;
    public long dowNums;
    public int app_dbg;
    //模拟器检测
    public boolean vm;
    public boolean qemuFiles;
    public boolean goldfish;
    public boolean sb;
}
