/*
 * Keeps one shared SessionContext over media.db for the whole process. openDatabase builds it on
 * the first open and counts each open, and closeDatabase closes the file when the count returns to
 * zero. Every open must be matched by one close, because all callers share the same context and
 * the last close shuts it for everyone still holding it.
 */
package com.bravano.vvportal.dao.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.VVPApplication;

/**
 * Opens and closes the media database (media.db), counted like DbConnectionHolder.
 */
public class SessionManager {
    /**
     * volatile lets the double-checked getInstance see a fully built instance from any thread.
     */
    private static volatile SessionManager instance;

    private MediaDatabaseHelper helper;
    private SessionContext context;
    /**
     * Number of opens not yet matched by a close; helper and context are set while it is above
     * zero.
     */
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
        // Only the first open builds the helper; later opens return the same context.
        if (openCount == 0) {
            helper = new MediaDatabaseHelper(VVPApplication.instance);
            // getWritableDatabase creates media.db through onCreate when the file does not yet
            // exist.
            context = new SessionContext(helper.getWritableDatabase());
        }
        openCount++;
        return context;
    }

    public synchronized void closeDatabase() {
        // Extra closes at zero are ignored, so the count cannot go negative. Example: open, open,
        // close leaves 1 and the database open; a second close brings it to 0 and closes it.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            // Cleared so the next first open builds a fresh helper and context.
            helper = null;
            context = null;
        }
    }

    /**
     * The tables of the media database: download state, transcoded streams, media sources (items,
     * lesson tree), cached and downloaded media, and playing progress of books.
     */
    private static class MediaDatabaseHelper extends SQLiteOpenHelper {
        MediaDatabaseHelper(Context context) {
            // Version 1, with no cursor factory.
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Integer columns default to 0 and the transcode video_id to ''; other text columns
            // are null when an insert leaves them out.
            db.execSQL("CREATE TABLE download_info(download_book_id INTEGER DEFAULT 0,download_member_id INTEGER DEFAULT 0,"
                    + "download_media_progress INTEGER DEFAULT 0,download_pdf_progress INTEGER DEFAULT 0,"
                    + "download_media_status INTEGER DEFAULT 0,download_pdf_status INTEGER DEFAULT 0,"
                    + "download_is_offline INTEGER DEFAULT 0)");
            // Composite index on book id then member id, which serves lookups by book alone or by
            // book and member.
            db.execSQL("CREATE INDEX tbl_download_info_bi_mi ON download_info(download_book_id,download_member_id)");
            db.execSQL("CREATE TABLE transcode_info(book_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,"
                    + "video_id TEXT DEFAULT '',is_audio INTEGER DEFAULT 0,format INTEGER DEFAULT 0,size INTEGER DEFAULT 0,"
                    + "definition INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,width INTEGER DEFAULT 0,"
                    + "height INTEGER DEFAULT 0,status INTEGER DEFAULT 0,encrypt INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX tbl_transcode_info_bi ON transcode_info(book_id)");
            db.execSQL("CREATE TABLE media_source(book_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,title TEXT,"
                    + "author TEXT,cover TEXT,description TEXT,subscribe INTEGER DEFAULT 0,pre_sale INTEGER DEFAULT 0,"
                    + "file_count INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0,trial_count INTEGER DEFAULT 0,"
                    + "owner_id INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE media_item(file_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,"
                    + "item_order INTEGER DEFAULT 0,title TEXT,url TEXT,subtitle_url TEXT,has_subtitle INTEGER DEFAULT 0,"
                    + "duration INTEGER DEFAULT 0,size INTEGER DEFAULT 0,progress INTEGER DEFAULT 0,"
                    + "audio_mode INTEGER DEFAULT 0,status INTEGER DEFAULT 0,position INTEGER DEFAULT 0,"
                    + "width INTEGER DEFAULT 0,height INTEGER DEFAULT 0,provider_id INTEGER DEFAULT 0,video_id TEXT,"
                    + "local_path TEXT,local_subtitle_path TEXT,image_url TEXT,create_time INTEGER DEFAULT 0,"
                    + "web_id INTEGER DEFAULT 0,web_service_id INTEGER DEFAULT 0,web_service_type INTEGER DEFAULT 0,"
                    + "web_title TEXT,web_url TEXT,year INTEGER DEFAULT 0,month INTEGER DEFAULT 0)");
            // media_item is indexed by book_id; the tables created after it have no index.
            db.execSQL("CREATE INDEX tbl_media_item_bi ON media_item(book_id)");
            db.execSQL("CREATE TABLE media_lesson(book_id INTEGER DEFAULT 0,tree_order INTEGER DEFAULT 0,"
                    + "parent_id INTEGER DEFAULT 0,folder_id INTEGER DEFAULT 0,folder_name TEXT,level INTEGER DEFAULT 0,"
                    + "file_index INTEGER DEFAULT 0,type INTEGER DEFAULT 0,lesson_id INTEGER DEFAULT 0,"
                    + "file_id INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE media_cache(book_id INTEGER DEFAULT 0,file_id INTEGER DEFAULT 0,path TEXT)");
            db.execSQL("CREATE TABLE audio_download(book_id INTEGER DEFAULT 0,file_id INTEGER DEFAULT 0,path TEXT)");
            db.execSQL("CREATE TABLE media_progress(source_id INTEGER DEFAULT 0,member_id INTEGER DEFAULT 0,"
                    + "type INTEGER DEFAULT 0,position INTEGER DEFAULT 0,progress INTEGER DEFAULT 0,"
                    + "update_time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
