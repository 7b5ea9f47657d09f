/*
 * Copies a RecordEntity field by field into ContentValues and inserts it into the record table
 * through the helper it was given.
 */
package com.brarefen.basics.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarefen.basics.bean.RecordEntity;

/**
 * Writes records into the record table.
 */
public class RecordDao {

    static final String TABLE = "record";
    private final SQLiteOpenHelper helper;

    /**
     * Package-private; DatabaseManager builds the instance and passes itself in.
     */
    RecordDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(RecordEntity entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("path", entity.getPath());
        values.put("duration", entity.getDuration());
        values.put("type", entity.getType());
        values.put("createTime", entity.getCreateTime());
        // getWritableDatabase opens the database and, on first use, creates it through onCreate.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }
}
