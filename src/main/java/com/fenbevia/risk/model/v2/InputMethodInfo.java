/*
 * Serializable record of one input method: id, service, package, component and settings activity
 * as strings, plus subtype count and default resource id.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class InputMethodInfo implements Serializable {
    public String id;
    public String serviceName;
    public String packageName;
    public String componentName;
    public String settingsActivity;
    public int subtypeCount;
    public int defaultResourceId;
}
