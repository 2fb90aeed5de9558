/*
 * Serializable holder of battery readings as ints plus a technology string; each int is 0 when
 * unset.
 */
package com.fenbevia.risk.model.v1;

import java.io.Serializable;

public class BatteryInfo implements Serializable {
    public int voltage;
    public int temperature;
    public int power;
    public int scale;
    public String technology;
    public int pluged;
    public int health;
    public int status;
}
