package com.bravano.vvportal.dao;

import android.content.ContentValues;

import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * The notes and book marks members make in books (table note).
 */
public class NoteDao {

    /**
     * Stores a note and returns its row id, or -1 when the insert fails. A null noteId lets the
     * database number the note; notify sends the record-changed broadcast after a stored note.
     */
    public static long insert(BookRecord bookRecord, int userId, int bookId, int parentId, int type, String content,
                              String noteDate, Long noteId, boolean notify) {
        ContentValues values = new ContentValues();
        if (noteId != null) {
            values.put("note_id", noteId);
        }
        values.put("member_id", userId);
        values.put("book_id", bookId);
        values.put("parent_id", parentId);
        values.put("note_type", type);
        values.put("note_content", content);
        values.put("note_date", noteDate);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        long rowId = bookRecord.insert("note", null, values);
        // A failed insert never broadcasts, even with notify set.
        if (rowId != -1 && notify) {
            BroadcastHelper.sendRecordChanged();
        }
        return rowId;
    }
}
