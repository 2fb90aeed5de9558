/*
 * Lists native method declarations from smali. If the target directory is missing, it first
 * decodes a fixed APK into it with apktool, then walks every file under it. For each smali file
 * whose path contains a fixed package substring, it dumps every line with its class, and turns
 * each native method line into a hook-registration source line. Both results are written as UTF-8
 * text files into PWD.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class ToolEntry {
    private static final String PWD = System.getProperty("tools.dir", "D:\\AndroidProjects\\deadpoolv2\\plugin-xposed\\src\\main\\java\\com\\tomagoyaky\\smartkeeper\\xposed\\tools");
    /**
     * Stripped from absolute smali paths, so it must equal the prefix of the paths that
     * getAllFiles returns.
     */
    private static String dir_target = System.getProperty("tools.target", "D:\\tmp\\momo_8.9.5_c1-apktool");


    public static void main(String[] args) {
        try {
            File targetFile = new File(dir_target);
            if (!targetFile.exists()) {
                // Runs in PWD, so the apktool jar and the APK file name are resolved against that
                // directory.
                CMD("java -jar apktool_2.3.3.jar d -f momo_8.9.5_c1.apk -o " + dir_target);
            }
            StringBuilder sb = new StringBuilder();
            StringBuilder native_format_list = new StringBuilder();
            List<File> fileArrayList = ToolEntry.getAllFiles(targetFile);
            for (int i = 0; i < fileArrayList.size(); i++) {
                File smaliFile = fileArrayList.get(i);
                if (smaliFile.getName().endsWith(".smali") && smaliFile.getAbsolutePath().contains("immomo")) {
                    List<String> lines = org.apache.commons.io.FileUtils.readLines(smaliFile, "utf-8");
                    String clsName = "-unknow-";
                    for (int j = 0; j < lines.size(); j++) {
                        String line = lines.get(j);

                        // %80s right-aligns the dotted path in an 80-character column; unlike
                        // getClsName, this keeps the leading dot.
                        sb.append(String.format("%80s, %s\n", smaliFile.getAbsolutePath().replace(dir_target, "").replace(File.separator, ".").replace(".smali", ""), line));
                        System.out.println(String.format("File:%40s,Line:%5d -> %s", smaliFile.getName(), j, line));

                        clsName = getClsName(smaliFile);
                        // Both checks are substring tests. The spaces around native keep names
                        // such as nativeLoad from matching, and '.method ' limits the check to
                        // declaration lines.
                        if (line.contains(" native ") && line.contains(".method ")) {
                            String methodName = getMethodName(line);
                            // Class com.a.B and method load give hookPoints.add(new
                            // HookPoint("com.a.B", "load", observeMethodHookCallback));
                            native_format_list.append(String.format("hookPoints.add(new HookPoint(\"%s\", \"%s\", observeMethodHookCallback));\n", clsName, methodName));
                        }
                    }
                }
            }
            // The dumps are written only after all files are read, so an exception during the scan
            // leaves both output files unwritten.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(PWD, "native.list.txt"), sb.toString(), "utf-8");
            org.apache.commons.io.FileUtils.writeStringToFile(new File(PWD, "native.format.list.txt"), native_format_list.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getClsName(File smaliFile) {
        String cls = smaliFile.getAbsolutePath().replace(dir_target, "").replace(File.separator, ".").replace(".smali", "");
        // Removes everything up to and including the first dot (the leading separator or the
        // smali folder's rest), e.g. ".com.a.B" gives "com.a.B".
        cls = cls.substring(cls.indexOf('.') + 1);
        return cls;
    }

    public static String getMethodName(String method) {
        // '.method public static native load(I)V' starts just after ' native ' and ends at '(',
        // giving 'load'; callers pass only lines that contain ' native '.
        int start = method.indexOf(" native ") + " native ".length();
        return method.substring(start, method.indexOf('(', start));
    }

    /**
     * Static, so a second getAllFiles call in the same JVM also returns the entries from the
     * first.
     */
    private static List<File> filelist = new ArrayList<File>();


    private static List<File> getAllFiles(File f) {
        // f must be an existing directory, since listFiles returns null for anything else.
        File[] fs = f.listFiles();
        for (int i = 0; i < fs.length; i++) {
            File fi = fs[i];
            if (fi.isDirectory()) { //若是目录，则递归收集该目录下的文件
                getAllFiles(fi);
            } else {                 //若是文件，直接加入列表
                filelist.add(fi);
            }
        }
        return filelist;
    }


    public static String CMD(String cmd) throws IOException {
        System.out.println(cmd);
        Process process = Runtime.getRuntime().exec(cmd, null, new File(PWD));
        BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        // stderr is drained on another thread while stdout is read here, so a child that fills
        // either pipe first cannot stall both processes.
        CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> error.lines().map(l -> l + "\n").collect(Collectors.joining()));
        String line;
        StringBuffer buffer = new StringBuffer();
        StringBuffer error_buffer = new StringBuffer();
        while ((line = input.readLine()) != null)
            buffer.append(line + "\n");
        System.out.println(buffer.toString());
        error_buffer.append(errors.join());
        System.err.println(error_buffer.toString());
        // Only stdout is returned; stderr is printed after stdout ends, and the exit code is not
        // read.
        return buffer.toString();
    }
}
