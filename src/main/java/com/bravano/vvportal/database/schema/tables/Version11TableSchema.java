package com.bravano.vvportal.database.schema.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table note (the notes and bookmarks a member makes in a book), added in version 11.
 */
public class Version11TableSchema {

    public static void createTables(SQLiteDatabase db) {
        // With AUTOINCREMENT, the id of a deleted note is never handed out again.
        db.execSQL("CREATE TABLE note(note_id INTEGER PRIMARY KEY AUTOINCREMENT,member_id INTEGER DEFAULT 0,"
                + "book_id INTEGER DEFAULT 0,parent_id INTEGER DEFAULT 0,note_type INTEGER DEFAULT 0,"
                + "note_content TEXT DEFAULT '',note_date TEXT DEFAULT '')");
        // Serves lookups by member alone or by member and book.
        db.execSQL("CREATE INDEX tbl_note_mi_bi ON note(member_id,book_id)");
    }
}
