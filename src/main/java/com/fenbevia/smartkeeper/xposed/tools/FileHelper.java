/*
 * Parses the smali text produced by apktool. It collects file paths from a directory tree, turns a
 * smali path into a dotted class name, and splits a '.method' declaration line into name,
 * parameter descriptor and modifiers. It then packs these with the method's body lines into a
 * MethodInfo.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileHelper {
    /**
     * Shared by every getAllFiles call, so paths collected by earlier calls stay in the list and
     * are returned again.
     */
    private static List<String> filelist = new ArrayList<String>();


    public static List<String> getAllFiles(String dir) {
        File dirFile = new File(dir);
        // dir must name an existing, readable directory, since listFiles returns null otherwise.
        File[] fs = dirFile.listFiles();
        for (int i = 0; i < fs.length; i++) {
            File f = fs[i];
            if (f.isDirectory()) { //若是目录，则递归收集该目录下的文件
                getAllFiles(f.getAbsolutePath());
            } else { //若是文件，直接加入列表
                filelist.add(f.getAbsolutePath());
            }
        }
        return filelist;
    }

    public static String getClsName(File smaliFile, String dir_target) {
        // Example with dir_target D:\t and file D:\t\smali\com\a\B.smali: the remainder
        // \smali\com\a\B.smali becomes .smali.com.a.B.smali, replace removes both .smali pieces to
        // leave .com.a.B, and the substring drops the leading dot to give com.a.B.
        String cls = smaliFile.getAbsolutePath().replace(dir_target, "").replace(File.separator, ".").replace(".smali", "");
        cls = cls.substring(1, cls.length());
        return cls;
    }

    public static String getMethodName(String method) {
        // The last space-separated token holds the name and descriptor, so '.method public static
        // a(I)V' gives 'a(I)V' and then 'a'.
        String tmp = method.trim().split(" ")[method.trim().split(" ").length - 1];
        return tmp.substring(0, tmp.indexOf('('));
    }

    private static int getMethodEndIndex(int methodStart, List<String> sublines) {
        for (int i = methodStart; i < sublines.size(); i++) {
            // Matching uses startsWith, so the end marker must begin the line with no indentation.
            if (sublines.get(i).startsWith(".end method"))
                return i;
        }
        return -1;
    }

    private static String getMethodParameterTypes(String method) {
        String tmp = method.trim().split(" ")[method.trim().split(" ").length - 1];
        int indexLeft = tmp.indexOf('(');
        // For 'a(Ljava/lang/String;I)V' this returns 'Ljava/lang/String;I', the text inside the
        // first pair of parentheses.
        return tmp.substring(indexLeft + 1, tmp.indexOf(')', indexLeft));
    }

    private static List<String> getMethodModifiers(String method) {
        List<String> modifiers = new ArrayList<>();
        String[] tmp = method.trim().split(" ");
        // Skips the first token (.method) and the last (name plus descriptor), so '.method public
        // static a(I)V' yields [public, static].
        for (int i = 1; i < tmp.length - 1; i++) {
            modifiers.add(tmp[i]);
        }
        return modifiers;
    }

    public static MethodInfo getMethodInfo(String clsName, List<String> lines, String dotMethodLine, int methodStart) {
        MethodInfo methodInfo = new MethodInfo(clsName);
        methodInfo.name = getMethodName(dotMethodLine);
        // The body runs from the .method line up to, but not including, .end method. It is a
        // subList view backed by lines, and a missing end marker yields -1, which subList rejects.
        methodInfo.setSublines(lines.subList(methodStart, getMethodEndIndex(methodStart, lines)));
        methodInfo.parameterTypes = getMethodParameterTypes(dotMethodLine);
        methodInfo.modifiers = getMethodModifiers(dotMethodLine);
        return methodInfo;
    }

    public static void writeStringToFile(File file, String SB) throws IOException {
        Logger.log("save: " + file.getAbsolutePath());
        org.apache.commons.io.FileUtils.writeStringToFile(file, SB, "utf-8");
    }

    @Deprecated
    public static HashMap<String, String> getValueCallMethod(String targetValue, MethodInfo methodInfo) {
        HashMap<String, String> hashMap = new HashMap<>();
        List<String> sublines = methodInfo.getSublines();
        // Wrapping the value in quotes limits matches to the exact string literal as it is written
        // in smali.
        targetValue = "\"" + targetValue + "\"";
        List<Integer> indexMatch = new ArrayList<>();
        for (int i = 0; i < sublines.size(); i++) {
            String line = sublines.get(i);
            if (line.contains(targetValue))
                indexMatch.add(i);
        }
        List<String> sub_const_string_list = new ArrayList<>();
        /** 通过直接查找对应匹配字符来获取const_string_line */
        for (int i = 0; i < indexMatch.size(); i++) {
            String line = sublines.get(indexMatch.get(i));
            if (line.startsWith("const-string") && line.contains(targetValue))
                sub_const_string_list.add(line);
        }
        /** 获得当前 const_string 使用寄存器，并获得所有使用该寄存器的行，过滤得到调用 */
        for (int i = 0; i < sub_const_string_list.size(); i++) {
            String[] split = sub_const_string_list.get(i).split(","); // 通过逗号进行分段，则[0]含指令与寄存器名。
            String temp = split[0];
            // For 'const-string v0, "x"' the first comma piece is 'const-string v0', so the second
            // space-separated token is the register name v0.
            String registeName = temp.split(" ")[1];

            for (int j = 0; j < sublines.size(); j++) {
                String line = sublines.get(j);

            }

        }

        return hashMap;
    }
}
