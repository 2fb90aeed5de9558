/*
 * Serializable description of one activity component: names, label, target, exported and enabled
 * flags, and the required permission. AppInfo.activities holds a list of these.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class ActivityData implements Serializable {
    public String packageName;
    public String name;
    public String parentName;
    public String label;
    public String targetActivity;
    public boolean exported;
    public boolean enabled;
    public String permission;
}
