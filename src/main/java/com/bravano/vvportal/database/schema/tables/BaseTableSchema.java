package com.bravano.vvportal.database.schema.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table channel_cover (the cover images of a channel, in order), unchanged since version 1.
 */
public class BaseTableSchema {

    public static void createTables(SQLiteDatabase db) {
        // There is no key, so a channel can hold many covers, ordered by cover_order. The index
        // serves lookups by channel_id.
        db.execSQL("CREATE TABLE channel_cover(channel_id INTEGER DEFAULT 0,series_channel_cover TEXT DEFAULT '',cover_order INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_channel_cover_ci ON channel_cover(channel_id)");
    }
}
