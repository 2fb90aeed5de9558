/*
 * Generates one proto3 schema file per model class by reflection. main lists a source directory,
 * turns each file name into a class in srcPackage, and writes a matching .proto file into the
 * output directory. For each class it writes the syntax, package and outer-class lines. It then
 * writes one import per distinct non-basic field type, and finally a message whose fields are
 * numbered in declared order. messageClass picks the class a field refers to, isCommonClassType
 * decides whether that class needs an import, and Converter turns the field into its proto type.
 */
package com.fenbevia.risk.model;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class ProtobufPluginEntry {


    /**
     * 在这里改
     */
    private static final String srcPackage = "com.fenbevia.risk.model.v2";
    /**
     * Written as the package line of every generated file; srcPackage is used only to prefix class
     * names for loading.
     */
    private static final String targetPackage = "com.fenbevia.risk.model.v2.protobuf";

    /**
     * The proto.src system property overrides this default; every file in the directory must be
     * named after a class in srcPackage.
     */
    private static final File dir_target = new File(System.getProperty("proto.src", "D:\\AndroidProjects\\deadpoolv2\\java-model\\src\\main\\java\\com\\tomagoyaky\\risk\\model\\v2"));
    /**
     * The proto.out system property overrides this default; generated files go here as <class
     * name>.proto.
     */
    private static final File dir_out = new File(System.getProperty("proto.out", "D:\\AndroidProjects\\deadpoolv2\\java-model\\src\\main\\java\\com\\tomagoyaky\\risk\\model\\proto\\"));

    public static void main(String[] args) {
        try {
            // listFiles returns null for a missing directory, so the loop then throws and control
            // lands in the catch below.
            File[] files = dir_target.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Keeps the text before the first dot, e.g. AudioInfo.java gives AudioInfo.
                String clsName = file.getName().split("\\.")[0];
                // A file with no matching class throws ClassNotFoundException, which ends the
                // whole run, so files later in the listing are not written.
                Class<?> cls = Class.forName(srcPackage + "." + clsName);
                // Every declared field, static ones included, becomes a message field.
                Field[] fields = cls.getDeclaredFields();
                HashMap<String, String> maps = new HashMap<>();
                StringBuilder sb = new StringBuilder("syntax = \"proto3\";\n");
                sb.append("package " + targetPackage + ";\n");
                sb.append("option java_outer_classname = \"" + clsName + "\";\n");
                for (int j = 0; j < fields.length; j++) {
                    Field field = fields[j];
                    // maps holds one entry per message name, so two fields of the same non-basic
                    // type give only one import line.
                    if (!isCommonClassType(field.getType()) && !maps.containsKey(messageClass(field).getSimpleName())) {
                        String item = "import \"" + messageClass(field).getSimpleName() + ".proto\"; //" + field.getName() + "," + field.getType().getCanonicalName() + "\n";
                        sb.append(item);
                        maps.put(messageClass(field).getSimpleName(), item);
                    }
                }
                sb.append("message " + clsName + " {\n");

                for (int j = 0; j < fields.length; j++) {
                    Field field = fields[j];
                    // Numbers start at 1 because 0 is not a valid proto field number. They follow
                    // the order getDeclaredFields returns, which the JVM does not promise to keep,
                    // so inserting a field shifts every later number. Example: if field 0 is
                    // List<AccessibilityData> enabledAccessibilityServiceInfoList, this writes
                    // "repeated AccessibilityData enabledAccessibilityServiceInfoList = 1;".
                    sb.append("\t" + Converter(field.getType(), messageClass(field)) + " " + field.getName() + " = " + (j + 1) + ";\n");
                }
                sb.append("}");
                // The false flag overwrites an existing file instead of appending to it.
                FileUtils.writeStringToFile(new File(dir_out, clsName + ".proto"), sb.toString(), "utf-8", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class whose message a field holds: a List's element class, otherwise the field's class.
     * Each message is written to "<simple name>.proto", which is what an import names.
     */
    private static Class<?> messageClass(Field field) {
        Type type = field.getGenericType();
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : field.getType();
    }

    /**
     * True means the field maps to a proto scalar or repeated scalar and needs no import. Because
     * the name is lowercased, String, String[] and boxed names such as Double or Boolean also
     * match.
     */
    private static boolean isCommonClassType(Class<?> cls) {
        switch (cls.getSimpleName().toLowerCase()) {
            case "double":
            case "float":
            case "int":
            case "long":
            case "boolean":
            case "string":

            case "double[]":
            case "float[]":
            case "int[]":
            case "long[]":
            case "boolean[]":
            case "string[]":
                return true;
        }
        return false;
    }

    /**
     * clsElement is read only for List fields. Any name not listed, e.g. BatteryIntentData, is
     * returned unchanged, so it names the message brought in by the matching import.
     */
    private static String Converter(Class<?> clsType, Class<?> clsElement) {
        String typeName = clsType.getSimpleName();
        switch (typeName) {
            case "double":
                return "double";
            case "float":
                return "float";
            case "int":
                return "int32";
            case "long":
                return "int64";
            case "boolean":
                return "bool";
            case "String":
                return "string";
            case "List":
                return "repeated " + clsElement.getSimpleName();
            case "double[]":
                return "repeated double";
            case "float[]":
                return "repeated float";
            case "int[]":
                return "repeated int32";
            case "long[]":
                return "repeated int64";
            case "boolean[]":
                return "repeated bool";
            case "String[]":
                return "repeated string";
        }
        return typeName;
    }

}
