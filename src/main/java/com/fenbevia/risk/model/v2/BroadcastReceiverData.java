/*
 * Serializable record of one broadcast receiver: name, exported and enabled flags, and the
 * required permission.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class BroadcastReceiverData implements Serializable {
    public String name;
    public boolean exported;
    public boolean enabled;
    public String permission;
}
