package com.cyvonex.management;

import com.alibaba.android.arouter.core.LogisticsCenter;

import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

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

    /**
     * volatile because clients call select on their own threads while a test swaps the rule.
     */
    private static volatile Function<URI, Proxy> route;
    /**
     * Static, so registration happens once per JVM for all tests.
     */
    private static boolean routesRegistered;
    /**
     * One selector for every test: the code's HTTP clients that are built once keep the selector
     * that was the default then, so that one must follow the test that runs now.
     */
    private static final ProxySelector SELECTOR = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            Function<URI, Proxy> current = route;
            // URIs without a host, and times with no rule, go direct.
            Proxy proxy = current == null || uri.getHost() == null ? null : current.apply(uri);
            // select must return a non-empty list; NO_PROXY means a direct connection.
            return Collections.singletonList(proxy == null ? Proxy.NO_PROXY : proxy);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    private Host() {
    }

    /** Sends the connections of this test where {@code rule} says (null: direct); null ends it. */
    public static void route(Function<URI, Proxy> rule) {
        route = rule;
        // Set again on every call, so the default is always this shared selector even if something
        // replaced it.
        ProxySelector.setDefault(SELECTOR);
    }

    /** Sends the *.example hosts of this test to {@code address}. */
    public static void routeExampleHosts(InetSocketAddress address) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        route(uri -> uri.getHost().endsWith(".example") ? proxy : null);
    }

    /** Starts a process named after the package and gives its pid to the app. End it with destroy(). */
    public static Process mainProcess() throws Exception {
        // exec -a gives cat the package name as argv[0]. cat keeps the process alive on its open
        // stdin until destroy().
        Process child = new ProcessBuilder("bash", "-c", "exec -a com.cyvonex.management cat").start();
        // until bash has run exec, the cmdline is still bash's own
        Path cmdline = Paths.get("/proc/" + child.pid() + "/cmdline");
        // Polls at most 500 times 10 ms (5 s), then goes on even if the name never changed.
        for (int i = 0; i < 500 && !new String(Files.readAllBytes(cmdline)).startsWith("com.cyvonex.management"); i++) {
            Thread.sleep(10);
        }
        ShadowProcess.setPid((int) child.pid());
        return child;
    }

    /** Registers the generated route tables as the arouter-register plugin would, once (ARouter keeps them). */
    public static void registerRoutes() throws Exception {
        if (routesRegistered) {
            return;
        }
        // Set before registering, so a failing register is not tried again in later tests.
        routesRegistered = true;
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String table : ROUTE_TABLES) {
            try {
                Class.forName(table);
            } catch (ClassNotFoundException e) {
                // Tables absent from the class path are skipped.
                continue;
            }
            register.invoke(null, table);
        }
    }
}
