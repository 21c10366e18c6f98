/*
 * Records the time in milliseconds of the last savePageApiTime call for each page, app and api id,
 * in micro_lib_page_api of the library's database, and reads it back. Both methods open the
 * connection through ChannelRepository and DemoTool.getSearchData and close it in finally.
 */
package com.bravano.vvportal.microlib.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.DbConnection;
import com.bravano.vvportal.microlib.cache.SqlDatabase;

import net.sqlcipher.Cursor;

public class PageApiDao {
    private static volatile PageApiDao instance = null;

    private PageApiDao() {
    }

    public static PageApiDao getInstance() {
        if (instance == null) {
            synchronized (PageApiDao.class) {
                if (instance == null) {
                    instance = new PageApiDao();
                }
            }
        }
        return instance;
    }

    /**
     * Takes appId before pageId, the reverse of savePageApiTime, so callers must follow each
     * signature. Returns 0 when no row matches or the query throws. If several rows match, the
     * last one read wins.
     */
    public long getPageApiTime(int appId, int pageId, int libraryId, String token, int apiId) {
        long time = 0;
        DbConnection connection = ChannelRepository.getInstance().getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            String selection = "page_id =? AND app_id =? AND api_id =?";
            String[] selectionArgs = new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(apiId)};
            Cursor cursor = db.query("micro_lib_page_api", new String[]{"time"}, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("time"));
                }
            }
            db.closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
        return time;
    }

    public void savePageApiTime(int pageId, int appId, int libraryId, String token, int apiId) {
        DbConnection connection = ChannelRepository.getInstance().getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));

        try {
            String whereClause = "page_id =? AND app_id =? AND api_id =?";
            String[] whereArgs = new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(apiId)};
            // Deleting any old row first leaves a single row for this page, app and api after the
            // insert.
            db.delete("micro_lib_page_api", whereClause, whereArgs);

            ContentValues values = new ContentValues();
            // Stores the current wall-clock time in milliseconds as the new value.
            values.put("time", System.currentTimeMillis());
            values.put("page_id", pageId);
            values.put("app_id", appId);
            values.put("api_id", apiId);
            db.insert("micro_lib_page_api", "api_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
