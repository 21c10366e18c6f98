// Stand-in for SQLCipher for Android's net.sqlcipher.CursorWrapper: wraps a cursor of Android's
// SQLite as a net.sqlcipher.Cursor (SQLCipher's native library cannot load on the JVM).
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
