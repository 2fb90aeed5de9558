package com.cyvonex.libs.vkhostutil;

/**
 * The hosts of one model (a group of APIs) for each environment.
 */
public abstract class HostAdapter {
    /**
     * The host used when the selected environment is "online".
     */
    public abstract String getOnline();

    public abstract String getPre();

    /** The host of a test environment named by its suffix. */
    public abstract String getTest(String suf);
}
