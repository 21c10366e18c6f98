/*
 * Reads and writes download state rows in the download_info table, keyed by book id and member id.
 * saveDownloadInfo loads the book, looks up the current member's row and either builds a
 * DownloadInfo from it or inserts a fresh row, then applies the offline and forceManual flags.
 * Category, cover, update date and forceManual live only on the object and are never written to
 * the table. The class keeps no state besides the singleton instance.
 */
package com.bravano.vvportal.download.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadInfo;

public class DownloadInfoDao {

    private static volatile DownloadInfoDao instance;

    private DownloadInfoDao() {
    }

    public static DownloadInfoDao getInstance() {
        if (instance == null) {
            synchronized (DownloadInfoDao.class) {
                if (instance == null) {
                    instance = new DownloadInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the seven columns from the cursor's current row; offline is true only for the stored
     * value 1, and forceManual always starts false.
     */
    private DownloadInfo buildDownloadInfo(Cursor cursor, String category, String cover, int updateDate, int transType) {
        return new DownloadInfo(
                cursor.getInt(cursor.getColumnIndex("download_book_id")),
                transType,
                cursor.getInt(cursor.getColumnIndex("download_member_id")),
                cursor.getInt(cursor.getColumnIndex("download_media_progress")),
                cursor.getInt(cursor.getColumnIndex("download_pdf_progress")),
                cursor.getInt(cursor.getColumnIndex("download_media_status")),
                cursor.getInt(cursor.getColumnIndex("download_pdf_status")),
                cursor.getInt(cursor.getColumnIndex("download_is_offline")) == 1,
                false,
                category,
                cover,
                updateDate
        );
    }

    /**
     * An existing record can gain the offline flag but never lose it: a stored true stays true
     * when isOffline is false. forceManual is simply overwritten. For an existing row these
     * changes stay on the object and nothing is written to the database.
     */
    private DownloadInfo updateDownloadInfo(SessionContext sessionContext, int bookId, int transType, boolean isOffline, boolean forceManual, DownloadInfo info, Book book) {
        // 如果没有记录 则插入数据库
        if (info == null) {
            info = insertDownloadInfo(sessionContext, bookId, transType, isOffline, forceManual, book.category, book.cover, book.updateDate);
        } else {
            if (!info.isOffline) {
                info.isOffline = isOffline;
            }
            info.forceManual = forceManual;
        }
        return info;
    }

    /**
     * The new row has zero progress and status for the current member; offline is written as 1 for
     * true and 2 for false, and buildDownloadInfo reads 2 back as false since it only tests for 1.
     */
    private DownloadInfo insertDownloadInfo(SessionContext sessionContext, int bookId, int transType, boolean isOffline, boolean forceManual, String category, String cover, int updateDate) {
        DownloadInfo info = new DownloadInfo(bookId, transType, VVPApplication.instance.member.id, 0, 0, 0, 0, isOffline, forceManual, category, cover, updateDate);
        ContentValues cv = new ContentValues();
        cv.put("download_book_id", info.bookId);
        cv.put("download_member_id", info.memberId);
        cv.put("download_media_progress", info.mediaProgress);
        cv.put("download_pdf_progress", info.pdfProgress);
        cv.put("download_media_status", info.mediaStatus);
        cv.put("download_pdf_status", info.pdfStatus);
        cv.put("download_is_offline", (info.isOffline ? 1 : 2));
        sessionContext.insert("download_info", "download_book_id", cv);
        return info;
    }

    private String[] getDownloadColumns() {
        return new String[]{
                "download_book_id",
                "download_member_id",
                "download_media_progress",
                "download_pdf_progress",
                "download_media_status",
                "download_pdf_status",
                "download_is_offline"
        };
    }

    public DownloadInfo queryDownloadInfo(SessionContext sessionContext, int bookId, int memberId) {
        DownloadInfo info = null;
        String[] columns = getDownloadColumns();
        String selection = "download_book_id =? AND download_member_id =?";
        String[] selectArg = new String[]{String.valueOf(bookId), String.valueOf(memberId)};
        Cursor cursor = sessionContext.query("download_info", columns, selection, selectArg, null, null, null);
        // Only the first matching row is used; a missing row or a null cursor gives null.
        if (cursor != null && cursor.moveToNext()) {
            // category cover updateDate 不存入数据库
            info = buildDownloadInfo(cursor, "", "", 0, -1);
        }
        sessionContext.closeCursor(cursor);
        return info;
    }

    public DownloadInfo saveDownloadInfo(SessionContext sessionContext, BookRecord bookRecord, int bookId, int transType, boolean isOffline, boolean forceManual) {
        DownloadInfo info = null;
        String selection = "download_book_id =? AND download_member_id =?";
        String[] selectArg = new String[]{String.valueOf(bookId), String.valueOf(VVPApplication.instance.member.id)};
        String[] columns = getDownloadColumns();
        // 获取图书信息
        Book book = BookRepository.getInstance().getBook(bookRecord, sessionContext, bookId);
        Cursor cursor = sessionContext.query("download_info", columns, selection, selectArg, null, null, null);
        if (cursor != null) {
            // If several rows match, the last one read wins; with no rows info stays null and a
            // new row is inserted.
            while (cursor.moveToNext()) {
                // 没有下载过 info为null
                info = buildDownloadInfo(cursor, book.category, book.cover, book.updateDate, transType);
            }
        }
        sessionContext.closeCursor(cursor);
        return updateDownloadInfo(sessionContext, bookId, transType, isOffline, forceManual, info, book);
    }

    public void deleteDownloadInfo(SessionContext sessionContext, int bookId) {
        String where = "download_book_id =?";
        String[] whereArg = new String[]{String.valueOf(bookId)};
        // The filter has no member id, so this book's rows are deleted for every member.
        sessionContext.delete("download_info", where, whereArg);
    }
}
