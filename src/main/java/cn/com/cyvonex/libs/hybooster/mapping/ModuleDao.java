/*
 * Writes module rows (name, version and two base URLs) to module_entry by queuing Runnables on
 * DaoCenter's single-thread executor. Every call returns at once, and the change happens later in
 * call order. Each task takes the writable database from DaoCenter and runs its statements in one
 * transaction. DaoCenter.init() must have run first, or getInstance() is null.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class ModuleDao implements IDao {

    /**
     * 插入表数据
     */
    static void insertOrReplace(ModuleEntry module) {
        DaoCenter.getInstance().getExecutor().execute(new InsertOrReplaceTask(module));
    }

    /**
     * 删除当前模块表数据
     */
    static void deleteModule(String moduleName) {
        DaoCenter.getInstance().getExecutor().execute(new DeleteModuleTask(moduleName));
    }

    /**
     * 清楚当前表所有数据
     */
    static void clean() {
        DaoCenter.getInstance().getExecutor().execute(new CleanTask());
    }

    private static class InsertOrReplaceTask implements Runnable {
        private ModuleEntry mModuleEntry;

        InsertOrReplaceTask(ModuleEntry moduleEntry) {
            this.mModuleEntry = moduleEntry;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();

            // Deleting and then inserting in one transaction keeps at most one row per module name
            // from this path: writing module "mall" twice leaves a single row holding the second
            // values.
            database.delete(ModuleEntry.TABLE_NAME, ModuleEntry.COLUMN_MODULE_NAME + " = ?", new String[]{mModuleEntry.moduleName});
            ContentValues contentValues = new ContentValues();
            contentValues.put(ModuleEntry.COLUMN_MODULE_NAME, mModuleEntry.moduleName);
            contentValues.put(ModuleEntry.COLUMN_MODULE_VERSION, mModuleEntry.moduleVersion);
            contentValues.put(ModuleEntry.COLUMN_MODULE_BASE_URL, mModuleEntry.moduleBaseUrl);
            contentValues.put(ModuleEntry.COLUMN_MODULE_STATIC_URL, mModuleEntry.moduleBaseStaticUrl);
            database.insert(ModuleEntry.TABLE_NAME, null, contentValues);

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class DeleteModuleTask implements Runnable {
        private String moduleName;
        DeleteModuleTask(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // Removes only the rows whose module_name equals the given name; other modules are
            // untouched.
            database.delete(ModuleEntry.TABLE_NAME, ModuleEntry.COLUMN_MODULE_NAME + " = ?", new String[]{moduleName});
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class CleanTask implements Runnable {
        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null where clause deletes every row in module_entry.
            database.delete(ModuleEntry.TABLE_NAME, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

}
