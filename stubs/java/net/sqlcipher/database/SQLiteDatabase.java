// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native
// library cannot load on the JVM, so the calls hand on to Android's android.database.sqlite. The
// password is accepted but the file is plain, unencrypted SQLite.
package net.sqlcipher.database;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

import java.io.File;

public class SQLiteDatabase {
    /**
     * Declares nothing here, whereas SQLCipher's CursorFactory has a newCursor method for building
     * query cursors.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        // The factory is ignored, unlike in SQLCipher, which builds cursors with a given one.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(db.rawQuery(sql, selectionArgs));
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

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}
