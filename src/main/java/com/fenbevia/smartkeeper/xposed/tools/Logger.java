package com.fenbevia.smartkeeper.xposed.tools;

/**
 * Console log of the desktop tools.
 */
public class Logger {
    public static void log(String msg) {
        System.out.println(msg);
    }
}
