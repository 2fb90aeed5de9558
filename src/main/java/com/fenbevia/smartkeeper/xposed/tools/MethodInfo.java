/*
 * Holds one parsed smali method: its owning class, name, parameter descriptor, modifiers and body
 * lines, plus the keywords found in it; the class is Serializable.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MethodInfo implements Serializable {
    public String clsName;
    public String name;
    /**
     * Gets one entry per keyword hit, so the same keyword can appear several times.
     */
    public List<String> matcher;
    public String parameterTypes;
    public List<String> modifiers;
    private List<String> sublines;

    public MethodInfo(String clsName) {
        this.clsName = clsName;
        name = "-unknow-";
        matcher = new ArrayList<String>();
        sublines = new ArrayList<String>();
        parameterTypes = "";
        modifiers = new ArrayList<>();
    }

    public void setSublines(List<String> sublines) {
        // Stores the given list itself rather than a copy, so changes to the source list show
        // through.
        this.sublines = sublines;
    }

    public List<String> getSublines() {
        return sublines;
    }

    public String getSimpleInfo() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modifiers.size(); i++) {
            sb.append(modifiers.get(i) + " ");
        }
        return String.format("%s%s.%s(%s)", sb.toString(), clsName, name, parameterTypes);
    }

}
