/*
 * Swaps the app process's IPackageManager for a dynamic proxy that forwards every call to the
 * original. inject gets the current ActivityThread, reads its sPackageManager, wraps that value
 * and stores the proxy back. It then writes the same proxy into the mPM field of the
 * PackageManager returned by context.getPackageManager(). That object holds its own reference in
 * mPM, which changing sPackageManager alone would leave pointing at the original.
 */
package com.fenbevia.risk.sdkv2.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PackageManageServiceProxy {
    // PMS, HOOK PackageManager
    @SuppressLint("PrivateApi")
    public static void inject(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");

        Method currentActivityThread = activityThreadClz.getDeclaredMethod("currentActivityThread");
        currentActivityThread.setAccessible(true);
        // currentActivityThread is static, so invoke takes null as the receiver.
        Object activityThread = currentActivityThread.invoke(null);

        Field sPackageManagerField = activityThreadClz.getDeclaredField("sPackageManager");

        sPackageManagerField.setAccessible(true);

        // The value read here is the delegate; it must be captured before the field is overwritten
        // below.
        Object mBase = sPackageManagerField.get(activityThread);

        Class<?> clazz_iPackageManager = Class.forName("android.content.pm.IPackageManager");

        // Unlike the activity manager hook, this proxy is defined in IPackageManager's own class
        // loader.
        Object newProxy = Proxy.newProxyInstance(clazz_iPackageManager.getClassLoader(), new Class[]{clazz_iPackageManager},
                new IPackageManagerHandler(mBase));

        sPackageManagerField.set(activityThread, newProxy);

        PackageManager packageManager = context.getPackageManager();

        // getDeclaredField runs on the runtime class of the PackageManager, since mPM is not
        // looked up on the abstract PackageManager type.
        Field field_mPM = packageManager.getClass().getDeclaredField("mPM");

        field_mPM.setAccessible(true);

        field_mPM.set(packageManager, newProxy);
    }

    /**
     * Delegates every IPackageManager call unchanged to the original instance; what it throws
     * reaches the caller as-is.
     */
    static class IPackageManagerHandler implements InvocationHandler {

        Object mBase;

        public IPackageManagerHandler(Object base) {
            mBase = base;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(mBase, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
