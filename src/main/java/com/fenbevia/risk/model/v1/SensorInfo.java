/*
 * Serializable holder of two int counters and two strings, used as SummeryInfoV1.sensors.
 */
package com.fenbevia.risk.model.v1;

import java.io.Serializable;

public class SensorInfo  implements Serializable {
    public int count;
    public int changed;
    public String sfh;
    public String mc;

}
