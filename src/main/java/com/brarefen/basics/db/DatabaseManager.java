/*
 * Keeps one lazily created helper for the whole process, built on the application context, and
 * hands out its single RecordDao. SQLite calls onCreate to make the table the first time the
 * database is opened. Schema version 1 has no upgrade steps.
 */
package com.brarefen.basics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, which holds the record of every file the tools wrote.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;
    private final RecordDao recordDao = new RecordDao(this);

    private DatabaseManager(Context context) {
        super(context, "basics.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the keys that RecordDao.insert puts. SQLite fills in id itself.
        db.execSQL("CREATE TABLE " + RecordDao.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT,"
                + " duration TEXT, type TEXT, createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
