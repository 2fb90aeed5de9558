/*
 * Shows JDK dynamic proxies on a small example. main wraps a MyObject in a proxy that implements
 * both MyInterface and MyInterface2. Calling foo on the proxy goes through MyInvocation, which
 * prints a line around the forwarded call.
 */
package com.fenbevia.risk.sdkv2.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DemoDynamicProxy {

    interface MyInterface {
        void foo();
    }

    interface MyInterface2 {

    }

    static class MyObject implements MyInterface, MyInterface2 {
        public void foo() {
            System.out.println("proxy foo");
        }
    }

    static class MyInvocation implements InvocationHandler {

        Object m_object;

        public MyInvocation() {

        }

        public MyInvocation(Object m_object) {
            this.m_object = m_object;
        }

        /**
         * Forwards each call to m_object by reflection; the prepare line is printed only for foo,
         * the finish line for every method.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            if ("foo".equals(method.getName())) {
                System.out.println(String.format(">>> call method '%s' prepare", method.getName()));
            }
            // An exception thrown by the target surfaces as InvocationTargetException, which this
            // method declares and does not unwrap.
            Object obj = method.invoke(m_object, args);
            System.out.println(String.format("<<< call method '%s' finish", method.getName()));
            return obj;
        }
    }

    public static void main(String[] args) {
        MyObject obj = new MyObject();
        System.out.println(obj);

        // Running main prints the object, then ">>> call method 'foo' prepare", "proxy foo" and
        // "<<< call method 'foo' finish".
        MyInterface inf = (MyInterface) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                new Class[]{MyInterface.class, MyInterface2.class},
                new MyInvocation(obj));

        inf.foo();
    }
}
