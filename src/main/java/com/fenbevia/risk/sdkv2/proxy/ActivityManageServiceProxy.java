/*
 * Replaces the process-wide IActivityManager held in an android.util.Singleton with a
 * java.lang.reflect.Proxy whose handler logs the method name of each call and forwards it to the
 * original object. inject picks the reflection path by SDK level, because the static field holding
 * the singleton differs: from API 26 it is ActivityManager.IActivityManagerSingleton, below that
 * ActivityManagerNative.gDefault. Both paths read the singleton's mInstance, wrap it, and write
 * the proxy back into that same field. Later lookups through that singleton therefore get the
 * proxy. Reflection failures leave inject as the checked exceptions it declares.
 */
package com.fenbevia.risk.sdkv2.proxy;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.fenbevia.risk.common.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityManageServiceProxy {
    //    AMS, HOOK IActivityManager
    public static void inject(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hookActivityManagerForOreo();
        } else {
            hookActivityManager();
        }
    }

    // 兼容android N，O之前
    @SuppressLint("PrivateApi")
    private static void hookActivityManager() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> amn_clz = Class.forName("android.app.ActivityManagerNative");
        Field f_gDefault = amn_clz.getDeclaredField("gDefault");
        f_gDefault.setAccessible(true);
        // gDefault is static, so get takes null as the receiver.
        Object gDefault = f_gDefault.get(null);

        Class<?> clazz_singleton = Class.forName("android.util.Singleton");
        // getDeclaredField sees only fields declared by the class it is called on, so mInstance is
        // looked up on Singleton rather than on the runtime class of gDefault.
        Field mInstance = clazz_singleton.getDeclaredField("mInstance");
        mInstance.setAccessible(true);
        // The current instance is read before the field is overwritten, because it becomes the
        // delegate the handler forwards to.
        Object mInstance_obj = mInstance.get(gDefault);

        Class clz_am = Class.forName("android.app.IActivityManager");
        // The proxy implements only IActivityManager and is created with the calling thread's
        // context class loader.
        mInstance.set(gDefault, Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class[]{clz_am}, new IActivityManagerHandler(mInstance_obj)));
    }

    // 兼容android O
    @SuppressLint("PrivateApi")
    private static void hookActivityManagerForOreo() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // 获取 ActivityManager 的 IActivityManagerSingleton 字段
        Field IActivityManagerSingletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");

        IActivityManagerSingletonField.setAccessible(true);

        // 获取字段值
        Object IActivityManagerSingleton_field_obj = IActivityManagerSingletonField.get(null);

        Class<?> clazz_singleton = Class.forName("android.util.Singleton");

        Field IActivityManagerSingleton_mInstance_field = clazz_singleton.getDeclaredField("mInstance");

        IActivityManagerSingleton_mInstance_field.setAccessible(true);

        // Same order as the pre-Oreo path: the wrapped instance is read first, then replaced
        // inside the same Singleton object.
        Object IActivityManagerSingleton_mInstance_field_obj = IActivityManagerSingleton_mInstance_field.get(IActivityManagerSingleton_field_obj);

        Class<?> iActivityManagerClazz = Class.forName("android.app.IActivityManager");

        // 生成代理，反代 mInstance
        IActivityManagerSingleton_mInstance_field.set(IActivityManagerSingleton_field_obj,
                Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                        new Class[]{iActivityManagerClazz}, new IActivityManagerHandler(IActivityManagerSingleton_mInstance_field_obj)
                )
        );
    }

    /**
     * Keeps the original IActivityManager and forwards each call to it with the same arguments, so
     * the proxy adds only logging.
     */
    static class IActivityManagerHandler implements InvocationHandler {

        private Object mBase;

        public IActivityManagerHandler(Object base) {
            mBase = base;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Calls named refContentProvider are forwarded without a log line; every other method
            // name is logged.
            if (!method.getName().equals("refContentProvider"))
                Logger.log("hook IActivityManager [" + method.getName() + "]");
            // An exception thrown by the real service reaches the caller as-is, not wrapped.
            try {
                return method.invoke(mBase, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
