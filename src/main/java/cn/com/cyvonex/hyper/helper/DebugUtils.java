package cn.com.cyvonex.hyper.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DebugUtils {

    /**
     * Lists one entry per annotated method of each registered bridge module, read by reflection;
     * any failure stops the scan and returns what was gathered so far.
     */
    static List<BridgeInfo> getAllBridgeInfo() {
        List<BridgeInfo> bridgeInfos = new ArrayList<>();
        try {
            Class engineClass = Class.forName("com.cyvonex.libs.hyper.HyperEngine");

            // 获取所有桥模块信息
            Field modulesField = engineClass.getDeclaredField("modules");
            modulesField.setAccessible(true);
            // Passing null reads the field as static; a non-static field would throw and end the
            // scan with an empty list.
            Map<String, Class> modules = (Map<String, Class>) modulesField.get(null);

            for (Map.Entry<String, Class> entry : modules.entrySet()) {
                Class moduleClass = entry.getValue();

                Class moduleAnnotationClass = Class.forName("com.cyvonex.libs.hyper.Module");

                // A module class without the annotation yields null here, and invoking name on
                // null throws and ends the whole scan.
                Annotation annotation = moduleClass.getAnnotation(moduleAnnotationClass);

                Method nameMethod = moduleAnnotationClass.getDeclaredMethod("name");

                // 桥名称
                String bridgeModuleName = (String) nameMethod.invoke(annotation);
                // 模块类名
                String classInfo = moduleClass.getCanonicalName();

                // 方法信息
                Method[] methods = moduleClass.getDeclaredMethods();
                for (Method method : methods) {
                    Class jsmethodAnnotationClass = Class.forName("com.taobao.weex.annotation.JSMethod");
                    Annotation jsmethodAnnotation = method.getAnnotation(jsmethodAnnotationClass);
                    // Only methods carrying this annotation are listed, so helpers in the same
                    // class are skipped.
                    if (jsmethodAnnotation != null) {
                        String methodName = method.getName();

                        BridgeInfo bridgeInfo = new BridgeInfo(classInfo, methodName, bridgeModuleName);
                        bridgeInfos.add(bridgeInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bridgeInfos;
    }

    /**
     * Reads the WebView cookie store straight from its SQLite file under the app's data directory.
     */
    static List<CookieInfo> getAllCookieInfos(Context context) {
        List<CookieInfo> cookieInfos = new ArrayList<>();
        String path = "app_webview/Default/Cookies";
        File  cookieFile = new File(context.getFilesDir().getParent(), path);
        // Opened read-write even though it is only queried; no file (no cookie yet) or a store that
        // cannot be opened (the WebView holds it locked) takes the toast branch.
        SQLiteDatabase database = null;
        try {
            database = !cookieFile.exists() ? null : SQLiteDatabase.openDatabase(cookieFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (database != null) {
            database.beginTransaction();
            Cursor cursor = database.query("cookies", null, null, null, null, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();

            int hostKeyIndex = cursor.getColumnIndex("host_key");
            int nameIndex = cursor.getColumnIndex("name");
            int valueIndex = cursor.getColumnIndex("value");
            int pathIndex = cursor.getColumnIndex("path");
            // The loop runs after the transaction has ended, while the cursor is still open.
            while (cursor.moveToNext()) {
                String hostKey = cursor.getString(hostKeyIndex);
                String cookiePath = cursor.getString(pathIndex);
                String name = cursor.getString(nameIndex);
                String value = cursor.getString(valueIndex);
                CookieInfo cookieInfo = new CookieInfo(hostKey, cookiePath, name, value);
                cookieInfos.add(cookieInfo);
            }
            cursor.close();
        } else {
            // Shows a long toast and returns an empty list.
            Toast.makeText(context, "打开Cookie数据库失败", Toast.LENGTH_LONG).show();
        }

        return cookieInfos;
    }
}
