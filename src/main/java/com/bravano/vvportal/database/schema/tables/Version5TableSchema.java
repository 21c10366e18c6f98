package com.bravano.vvportal.database.schema.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table web (the web, news and service items of a series), added in version 5. createTables makes
 * the current shape, so the upgrade steps only alter a table made by an older version
 * (oldVersion 5 or later); when the upgrade itself created it, they do nothing.
 */
public class Version5TableSchema {

    public static void createTables(SQLiteDatabase db) {
        // This must hold every column the upgrade steps add, because those steps skip a table
        // created in the same run.
        db.execSQL("CREATE TABLE web(web_id INTEGER DEFAULT 0,web_series_id INTEGER DEFAULT 0,web_title TEXT DEFAULT '',"
                + "web_description TEXT DEFAULT '',web_order INTEGER DEFAULT 0,web_service_type INTEGER DEFAULT 0,"
                + "web_service_id INTEGER DEFAULT 0,web_news_type INTEGER DEFAULT 0,web_style INTEGER DEFAULT 0,"
                + "web_expand_status INTEGER DEFAULT 0,web_url TEXT DEFAULT '',web_news_cover TEXT DEFAULT '',"
                + "web_source TEXT DEFAULT '',web_start INTEGER DEFAULT 0,web_end INTEGER DEFAULT 0,"
                + "web_title_show_in_client INTEGER DEFAULT 0,web_likes INTEGER DEFAULT 0,web_comment INTEGER DEFAULT 0,"
                + "web_share INTEGER DEFAULT 0,web_likes_cnt INTEGER DEFAULT 0,web_comment_cnt INTEGER DEFAULT 0,"
                + "web_share_cnt INTEGER DEFAULT 0,web_cover_style INTEGER DEFAULT 0,web_daily_cover TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_web_si_o ON web(web_series_id,web_order)");
    }

    /** Version 6: like, comment and share counts. */
    public static void upgradeFromVersion5(SQLiteDatabase db, int oldVersion) {
        addColumns(db, oldVersion, "web_likes_cnt INTEGER DEFAULT 0", "web_comment_cnt INTEGER DEFAULT 0",
                "web_share_cnt INTEGER DEFAULT 0");
    }

    /** Version 11: daily cover. */
    public static void upgradeFromVersion10(SQLiteDatabase db, int oldVersion) {
        addColumns(db, oldVersion, "web_daily_cover TEXT DEFAULT ''");
    }

    private static void addColumns(SQLiteDatabase db, int oldVersion, String... columns) {
        // Below 5 the table was just created by createTables in its current shape. Adding a column
        // again would fail. Upgrading 3 to 11 alters nothing.
        if (oldVersion >= 5) {
            for (String column : columns) {
                db.execSQL("ALTER TABLE web ADD " + column);
            }
        }
    }
}
