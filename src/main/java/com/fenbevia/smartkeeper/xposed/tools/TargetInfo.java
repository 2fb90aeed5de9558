/*
 * Groups one smali file's path and class name with the MethodInfo records of the methods it
 * declares; "-unknow-" marks fields that have not been set.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.util.ArrayList;

public class TargetInfo {
    public String clsName;
    public String filePath;
    public ArrayList<MethodInfo> methodList;

    public TargetInfo() {
        clsName = "-unknow-";
        filePath = "-unknow-";
        methodList = new ArrayList<MethodInfo>();
    }
}
