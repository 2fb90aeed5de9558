/*
 * Stores playback records in the record table, matched by online_class_id and holding a student id
 * and the start_time, current and time values. The static column list drives both the schema built
 * by DBControl and the projection used for reads. Each public operation that opens the database
 * releases it in a finally block. Records are written by class id, read back newest first by time,
 * counted per student, and pruned per student to the newest N.
 */
package com.cyvonex.app.playback.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordDBControl extends DBControl {
    private static RecordDBControl sInstance;
    /**
     * Column order here sets the schema order and the read projection; every column belongs to
     * DB_VERSION_1.
     */
    private static final List<Column> COLUMNS = new ArrayList<>();

    static {
        COLUMNS.add(new Column(DB_VERSION_1, Table.online_class_id.name(), "TEXT"));
        COLUMNS.add(new Column(DB_VERSION_1, Table.student_id.name(), "TEXT"));
        COLUMNS.add(new Column(DB_VERSION_1, Table.start_time.name(), "LONG"));
        COLUMNS.add(new Column(DB_VERSION_1, Table.current.name(), "LONG"));
        COLUMNS.add(new Column(DB_VERSION_1, Table.time.name(), "LONG"));
    }

    /**
     * Lazily creates one shared instance, so all callers share its open count and connection.
     */
    public static RecordDBControl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecordDBControl.class) {
                if (sInstance == null) {
                    sInstance = new RecordDBControl(context);
                }
            }
        }
        return sInstance;
    }

    protected RecordDBControl(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return Table.NAME;
    }

    @Override
    protected List<Column> getColumnList() {
        return COLUMNS;
    }

    /**
     * 根据onlineClassId修改或新增数据库内容
     */
    public int insertOrUpdate(Record record) {
        if (record == null) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {
            int rows = db.update(getTableName(), getContentValues(record),
                    getSelection(Table.online_class_id.name()), new String[]{record.onlineClassId});
            if (rows == 0) {
                long rowId = db.insert(getTableName(), null, getContentValues(record));
                // insert reports failure as -1, so only a non-negative row id counts.
                if (rowId >= 0) {
                    count++;
                }
            } else {
                count++;
            }
            db.setTransactionSuccessful();
        } catch (Throwable ignore) {
            // The finally block still runs. An exception before setTransactionSuccessful makes
            // endTransaction roll back, and then the database is released.
            return 0;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return count;
    }

    /**
     * Null ids are left out, so an update keeps the stored values and an insert leaves them NULL.
     * The three long fields are always written, 0 included.
     */
    private ContentValues getContentValues(Record record) {
        ContentValues values = new ContentValues();
        if (record.onlineClassId != null) {
            values.put(Table.online_class_id.name(), record.onlineClassId);
        }
        if (record.studentId != null) {
            values.put(Table.student_id.name(), record.studentId);
        }
        values.put(Table.start_time.name(), record.startTime);
        values.put(Table.current.name(), record.current);
        values.put(Table.time.name(), record.time);
        return values;
    }

    /**
     * 获取onlineClassId对应的数据记录
     */
    public Record getWithOnlineClassId(String onlineClassId) {
        if (TextUtils.isEmpty(onlineClassId)) {
            return null;
        }
        // Sorting by time descending means that if several rows share the class id, the newest one
        // is returned.
        Record result = null;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(getTableName(), getColumns(), getSelection(Table.online_class_id.name()),
                new String[]{onlineClassId}, null, null, Table.time.name() + " DESC", null);
        if (cursor == null) {
            closeDatabase();
            return null;
        }
        try {
            int indexOnlineClassId = cursor.getColumnIndex(Table.online_class_id.name());
            int indexStudentId = cursor.getColumnIndex(Table.student_id.name());
            int indexTime = cursor.getColumnIndex(Table.time.name());
            int indexStartTime = cursor.getColumnIndex(Table.start_time.name());
            int indexCurrent = cursor.getColumnIndex(Table.current.name());
            // With no matching row this returns null; finally still closes the cursor and the
            // database.
            if (!cursor.moveToFirst()) {
                return null;
            }
            result = new Record();
            result.onlineClassId = cursor.getString(indexOnlineClassId);
            result.studentId = cursor.getString(indexStudentId);
            result.startTime = cursor.getLong(indexStartTime);
            result.current = cursor.getLong(indexCurrent);
            result.time = cursor.getLong(indexTime);
        } catch (Exception e) {
            // Any read failure yields null rather than a partially filled record.
            return null;
        } finally {
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * 根据onlineClassId删除对应的数据
     */
    public int deleteWithOnlineClassId(String onlineClassId) {
        if (TextUtils.isEmpty(onlineClassId)) {
            return 0;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // Returns the number of rows removed; every row with this class id is deleted.
            return db.delete(getTableName(), getSelection(Table.online_class_id.name()), new String[]{onlineClassId});
        } finally {
            closeDatabase();
        }
    }

    /**
     * 计算对应studentId在数据库中含有的数据量
     */
    public long count(String studentId) {
        SQLiteDatabase db = openDatabase();
        // COUNT(*) returns a single row, so the first column holds the total; a student with no
        // rows gives 0.
        String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE " + Table.student_id.name() + "=?;";
        Cursor cursor = db.rawQuery(sql, new String[]{studentId});
        if (cursor == null) {
            return 0;
        }
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            Long count = cursor.getLong(0);
            return count == null ? 0 : count;
        } finally {
            cursor.close();
            closeDatabase();
        }
    }

    /**
     * 删除在时间轴数据制定数据量之后的数据
     */
    public int deleteCountAfter(String studentId, int afterCount) {
        if (TextUtils.isEmpty(studentId) || afterCount < 0) {
            return 0;
        }
        // Take times 50, 40, 30, 20, 10 and afterCount 3: the limited query returns 50, 40, 30,
        // its last row sets the cutoff at 30, and 20 and 10 are deleted. With afterCount 0 the
        // limit yields no row, so nothing is deleted. With fewer rows than afterCount the cutoff
        // is the oldest row, so nothing older exists to delete.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(getTableName(), new String[]{Table.time.name()}, getSelection(Table.student_id.name()),
                new String[]{studentId}, null, null, Table.time.name() + " DESC", String.valueOf(afterCount));
        if (cursor == null) {
            closeDatabase();
            return 0;
        }

        try {
            int indexTime = cursor.getColumnIndex(Table.time.name());
            boolean exist = cursor.moveToLast();
            if (!exist) {
                return 0;
            }
            long time = cursor.getLong(indexTime);
            // Deletes only this student's rows older than the cutoff; rows tied at the cutoff are
            // kept.
            return db.delete(getTableName(), getSelection(Table.student_id.name()) + " AND " + Table.time.name() + "<?",
                    new String[]{studentId, String.valueOf(time)});
        } finally {
            cursor.close();
            closeDatabase();
        }
    }

    private String[] getColumns() {
        String[] columns = new String[COLUMNS.size()];
        for (int i = 0; i < COLUMNS.size(); i++) {
            columns[i] = COLUMNS.get(i).key;
        }
        return columns;
    }

    /**
     * Joins keys as equality tests with positional arguments, so "a" and "b" give a=? AND b=?. No
     * keys yield null, which SQLiteDatabase treats as no filter.
     */
    private String getSelection(String... keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(256);
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(key);
            sb.append("=?");
        }
        return sb.toString();
    }

    /**
     * Plain holder for one row; the long fields stay 0 unless set.
     */
    public static class Record {
        public String onlineClassId;
        public String studentId;
        public long startTime;
        public long current;
        public long time;
    }

    /**
     * Constant names double as column names through name(), so renaming a constant renames the
     * column in both schema and queries. NAME is the table name.
     */
    enum Table {
        online_class_id,
        start_time,
        current,
        time,
        student_id;

        public static final String NAME = "record";
    }
}
