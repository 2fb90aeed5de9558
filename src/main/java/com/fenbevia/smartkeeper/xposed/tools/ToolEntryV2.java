/*
 * Takes an APK path and, if the configured target directory is missing, decodes the APK into it
 * with apktool. It then parses every smali file under that directory into TargetInfo and
 * MethodInfo records. Each method is checked against a fixed keyword list by substring match on
 * its body lines, modifiers, parameter descriptor and name. One line per method is written to
 * output.list.txt in the tools directory.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ToolEntryV2 {

    public static void main(String[] args) {
        try {
            // 验证输入
            checkArgs(args);
            // apktool分解apk
            CMDHelper.apktool_disassembly(new File(args[0]), System.out, System.err);
            /** 获得所有目标文件 */
            List<TargetInfo> targetInfoList = new ArrayList<>();
            // The result is FileHelper's static list, so it includes any paths collected earlier
            // in the same JVM.
            List<String> fileArrayList = FileHelper.getAllFiles(CMDHelper.dir_target);
            for (int i = 0; i < fileArrayList.size(); i++) {
                File smaliFile = new File(fileArrayList.get(i));
                String absolutePath = smaliFile.getAbsolutePath();
                Logger.log(String.format("[%05d] %s", i, absolutePath));
                // 过滤出smali文件
                if (smaliFile.getName().endsWith(".smali")) {
                    TargetInfo targetInfo = new TargetInfo();
                    targetInfo.filePath = absolutePath;
                    // 分离类名
                    targetInfo.clsName = FileHelper.getClsName(smaliFile, CMDHelper.dir_target);
                    // 获得文件所有内容
                    List<String> lines = org.apache.commons.io.FileUtils.readLines(smaliFile, "utf-8");
                    for (int j = 0; j < lines.size(); j++) {
                        String line = lines.get(j);
                        // 仅过滤出方法
                        if (line.startsWith(".method ")) {
                            // j is the index of the .method line, so the stored body begins with
                            // the declaration line itself.
                            targetInfo.methodList.add(FileHelper.getMethodInfo(targetInfo.clsName, lines, line, j));
                        }
                    }
                    targetInfoList.add(targetInfo);
                }
            }

            // 设置搜索关键字
            String[] strings = new String[]{
                    "AES",
                    "Lcom/immomo/molive/foundation/util/b/q;->a(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)V",
            };
            List<MethodInfo> matchList = new ArrayList<>();
            // 遍历所有目标
            for (int i = 0; i < targetInfoList.size(); i++) {
                TargetInfo targetInfo = targetInfoList.get(i);
                Logger.log(String.format("analysis_%d '%s'", i, targetInfo.clsName));
                // 设置遍历关键字
                for (int k = 0; k < strings.length; k++) {
                    String keyString = strings[k];
                    // 遍历方法
                    for (int j = 0; j < targetInfo.methodList.size(); j++) {
                        MethodInfo targetInfoMethod = targetInfo.methodList.get(j);
                        // 遍历方法内容匹配
                        for (int m = 0; m < targetInfoMethod.getSublines().size(); m++) {
                            // 匹配方法内容
                            if (targetInfoMethod.getSublines().get(m).contains(keyString)) {
                                // Each matching body line adds the keyword again, so a keyword
                                // used on three lines appears three times in matcher.
                                targetInfoMethod.matcher.add(keyString);
                            }
                        }
                        // 遍历方法修饰符匹配
                        for (int m = 0; m < targetInfoMethod.modifiers.size(); m++) {
                            // 匹配方法修饰符
                            if (targetInfoMethod.modifiers.get(m).contains(keyString)) {
                                targetInfoMethod.matcher.add(keyString);
                            }
                        }
                        // 匹配方法参数类型
                        if (targetInfoMethod.parameterTypes.contains(keyString)) {
                            targetInfoMethod.matcher.add(keyString);
                        }
                        // 匹配方法名
                        if (targetInfoMethod.name.contains(keyString)) {
                            targetInfoMethod.matcher.add(keyString);
                        }
                        // Every method is added during the first keyword pass, whether or not
                        // anything matched. contains compares by identity because MethodInfo does
                        // not override equals, so it only blocks repeat adds on later keyword
                        // passes.
                        if (!matchList.contains(targetInfoMethod)) {
                            matchList.add(targetInfoMethod);
                        }
                    }
                }
            }
            // 格式化打印输出
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < matchList.size(); i++) {
                MethodInfo methodInfo = matchList.get(i);
                // Each line holds the index, the getSimpleInfo text, the matcher list rendered by
                // ArrayListUtil in braces, and the default Object.toString of the record.
                sb.append(String.format("+++ [%d] %s,{%s} %s\n", i, methodInfo.getSimpleInfo(), ArrayListUtil.toString(methodInfo.matcher), methodInfo.toString()));
            }
            String fileOutput = "output.list.txt";
            // dir_tools already ends with a separator, so plain concatenation forms the path.
            FileHelper.writeStringToFile(new File(CMDHelper.dir_tools + fileOutput), sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkArgs(String[] args) throws FileNotFoundException {
        // With no arguments, the usage line is logged and the JVM exits with status 0 before any
        // work is done.
        if (args.length == 0) {
            Logger.log("Usage:java -jar tool.jar <demo.apk>");
            System.exit(0);
        }
        // The existence check runs only when exactly one argument is given.
        if (args.length == 1 && !new File(args[0]).exists())
            throw new FileNotFoundException(args[0]);
    }
}
