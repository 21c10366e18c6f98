/*
 * Reads and writes transcode_info rows through a SessionContext passed into each call, and each
 * TranscodeInfo maps to one row. A single lazily created instance serves all callers.
 * saveTranscodeInfos inserts rows, getEncryptedTranscodes reads the encrypted ones for a book,
 * service and video, and deleteByBookId removes every row of a book.
 */
package com.bravano.vvportal.transcode;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.multimedia.video.model.TranscodeInfo;

import java.util.ArrayList;
import java.util.List;

public class TranscodeInfoDao {

    private static volatile TranscodeInfoDao instance = null;

    private TranscodeInfoDao() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that see it non-null in the first check.
     */
    public static TranscodeInfoDao getInstance() {
        if (instance == null) {
            synchronized (TranscodeInfoDao.class) {
                if (instance == null) {
                    instance = new TranscodeInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Appends one TranscodeInfo per cursor row to list. bookId comes from the argument, not the
     * cursor, and is_audio counts as audio only when it equals 1, matching what saveTranscodeInfos
     * writes. A null cursor adds nothing.
     */
    private void fillTranscodeList(SessionContext sc, int bookId, ArrayList<TranscodeInfo> list, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = sc.query("transcode_info", columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                String videoId = cursor.getString(cursor.getColumnIndex("video_id"));
                boolean isAudio = cursor.getInt(cursor.getColumnIndex("is_audio")) == 1;
                int format = cursor.getInt(cursor.getColumnIndex("format"));
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                int definition = cursor.getInt(cursor.getColumnIndex("definition"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                int width = cursor.getInt(cursor.getColumnIndex("width"));
                int height = cursor.getInt(cursor.getColumnIndex("height"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int encrypt = cursor.getInt(cursor.getColumnIndex("encrypt"));

                list.add(new TranscodeInfo(serviceId, bookId, videoId, isAudio, format, size, definition, duration, width, height, status, encrypt));
            }
        }
        sc.closeCursor(cursor);
    }

    /**
     * Returns encrypted rows, highest definition first. A null videoId returns an empty list
     * without querying.
     */
    public ArrayList<TranscodeInfo> getEncryptedTranscodes(SessionContext sc, int bookId, int serviceId, String videoId) {
        ArrayList<TranscodeInfo> list = new ArrayList<>();
        if(videoId != null) {
            fillTranscodeList(sc, bookId, list, null, "book_id =? AND service_id =? AND video_id =? AND encrypt = 1", new String[]{String.valueOf(bookId), String.valueOf(serviceId), videoId}, "definition DESC ");
        }
        return list;
    }

    public void deleteByBookId(SessionContext sc, int bookId) {
        sc.delete("transcode_info", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Reuses one ContentValues, cleared before each item so no value carries over. A null or empty
     * list writes nothing, and each item is a separate insert with no check for existing rows.
     */
    public void saveTranscodeInfos(SessionContext sc, List<TranscodeInfo> transcodeInfoList) {
        if(transcodeInfoList != null && !transcodeInfoList.isEmpty()) {
            ContentValues values = new ContentValues();
            for(TranscodeInfo info : transcodeInfoList) {
                values.clear();
                values.put("book_id", info.bookId);
                values.put("service_id", info.serviceId);
                values.put("video_id", info.videoId);
                // 1 means audio, 2 means video
                values.put("is_audio", info.isAudio ? 1 : 2);
                values.put("format", info.format);
                values.put("size", info.size);
                values.put("definition", info.definition);
                values.put("duration", info.duration);
                values.put("width", info.width);
                values.put("height", info.height);
                values.put("status", info.status);
                values.put("encrypt", info.encrypt);

                sc.insert("transcode_info", "book_id", values);
            }
        }
    }

}
