package cn.com.cyvonex.libs.hybooster;

import java.lang.reflect.Method;

/**
 * Calls hidden methods by name; failures are thrown to the caller.
 */
final class Reflection {

    private Reflection() {
    }

    /**
     * No-argument methods only.
     */
    static Object invokeStaticMethod(Class<?> clazz, String name) throws Exception {
        Method method = clazz.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    /**
     * Looks only at target's runtime class, not its superclasses; an exception thrown by the
     * method arrives wrapped in InvocationTargetException.
     */
    static Object invokeMethod(Object target, String name, Class[] types, Object[] args) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
