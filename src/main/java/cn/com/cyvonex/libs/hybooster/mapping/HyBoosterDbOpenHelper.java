package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The module and router tables; an upgrade drops both and starts empty.
 */
final class HyBoosterDbOpenHelper extends SQLiteOpenHelper {

    HyBoosterDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ModuleEntry.SQL_CREATE_MODULE_ENTRY);
        db.execSQL(RouterEntry.SQL_CREATE_ROUTER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops before recreating, so any version change loses all rows. Downgrades are not
        // handled here; SQLiteOpenHelper's default throws for them.
        db.execSQL(ModuleEntry.SQL_DELETE_MODULE_ENTRY);
        db.execSQL(RouterEntry.SQL_DELETE_ROUTER_TABLE);
        onCreate(db);
    }
}
