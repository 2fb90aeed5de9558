/*
 * Owns one SQLite helper for the router database and one single-thread executor that every
 * database task in this package runs on. init() must run before getInstance() returns anything but
 * null, and before ModuleDao and RouterDao, which fetch their executor and helper through it. The
 * executor has one thread, so writes from update(), deleteModule() and clean() and reads from
 * getRouterTables() run one at a time in submission order. A query queued after an update
 * therefore sees that update. QueryTask merges router and module rows into RouterTable objects and
 * hands them to the callback on the executor thread.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 调用处不需管理线程，内部实现细节，无去管理
 */
public final class DaoCenter {

    private static final String DB_NAME = "hybooster_router_table";
    /**
     * Set by the first init call only; later calls keep that instance and ignore their context.
     */
    private static DaoCenter INSTANCE;

    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DaoCenter(context);
        }
    }

    public static DaoCenter getInstance() {
        return INSTANCE;
    }

    private volatile HyBoosterDbOpenHelper mDbHelper;
    /**
     * A single worker thread is what keeps database tasks from overlapping and keeps them in call
     * order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private DaoCenter(Context context) {
        // The helper gets the database name and schema version 3.
        mDbHelper = new HyBoosterDbOpenHelper(context, DB_NAME, null, 3);
    }

    Executor getExecutor() {
        return executor;
    }

    HyBoosterDbOpenHelper getDBHelper() {
        return mDbHelper;
    }

    /**
     * Returns at once; the callback runs later on the worker thread, not on the caller's thread.
     */
    public void getRouterTables(QueryCallback callback) {
        DaoCenter.getInstance().getExecutor().execute(new QueryTask(callback));
    }

    /**
     * Queues two tasks, the module row first and then the route rows, and each replaces the
     * existing rows for table.tableName.
     */
    void update(RouterTable table) {
        if (table == null) {
            return;
        }
        ModuleDao.insertOrReplace(new ModuleEntry(table.tableName, table.version, table.baseUrl, table.baseStaticUrl));
        RouterDao.insertOrReplace(table);
    }

    public void deleteModule(String moduleName) {
        // A null or empty name is ignored; otherwise the module's rows in both tables are queued
        // for deletion.
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        ModuleDao.deleteModule(moduleName);
        RouterDao.deleteModule(moduleName);
    }

    public void clean() {
        ModuleDao.clean();
        RouterDao.clean();
    }

    private class QueryTask implements Runnable {

        QueryCallback callback;

        QueryTask(QueryCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getReadableDatabase();
            // Both queries run inside one transaction, so the route rows and module rows are read
            // together.
            database.beginTransaction();
            Cursor cursor = database.query(RouterEntry.TABLE_NAME, RouterEntry.COLUMN_ALL,
                    null, null, null, null, RouterEntry.COLUMN_MODULE_NAME + " DESC");

            int moduleNameIndex = -1, originUrlIndex = -1, targetUrlIndex = -1;
            Map<String, RouterTable> mapTable = new HashMap<>();
            String moduleName = null;
            String originUrl = null;
            String targetUrl = null;
            RouterTable routerTable = null;

            while (cursor.moveToNext()) {

                // Column indexes are looked up on the first row only and reused, since the layout
                // is fixed for one cursor.
                if (moduleNameIndex == -1) {
                    moduleNameIndex = cursor.getColumnIndex(RouterEntry.COLUMN_MODULE_NAME);
                    originUrlIndex = cursor.getColumnIndex(RouterEntry.COLUMN_ORIGIN_URL);
                    targetUrlIndex = cursor.getColumnIndex(RouterEntry.COLUMN_TARGET_URL);
                }

                moduleName = cursor.getString(moduleNameIndex);
                originUrl = cursor.getString(originUrlIndex);
                targetUrl = cursor.getString(targetUrlIndex);

                // Groups rows by module: rows (a, /x, /lx), (a, /y, /ly), (b, /z, /lz) give table
                // a with two items and table b with one. A repeated origin URL within a module
                // keeps the last row's target.
                routerTable = mapTable.get(moduleName);
                if (routerTable == null) {
                    routerTable = new RouterTable(moduleName);
                    mapTable.put(moduleName, routerTable);
                }

                routerTable.putItem(originUrl, targetUrl);
            }

            cursor.close();

            cursor = database.query(ModuleEntry.TABLE_NAME, ModuleEntry.COLUMN_ALL,
                    null, null, null, null, ModuleEntry.COLUMN_MODULE_NAME + " DESC");

            int moduleVersionIndex = -1, moduleBaseUrlIndex = -1, moduleBaseStaticUrlIndex = -1;
            String moduleVersion = null;
            String moduleBaseUrl = null;
            String moduleBaseStaticUrl = null;

            while (cursor.moveToNext()) {
                if (moduleVersionIndex == -1) {
                    // The guard tests moduleVersionIndex, so module_name's index is looked up
                    // again here for this cursor instead of reusing the router cursor's value.
                    moduleNameIndex = cursor.getColumnIndex(ModuleEntry.COLUMN_MODULE_NAME);
                    moduleVersionIndex = cursor.getColumnIndex(ModuleEntry.COLUMN_MODULE_VERSION);
                    moduleBaseUrlIndex = cursor.getColumnIndex(ModuleEntry.COLUMN_MODULE_BASE_URL);
                    moduleBaseStaticUrlIndex = cursor.getColumnIndex(ModuleEntry.COLUMN_MODULE_STATIC_URL);
                }

                moduleName = cursor.getString(moduleNameIndex);
                moduleVersion = cursor.getString(moduleVersionIndex);
                moduleBaseUrl = cursor.getString(moduleBaseUrlIndex);
                moduleBaseStaticUrl = cursor.getString(moduleBaseStaticUrlIndex);

                // A module row with no route rows has no table in the map and is dropped, so that
                // module never appears in the result. A route group with no module row keeps null
                // version and URLs, and its available() returns false.
                routerTable = mapTable.get(moduleName);
                if (routerTable != null) {
                    routerTable.version = moduleVersion;
                    routerTable.baseUrl = moduleBaseUrl;
                    routerTable.baseStaticUrl = moduleBaseStaticUrl;
                }
            }

            cursor.close();

            database.setTransactionSuccessful();
            database.endTransaction();

            // Result order follows HashMap iteration, not the DESC order of the queries.
            Set<String> keys = mapTable.keySet();
            List<RouterTable> tables = new ArrayList<>();
            for (String key : keys) {
                tables.add(mapTable.get(key));
            }

            callback.onResult(tables);
        }
    }

}
