/*
 * Base for table classes that share one SQLite database. A subclass supplies a table name and
 * column list, from which generateCreateSQL builds the schema. Callers borrow a writable database
 * with openDatabase and return it with closeDatabase. The borrows are reference counted under the
 * instance lock, so the database opens on the first borrow and closes when the last one is
 * returned. Each openDatabase must be matched by exactly one closeDatabase, error paths included.
 */
package com.cyvonex.app.playback.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvonex.app.playback.db.helper.DBHelper;

import java.util.Iterator;
import java.util.List;

public abstract class DBControl {

    public static final int DB_DEFAULT_VERSION = 1;

    public static final String DB_NAME = "playback_db";

    public static final int DB_VERSION_1 = 1;

    private SQLiteDatabase mDB;
    /**
     * Number of outstanding openDatabase calls; mDB is non-null only while this is above zero.
     */
    private int mDBCount = 0;
    private DBHelper mDBHelper;

    /**
     * One table column. The key and type go into the CREATE statement; generateCreateSQL does not
     * read dbVersion.
     */
    public static class Column {
        public final int dbVersion;
        public final String key;
        public final String type;

        public Column(int dbVersion, String key, String type) {
            this.dbVersion = dbVersion;
            this.key = key;
            this.type = type;
        }
    }

    protected DBControl(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    protected abstract String getTableName();

    protected abstract List<Column> getColumnList();

    /**
     * Always prepends an autoincrementing _id. For example, columns a TEXT and b LONG on table t
     * yield CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b LONG);
     */
    public final String generateCreateSQL() {
        StringBuffer sb = new StringBuffer(128);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(getTableName());
        sb.append(" ");

        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        List<Column> columns = getColumnList();
        Iterator<Column> iterator = columns.iterator();
        while (iterator.hasNext()) {
            Column column = iterator.next();
            sb.append(", ").append(column.key).append(" ").append(column.type);
        }
        sb.append(");");

        return sb.toString();
    }

    public final SQLiteDatabase openDatabase() {
        synchronized (this) {
            if (mDBCount < 0) {
                throw new RuntimeException("Database count error: " + mDBCount);
            }
            if (mDBCount == 0) {
                mDB = mDBHelper.getWritableDatabase();
            }
            mDBCount++;
            return mDB;
        }
    }

    public final void closeDatabase() {
        synchronized (this) {
            // A close with no outstanding open is unmatched, so it throws instead of driving the
            // count negative.
            if (mDBCount < 1) {
                throw new RuntimeException("Database count error: " + mDBCount);
            }
            mDBCount--;
            if (mDBCount == 0) {
                mDB.close();
                mDB = null;
            }
        }
    }
}
