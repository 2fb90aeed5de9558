package com.cyvonex.management;

import com.alibaba.android.arouter.core.LogisticsCenter;

import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part that a device and the build's Gradle plugins do for the app, done here for the
 * start runner and the tests: a process whose name is the package (the app's main-process check
 * reads /proc/&lt;pid&gt;/cmdline) and the ARouter route tables registered before ARouter.init.
 */
public final class Host {
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$management",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$management",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$management",
    };

    private Host() {
    }

    /** Starts a process named after the package and gives its pid to the app. End it with destroy(). */
    public static Process mainProcess() throws Exception {
        Process child = new ProcessBuilder("bash", "-c", "exec -a com.cyvonex.management cat").start();
        // until bash has run exec, the cmdline is still bash's own
        Path cmdline = Paths.get("/proc/" + child.pid() + "/cmdline");
        for (int i = 0; i < 500 && !new String(Files.readAllBytes(cmdline)).startsWith("com.cyvonex.management"); i++) {
            Thread.sleep(10);
        }
        ShadowProcess.setPid((int) child.pid());
        return child;
    }

    /** Registers the generated route tables as the arouter-register plugin would. */
    public static void registerRoutes() throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String table : ROUTE_TABLES) {
            try {
                Class.forName(table);
            } catch (ClassNotFoundException e) {
                continue;
            }
            register.invoke(null, table);
        }
    }
}
