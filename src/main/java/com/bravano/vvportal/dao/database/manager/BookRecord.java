/*
 * Thin wrapper that passes each call straight to the SQLiteDatabase it was built with, adding only
 * a cursor close that tolerates null.
 */
package com.bravano.vvportal.dao.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The open main database (bookshelf.db, see BookshelfDatabaseHelper), handed out by
 * DbConnectionHolder.openDatabase().
 */
public class BookRecord {
    private final SQLiteDatabase db;

    /**
     * Package-private, so instances come only from inside this package.
     */
    BookRecord(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Transactions pair up: begin, then setTransactionSuccessful once the work is done, then
     * endTransaction in a finally; ending without the success mark rolls the work back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /** Tolerates null. */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
