/*
 * Serializable call state change: timeMillis, an int state and the incoming number.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class CallStateData implements Serializable {
    public long timeMillis;
    public int state;
    public String incomingNumber;
}
