/*
 * Deletes a book's downloaded-audio rows through a SessionContext that the caller has already
 * opened. The class is reached through one lazily created shared instance.
 */
package com.bravano.vvportal.download.audio;

import com.bravano.vvportal.dao.database.manager.SessionContext;

/**
 * The downloaded audio of books (table audio_download of the media database).
 */
public class DBaudioDao {
    /**
     * volatile lets the double-checked locking in getInstance hand the fully built object to other
     * threads.
     */
    private static volatile DBaudioDao instance;

    private DBaudioDao() {
    }

    public static DBaudioDao getInstance() {
        if (instance == null) {
            synchronized (DBaudioDao.class) {
                if (instance == null) {
                    instance = new DBaudioDao();
                }
            }
        }
        return instance;
    }

    public void delete(SessionContext s, int bookId) {
        // The book id is passed as a string bind argument for the book_id =? clause, not pasted
        // into the SQL.
        s.delete("audio_download", "book_id =?", new String[]{String.valueOf(bookId)});
    }
}
