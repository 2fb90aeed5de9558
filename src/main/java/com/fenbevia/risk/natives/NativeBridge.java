package com.fenbevia.risk.natives;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The device checks. The native library of the first build is not in the repository; these do the
 * same checks in Java from what the device exposes (/proc, Build).
 */
public class NativeBridge {

    /** Port of an attached native debugger server (android_server). */
    private static final String DEBUG_PORT_HEX = ":5D8A ";
    /**
     * Each mark is looked for as a plain substring of any line of /proc/self/maps; the first hit
     * returns true.
     */
    private static final String[] VIRTUAL_APP_MARKS = {"io.virtualapp", "com.lbe.parallel", "com.excelliance", "libva++", "com.parallel.space"};

    /**
     * Any one of these build properties, or the presence of /dev/qemu_pipe, is enough to report an
     * emulator. The context is not read.
     */
    public static boolean checkEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || new File("/dev/qemu_pipe").exists();
    }

    /** TracerPid of this process, 0 when nothing traces it. */
    public static int tracePid() {
        return tracerPid(new File("/proc/self/status"));
    }

    /** The first non-zero TracerPid among this process's threads, else 0. */
    public static int traceTaskPid() {
        // listFiles gives null when the directory cannot be read, and then this returns 0.
        File[] tasks = new File("/proc/self/task").listFiles();
        for (int i = 0; tasks != null && i < tasks.length; i++) {
            int pid = tracerPid(new File(tasks[i], "status"));
            if (pid != 0) {
                return pid;
            }
        }
        return 0;
    }

    /** Whether a debugger server listens on its port (/proc/net/tcp). */
    public static boolean debugPort() {
        return contains(new File("/proc/net/tcp"), DEBUG_PORT_HEX);
    }

    /** Whether a virtual-app host's code is mapped into this process. */
    public static boolean isRunInVisualApp() {
        for (String mark : VIRTUAL_APP_MARKS) {
            if (contains(new File("/proc/self/maps"), mark)) {
                return true;
            }
        }
        return false;
    }

    /** The Android user id of this process; above 0 the app runs as a second (cloned) copy. */
    public static int isMultiOpen() {
        // Android gives each user a uid range of 100000. For example, uid 1010123 gives 10, and
        // the owner user's uids give 0.
        return android.os.Process.myUid() / 100000;
    }

    /**
     * A missing or unreadable file, a missing TracerPid line or an unparsable value all give 0,
     * the same as "not traced".
     */
    private static int tracerPid(File status) {
        try {
            for (String line : FileUtils.readLines(status, "utf-8")) {
                if (line.startsWith("TracerPid:")) {
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim());
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The whole file is read before matching. Any read failure gives false, so an unreadable file
     * counts as "not found".
     */
    private static boolean contains(File file, String mark) {
        try {
            List<String> lines = FileUtils.readLines(file, "utf-8");
            for (String line : lines) {
                if (line.contains(mark)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
