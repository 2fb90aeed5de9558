/*
 * Looks for signs of runtime hooking and debugging and records each finding in the security cache.
 * Between the base before() and start(), start() runs three scans in order: the current Java
 * stack, the memory-map lines returned by RuntimeUtil, and debugger indicators from the native
 * bridge and the platform Debug API. The stack and map scans write only when a match is found,
 * keyed by a method name or by the matching map line. The debugger scan always writes its five
 * keys.
 */
package com.fenbevia.risk.security.checks;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.abstracts.AbstractChecker;
import com.fenbevia.risk.common.util.RuntimeUtil;
import com.fenbevia.risk.natives.NativeBridge;

import java.util.List;

public class ThreatChecker extends AbstractChecker {
    public ThreatChecker(Context context) {
        super(context);
    }

    @Override
    public void initializer() {
        super.initializer();
    }

    @Override
    public void finalizer() {
        super.finalizer();
    }

    @Override
    public void start() throws PackageManager.NameNotFoundException {
        super.before();
        CheckStackTrace(context);
        CheckProcMaps(context);
        CheckDebuggable(context);

        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    private void CheckDebuggable(Context context) {
        // 初始化，标记没有被调试
        CacheManager.INSTANCE(context).putSecurity("debuggable", false);
        // 由native层读取进程及线程的TracerPid
        CacheManager.INSTANCE(context).putSecurity("tarce_pid", NativeBridge.tracePid());
        CacheManager.INSTANCE(context).putSecurity("tarce_task_pid", NativeBridge.traceTaskPid());
        // 由native层检测调试端口
        CacheManager.INSTANCE(context).putSecurity("debug_port", NativeBridge.debugPort());
        // 调用java代码api判断当前是否有调试器连接
        CacheManager.INSTANCE(context).putSecurity("debug_connect", android.os.Debug.isDebuggerConnected());
    }

    private void CheckStackTrace(Context context) {
        // A fresh exception records the stack as it stands inside this method, so its frames run
        // from this method outward through every caller to the thread's entry point.
        Exception e = new Exception();
        StackTraceElement[] trace = e.getStackTrace();

        int index = 0;
        for (int i = 0; i < trace.length; i++) {
            StackTraceElement local = trace[i];
            String className = local.getClassName();
            String methodName = local.getMethodName();
            // The key defaults to "unknowMethodName", and only frame 2 uses its own method name,
            // so every match found at any other frame is stored under that one shared key.
            String nMethodName = "unknowMethodName";
            if (i == 2) {
                nMethodName = trace[i].getMethodName();
            }

            // Appearances of this class are counted across frames; a single appearance writes
            // nothing, and the write happens once, when the count reaches 2.
            if (className.equals("com.android.internal.os.ZygoteInit")) {
                index++;
                if (index == 2) {
                    CacheManager.INSTANCE(context).putSecurity(nMethodName,"Substrate is active on the device.");
                }
            }

            // The class test uses contains, so inner or longer class names also match, while the
            // method name must match exactly.
            if (className.contains("com.saurik.substrate")) {
                if (methodName.equals("invoked")){
                    CacheManager.INSTANCE(context).putSecurity(nMethodName,"A method on the stack trace has been hooked using Substrate.");
                }
            }

            if (className.contains("de.robv.android.xposed.XposedBridge")
                    && methodName.equals("main")) {
                CacheManager.INSTANCE(context).putSecurity(nMethodName,"Xposed is active on the device.");
            }
            if (className.contains("de.robv.android.xposed.XposedBridge")
                    && methodName.equals("handleHookedMethod")) {
                CacheManager.INSTANCE(context).putSecurity(nMethodName,"A method on the stack trace has been hooked using Xposed.");
            }
        }
    }

    /**
     * Each map line is stored with the whole line as its key, so distinct lines give distinct
     * entries, and a line containing both markers is written twice.
     */
    private void CheckProcMaps(Context context) {
        List<String> mapslist = RuntimeUtil.getMapslistWithExtra(context);
        for (int i = 0; i < mapslist.size(); i++) {
            String item = mapslist.get(i);
            if (item.contains("com.saurik.substrate")){
                CacheManager.INSTANCE(context).putSecurity(item,"Substrate shared object found");
            }
            if (item.contains("XposedBridge.jar")) {
                CacheManager.INSTANCE(context).putSecurity(item,"Xposed JAR found");
            }
        }
    }
}
