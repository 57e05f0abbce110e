package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage of one kind of record that is synced up to the cloud. Each record is found by its key
 * columns and carries the operation still to be sent (1 add, 2 edit, 3 delete, 0 none).
 */
abstract class RecordDao<T> {

    private final String table;
    private final String keyWhere;

    RecordDao(String table, String... keyColumns) {
        this.table = table;
        this.keyWhere = TextUtils.join("=? AND ", keyColumns) + "=?";
    }

    /** All columns of the record, its operation included. */
    protected abstract ContentValues toValues(T record);

    protected abstract T fromCursor(Cursor cursor);

    /** The values of the key columns, in their order. */
    protected abstract String[] keyOf(T record);

    protected abstract int operationOf(T record);

    SQLiteDatabase db() {
        return DatabaseHelper.get().getWritableDatabase();
    }

    /**
     * Stores the record. A local change (synced false) waits for upload as an add, or as an edit
     * when the record was stored before; a synced copy waits for nothing.
     */
    public void save(T record, boolean synced) {
        String[] key = keyOf(record);
        boolean exists = exists(keyWhere, key);
        ContentValues values = toValues(record);
        values.put("operation", synced ? 0 : exists ? 2 : 1);
        if (exists) {
            db().update(table, values, keyWhere, key);
        } else {
            db().insert(table, null, values);
        }
    }

    /** Stores the records as they are, operation included, replacing any with the same key. */
    public void insertAll(List<T> records) {
        for (T record : records) {
            db().insertWithOnConflict(table, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public List<T> findAll() {
        return query(null);
    }

    /** After upload: a deleted record goes, any other waits for nothing more. */
    public void markSynced(T record) {
        if (operationOf(record) == 3) {
            db().delete(table, keyWhere, keyOf(record));
        } else {
            ContentValues values = new ContentValues();
            values.put("operation", 0);
            db().update(table, values, keyWhere, keyOf(record));
        }
    }

    List<T> query(String where, String... args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db().query(table, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    boolean exists(String where, String... args) {
        return !query(where, args).isEmpty();
    }

    static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
