package com.cyvonex.app.playback.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonex.app.playback.db.DBControl;
import com.cyvonex.app.playback.db.RecordDBControl;

/**
 * The playback database ("playback_db"); it holds the resume-point table of RecordDBControl.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper sInstance;

    /**
     * One instance per process, built on the application context so the singleton never holds on
     * to an activity.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private final Context mContext;

    private DBHelper(Context context) {
        super(context, DBControl.DB_NAME, null, DBControl.DB_DEFAULT_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet. The table
        // layout comes from RecordDBControl.
        db.execSQL(RecordDBControl.getInstance(mContext).generateCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
