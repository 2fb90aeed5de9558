/*
 * Serializable record of one accessibility service: int type, capability and flag fields, a
 * package-name array, id, description and a timeout. AccessibilityInfo keeps lists of these
 * records.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class AccessibilityData implements Serializable {
    public int eventTypes;
    public String[] packageNames;
    public int capabilities;
    public int flags;

    public String id;
    public String description;
    public boolean canRetrieveWindowContent;
    public long notificationTimeout;
    public int feedbackType;
}
