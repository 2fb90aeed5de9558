/*
 * Serializable set of six long battery property values. Each starts at -1 to mark a value that was
 * never read, so a reading of 0 is a real value; the units are given in the field comments.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class BatteryPepertyData implements Serializable {
    /**
     * 当前平均电流
     * BATTERY_PROPERTY_CURRENT_AVERAGE
     */
    public long prperty_average = -1;
    /**
     * 瞬时电流（uA）
     * BATTERY_PROPERTY_CURRENT_NOW
     */
    public long prperty_currentNow = -1;
    /**
     * 剩余电量
     * 比率,10代表10%
     * BATTERY_PROPERTY_CAPACITY
     */
    public long prperty_capacity = -1;
    /**
     * 剩余电量(单位是microampere-hour)
     * BATTERY_PROPERTY_CHARGE_COUNTER
     */
    public long prperty_chargeCounter = -1;

    /**
     * 充电状态
     * BATTERY_PROPERTY_STATUS
     */
    public long prperty_status = -1;
    /**
     * 获取可用的剩余电池能量(单位是纳瓦时nano-watt-hours)
     * BATTERY_PROPERTY_ENERGY_COUNTER
     */
    public long prperty_energyCounter = -1;
}
