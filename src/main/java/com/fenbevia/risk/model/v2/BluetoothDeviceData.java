/*
 * Serializable record of one Bluetooth device: name, address, class and UUID strings, type and
 * bond state, and scan values such as rssi, tx power and timestampNanos.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class BluetoothDeviceData implements Serializable {
    public String name;
    public String address;
    public int type;
    public int bondState;
    public String bluetoothClass;
    public String Uuids;
    public String bluetoothDeviceInfo;

    public int rssi;
    public int txPower;
    public String serviceUuids;
    public long timestampNanos;
    public int txPowerLevel;
    public String advertiseFlags;
    public int majorDeviceClass;
}
