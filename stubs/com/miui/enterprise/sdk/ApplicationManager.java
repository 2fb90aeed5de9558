// Stand-in for the MIUI enterprise SDK's ApplicationManager (only on MIUI devices): keeps the
// settings flags asked for each package (1 = keep alive); changes nothing in the system.
package com.miui.enterprise.sdk;

import java.util.HashMap;
import java.util.Map;

public class ApplicationManager {
    private static final ApplicationManager INSTANCE = new ApplicationManager();
    private final Map<String, Integer> settings = new HashMap<>();

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public void setApplicationSettings(String packageName, int flags, int userId) {
        settings.put(packageName, flags);
    }
}
