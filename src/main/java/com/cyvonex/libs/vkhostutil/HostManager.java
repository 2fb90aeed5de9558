package com.cyvonex.libs.vkhostutil;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the host adapters by model, and the selected environment ("online",
 * "pre" or a test suffix).
 */
public class HostManager {
    private static final HostManager INSTANCE = new HostManager();

    private final Map<String, HostAdapter> mAdapters = new HashMap<>();
    /**
     * Starts as "online" until setEnv changes it; nothing here checks the value.
     */
    private String mEnv = "online";

    public static HostManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same model again replaces its adapter.
     */
    public synchronized void registHosts(String model, HostAdapter adapter) {
        mAdapters.put(model, adapter);
    }

    public synchronized void setEnv(String env) {
        mEnv = env;
    }

    public synchronized String getEnv() {
        return mEnv;
    }
}
