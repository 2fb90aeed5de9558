/*
 * Runs one environment check: start() calls the base before(), stores the result of
 * NativeBridge.checkEmulator under the "vm" key of the security cache, and then calls the base
 * start(), so the value is in the cache before the base start() runs.
 */
package com.fenbevia.risk.security.checks;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.abstracts.AbstractChecker;
import com.fenbevia.risk.natives.NativeBridge;

public class EmualtorChecker extends AbstractChecker {
    public EmualtorChecker(Context context) {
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
        CacheManager.INSTANCE(context).putSecurity("vm", NativeBridge.checkEmulator(context));
        super.start();
    }
    @Override
    public void stop() {
        super.stop();
    }
}
