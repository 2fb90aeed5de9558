package com.cyvonex.libs.hyper.webview;

import com.cyvonex.libs.hyper.HyperModule;
import com.taobao.weex.annotation.JSMethod;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 按方法名匹配 public 的 @JSMethod 方法
 */
public class DefaultMethodMatcher implements MethodMatchStrategy {
    @Override
    public void detectOverload(Class<? extends HyperModule> moduleClass) {
        Set<String> names = new HashSet<>();
        // getMethods covers public and inherited methods, so an overload split across a subclass
        // and its parent also throws.
        for (Method method : moduleClass.getMethods()) {
            // names.add returns false on a repeated name, which marks an overload.
            if (method.getAnnotation(JSMethod.class) != null && !names.add(method.getName())) {
                throw new IllegalArgumentException(moduleClass + " overloads bridge method " + method.getName());
            }
        }
    }

    @Override
    public Method match(Class<? extends HyperModule> moduleClass, String methodName) {
        for (Method method : moduleClass.getMethods()) {
            // Returns the first public @JSMethod with this name, or null when there is none.
            if (method.getName().equals(methodName) && method.getAnnotation(JSMethod.class) != null) {
                return method;
            }
        }
        return null;
    }
}
