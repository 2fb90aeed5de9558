/*
 * Writes route rows to router_entry, one row per origin-to-target URL pair of a module, by queuing
 * tasks on DaoCenter's single-thread executor. Calls return at once, and the tasks run later in
 * submission order, each inside a transaction on the writable database. DaoCenter.update() queues
 * the module row just before the routes written here.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Set;

final class RouterDao implements IDao {

    /**
     * 插入表
     */
    static void insertOrReplace(RouterTable table) {
        DaoCenter.getInstance().getExecutor().execute(new InsertOrReplaceTask(table));
    }

    /**
     * 删除当前模块的路由数据
     */
    static void deleteModule(String moduleName) {
        DaoCenter.getInstance().getExecutor().execute(new DeleteTask(moduleName));
    }

    /**
     * 清楚所有表数据
     */
    static void clean() {
        DaoCenter.getInstance().getExecutor().execute(new CleanTask());
    }

    private static class InsertOrReplaceTask implements Runnable {
        private RouterTable table;

        InsertOrReplaceTask(RouterTable table) {
            this.table = table;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null table still opens and commits an empty transaction.
            if (table != null) {
                // All existing routes for the module are removed first, so afterwards the rows
                // match items exactly. For example, items {/a → /local/a, /b → /local/b} replace
                // whatever the module had with those two rows.
                database.delete(RouterEntry.TABLE_NAME, RouterEntry.COLUMN_MODULE_NAME + "= ?", new String[]{table.tableName});

                Set<Map.Entry<String, String>> entry = null;

                // With null or empty items only the delete runs, which leaves the module with no
                // routes; DaoCenter's query then leaves that module out of its result.
                if (table.items != null && table.items.size() > 0) {
                    entry = table.items.entrySet();
                } else {
                    entry = null;
                }

                if (entry != null) {
                    ContentValues contentValues = null;

                    for (Map.Entry<String, String> item : entry) {
                        // A new ContentValues is built for each pair, so no value carries over
                        // between rows.
                        contentValues = new ContentValues();
                        contentValues.put(RouterEntry.COLUMN_MODULE_NAME, table.tableName);
                        contentValues.put(RouterEntry.COLUMN_ORIGIN_URL, item.getKey());
                        contentValues.put(RouterEntry.COLUMN_TARGET_URL, item.getValue());
                        database.insert(RouterEntry.TABLE_NAME, null, contentValues);
                    }
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class DeleteTask implements Runnable {
        private String moduleName;
        DeleteTask(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // Deletes only this module's routes; its module_entry row is handled separately by
            // ModuleDao.
            database.delete(RouterEntry.TABLE_NAME, RouterEntry.COLUMN_MODULE_NAME + "= ?", new String[]{moduleName});
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class CleanTask implements Runnable {

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null where clause removes every route of every module.
            database.delete(RouterEntry.TABLE_NAME, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
