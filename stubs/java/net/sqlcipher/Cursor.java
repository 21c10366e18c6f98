// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: SQLCipher's native library cannot
// load on the JVM, so the micro-library databases run on Android's own SQLite instead.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
