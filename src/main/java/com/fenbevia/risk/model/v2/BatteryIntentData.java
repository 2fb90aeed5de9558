/*
 * Serializable battery readings. Every int starts at -1, so a value never filled in can be told
 * apart from a real 0; technology stays null until set.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class BatteryIntentData implements Serializable {


    /**
     * 电池健康状态
     */
    public int health = -1;
    /**
     * 毫伏数，表示电池电压
     */
    public int voltage = -1;

    public int power = -1;

    /**
     * 电池等级
     */
    public int scale = -1;

    public int pluged = -1;
    /**
     * 电池状态：充电状态
     */
    public int status = -1;

    /**
     * 以十分之一摄氏度为单位，表示温度
     */
    public int temperature = -1;

    /**
     * 电池技术
     * li-ion代表锂电池
     */
    public String technology;


}
