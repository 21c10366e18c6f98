package com.bravano.vvportal.dao.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.VVPApplication;

/**
 * Opens and closes the media database (media.db), counted like DbConnectionHolder.
 */
public class SessionManager {
    private static volatile SessionManager instance;

    private MediaDatabaseHelper helper;
    private SessionContext context;
    private int openCount;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public synchronized SessionContext openDatabase() {
        if (openCount == 0) {
            helper = new MediaDatabaseHelper(VVPApplication.instance);
            context = new SessionContext(helper.getWritableDatabase());
        }
        openCount++;
        return context;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            helper = null;
            context = null;
        }
    }

    /** The tables of the media database: download state and transcoded streams of books. */
    private static class MediaDatabaseHelper extends SQLiteOpenHelper {
        MediaDatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE download_info(download_book_id INTEGER DEFAULT 0,download_member_id INTEGER DEFAULT 0,"
                    + "download_media_progress INTEGER DEFAULT 0,download_pdf_progress INTEGER DEFAULT 0,"
                    + "download_media_status INTEGER DEFAULT 0,download_pdf_status INTEGER DEFAULT 0,"
                    + "download_is_offline INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX tbl_download_info_bi_mi ON download_info(download_book_id,download_member_id)");
            db.execSQL("CREATE TABLE transcode_info(book_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,"
                    + "video_id TEXT DEFAULT '',is_audio INTEGER DEFAULT 0,format INTEGER DEFAULT 0,size INTEGER DEFAULT 0,"
                    + "definition INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,width INTEGER DEFAULT 0,"
                    + "height INTEGER DEFAULT 0,status INTEGER DEFAULT 0,encrypt INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX tbl_transcode_info_bi ON transcode_info(book_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
