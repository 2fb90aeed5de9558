/*
 * Two lists of AccessibilityData, one for enabled services and one for installed services. Both
 * are created empty, so entries can be added without null checks.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessibilityInfo implements Serializable {
    public List<AccessibilityData> enabledAccessibilityServiceInfoList = new ArrayList<>();
    public List<AccessibilityData> installedAccessibilityServiceInfoList = new ArrayList<>();
}
