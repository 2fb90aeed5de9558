/*
 * Records two booleans in the security cache from start(), under "isRunInVisualApp" and
 * "isMultiOpen". Both methods apply the same gate. They throw on a null context or on an empty
 * process or package name. They report true only when the current process name equals the package
 * name and the matching native bridge call agrees.
 */
package com.fenbevia.risk.security.checks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.abstracts.AbstractChecker;
import com.fenbevia.risk.common.util.RuntimeUtil;
import com.fenbevia.risk.natives.NativeBridge;

public class VisualAppChecker extends AbstractChecker {
    public VisualAppChecker(Context context) {
        super(context);
    }

    @Override
    public void initializer() {
        super.initializer();
    }

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void after() {
        super.after();
    }

    @Override
    public void finalizer() {
        super.finalizer();
    }

    @Override
    public void start() throws PackageManager.NameNotFoundException {
        // An exception from either check escapes start() before the base start() runs; if the
        // first check throws, the second key is never written.
        super.before();
        CacheManager.INSTANCE(context).putSecurity("isRunInVisualApp", isRunInVisualApp(context));
        CacheManager.INSTANCE(context).putSecurity("isMultiOpen", isMultiOpen(context));
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    public boolean isRunInVisualApp(Context context){

        if (context == null) {
            throw new IllegalArgumentException("the context must be notnull");
        }
        String pName = RuntimeUtil.getProcessName(context);
        if (TextUtils.isEmpty(pName)) {
            throw new RuntimeException("get process name failed");
        }
        //get package name from context
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("get package name failed");
        }
        // A secondary process such as "pkg:remote" has a name unequal to the package name, so the
        // result is false and, by short-circuit, the native call is skipped.
        return packageName.equals(pName) && NativeBridge.isRunInVisualApp();
    }


    public boolean isMultiOpen(Context context){

        if (context == null){
            throw new IllegalArgumentException("the context must be notnull");
        }
        String pName = RuntimeUtil.getProcessName(context);
        if (TextUtils.isEmpty(pName)) {
            throw new RuntimeException("get process name failed");
        }
        //get package name from context
        String packageName =context.getPackageName();
        if(TextUtils.isEmpty(packageName)){
            throw new RuntimeException("get package name failed");
        }

        // The native count must be at least 1; zero or a negative value yields false.
        return packageName.equals(pName) && NativeBridge.isMultiOpen() > 0;
    }
}
