package com.bravano.vvportal.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadInfo;

/**
 * Writes the download_info rows, keyed by book id and member id. Offline is stored as 1 for true
 * and 2 for false, as DownloadInfoDao does.
 */
public class DownloadStore {
    /** Media and pdf status of a part being downloaded, and of one stopped before it finished. */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;

    /**
     * Two placeholders, book then member. keyArgs must keep that order.
     */
    private static final String WHERE = "download_book_id =? AND download_member_id =?";

    /** Updates the row of the book and member, or inserts it when there is none. */
    public static void saveDownloadInfo(SessionContext sessionContext, DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("download_book_id", info.bookId);
        cv.put("download_member_id", info.memberId);
        cv.put("download_media_progress", info.mediaProgress);
        cv.put("download_pdf_progress", info.pdfProgress);
        cv.put("download_media_status", info.mediaStatus);
        cv.put("download_pdf_status", info.pdfStatus);
        // false is stored as 2, not 0, to match DownloadInfoDao.
        cv.put("download_is_offline", info.isOffline ? 1 : 2);
        String[] args = keyArgs(info.bookId, info.memberId);
        // Existence is checked first. The cursor is closed before either write.
        Cursor c = sessionContext.query("download_info", new String[]{"download_book_id"}, WHERE, args, null, null, null);
        boolean exists = c != null && c.moveToFirst();
        sessionContext.closeCursor(c);
        if (exists) {
            sessionContext.update("download_info", cv, WHERE, args);
        } else {
            // The null-column argument only matters for empty values, and cv always holds seven
            // here.
            sessionContext.insert("download_info", "download_book_id", cv);
        }
    }

    /**
     * When the book and member have no row, nothing is written and nothing is inserted.
     */
    public static void updatePdfStatus(SessionContext sessionContext, int pdfStatus, int bookId, int memberId) {
        ContentValues cv = new ContentValues();
        cv.put("download_pdf_status", pdfStatus);
        sessionContext.update("download_info", cv, WHERE, keyArgs(bookId, memberId));
    }

    /** A download taken off the downloading list: the parts still downloading become paused. */
    public static void updateRecord(SessionContext sessionContext, int bookId, int memberId) {
        // The status is compared as a text argument, "1".
        String downloading = String.valueOf(STATUS_DOWNLOADING);
        // Each column is updated on its own, so only a part still downloading becomes paused. If
        // media is downloading and pdf is finished, only media changes.
        for (String column : new String[]{"download_media_status", "download_pdf_status"}) {
            ContentValues cv = new ContentValues();
            cv.put(column, STATUS_PAUSED);
            // The column name comes from the fixed list above. Only the values are bound as
            // arguments.
            sessionContext.update("download_info", cv, WHERE + " AND " + column + " =?",
                    new String[]{String.valueOf(bookId), String.valueOf(memberId), downloading});
        }
    }

    private static String[] keyArgs(int bookId, int memberId) {
        return new String[]{String.valueOf(bookId), String.valueOf(memberId)};
    }
}
