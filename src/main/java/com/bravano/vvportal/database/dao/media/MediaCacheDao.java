/*
 * Deletes a book's cached media rows through a caller-supplied SessionContext, with one shared
 * instance from getInstance.
 */
package com.bravano.vvportal.database.dao.media;

import com.bravano.vvportal.dao.database.manager.SessionContext;

/**
 * The cached media of books (table media_cache of the media database).
 */
public class MediaCacheDao {
    private static volatile MediaCacheDao instance;

    private MediaCacheDao() {
    }

    public static MediaCacheDao getInstance() {
        if (instance == null) {
            synchronized (MediaCacheDao.class) {
                if (instance == null) {
                    instance = new MediaCacheDao();
                }
            }
        }
        return instance;
    }

    public void deleteByBook(SessionContext s, int bookId) {
        // Removes every media_cache row of the book; a book with none leaves the table unchanged.
        s.delete("media_cache", "book_id =?", new String[]{String.valueOf(bookId)});
    }
}
