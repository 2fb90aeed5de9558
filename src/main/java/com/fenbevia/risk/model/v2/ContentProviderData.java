/*
 * Serializable record of one content provider: name, authority, exported and enabled flags, and
 * separate read and write permissions.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class ContentProviderData implements Serializable {
    public String name;
    public String authority;
    public boolean exported;
    public boolean enabled;
    public String readPermission;
    public String writePermission;
}
