/*
 * Builds an apktool decode command that unpacks an APK into a fixed target directory, and runs it
 * only when that directory does not yet exist. Both directories come from system properties, with
 * hard-coded fallbacks.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class CMDHelper {

    public static final String PWD = System.getProperty("tools.dir", "D:\\AndroidProjects\\deadpoolv2\\plugin-xposed\\src\\main\\java\\com\\tomagoyaky\\smartkeeper\\xposed\\tools");
    public static final String dir_tools = PWD + File.separator;
    public static final String dir_target = System.getProperty("tools.target", "D:\\tmp\\momo_8.9.5_c1-apktool");


    public static void apktool_disassembly(File apk, final PrintStream out, final PrintStream err) throws IOException, InterruptedException {
        // Runtime.exec splits this string on whitespace, so the tool directory, APK path and
        // target path must not contain spaces.
        String cmd = String.format("java -jar %sapktool_2.3.3.jar d -f %s -o %s", dir_tools, apk, dir_target);
        if (!new File(dir_target).exists()) {
            // 工作目录必须已存在，输出目录此时尚未创建
            CMDUitl.execute(cmd, PWD);
        }
    }
}
