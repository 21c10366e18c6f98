package com.bravano.vvportal.dao.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The open main database (bookshelf.db, see BookshelfDatabaseHelper), handed out by
 * DbConnectionHolder.openDatabase().
 */
public class BookRecord {
    private final SQLiteDatabase db;

    BookRecord(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /** Tolerates null. */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
