/*
 * Passes queries, writes and transaction calls straight through to one open SQLCipher database.
 * Its close is package-private, so callers outside the package release the database through
 * DbConnection.close and its count, not directly.
 */
package com.bravano.vvportal.microlib.cache;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * An open micro-library database (SQLCipher), handed out by DbConnection.open.
 */
public class SqlDatabase {
    private final SQLiteDatabase db;

    SqlDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // A null limit returns every matching row.
        return queryWithLimit(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor queryWithLimit(String table, String[] columns, String selection, String[] selectionArgs,
                                 String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Begin with this call and call endTransaction in a finally block. The changes are committed
     * only if setTransactionSuccessful runs before endTransaction; otherwise they are rolled back.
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

    /**
     * Tolerates a null or already closed cursor.
     */
    public void closeCursor(Cursor cursor) {
        // Checking isClosed first means a cursor can be passed here more than once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Only DbConnection calls this, after its open count reaches zero. Closing here directly would
     * leave other holders of the instance with a closed database.
     */
    void close() {
        db.close();
    }
}
