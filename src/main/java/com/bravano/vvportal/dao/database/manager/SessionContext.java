/*
 * Passes inserts, updates, deletes and queries straight to the media SQLiteDatabase; unlike
 * BookRecord it offers no transactions.
 */
package com.bravano.vvportal.dao.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The open media database (download_info, transcode_info), handed out by
 * SessionManager.openDatabase().
 */
public class SessionContext {
    private final SQLiteDatabase db;

    /**
     * Package-private; SessionManager builds it around the database its helper opened.
     */
    SessionContext(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 on failure.
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns how many rows changed, 0 when none matched.
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The caller owns the returned cursor and must close it, for example through closeCursor.
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /** Tolerates null. */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
