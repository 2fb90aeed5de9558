/*
 * Serializable battery state built from two sub-records, both created at construction so neither
 * is null, plus a charging flag.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

    public BatteryIntentData batteryIntentData = new BatteryIntentData();
    public BatteryPepertyData batteryPepertyData = new BatteryPepertyData();
    public boolean isCharging;
}
