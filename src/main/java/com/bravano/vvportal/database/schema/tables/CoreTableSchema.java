/*
 * Creates the channel table in its current shape for a new database and, for an older one, adds
 * the columns each version introduced, with one ALTER TABLE per column. Each upgrade step only
 * adds columns, so it must run once, against a table made before that version. Running it on a
 * table that already has the column makes SQLite fail with a duplicate column error.
 */
package com.bravano.vvportal.database.schema.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table channel (the channels of the portal pages), there since version 1, with the columns each
 * later version added.
 */
public class CoreTableSchema {

    public static void createTables(SQLiteDatabase db) {
        // Holds every column the upgrades add, so a freshly created table needs none of the
        // upgrade steps.
        db.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0,channel_name TEXT DEFAULT '',channel_type INTEGER DEFAULT 0,"
                + "channel_company INTEGER DEFAULT 0,channel_app_id INTEGER DEFAULT 0,channel_app_identifier TEXT DEFAULT '',"
                + "channel_company_identifier TEXT DEFAULT '',channel_order INTEGER DEFAULT 0,channel_series_id TEXT DEFAULT '',"
                + "channel_location INTEGER DEFAULT 0,channel_show_type INTEGER DEFAULT 0,channel_show_in_client INTEGER DEFAULT 0,"
                + "channel_identifier TEXT DEFAULT '',channel_page_line_count INTEGER DEFAULT 0,"
                + "channel_top_split_phone INTEGER DEFAULT 0,channel_top_split_pad INTEGER DEFAULT 0,"
                + "channel_top_split_pad_land INTEGER DEFAULT 0,channel_second_name TEXT DEFAULT '',"
                + "channel_inside_split_phone INTEGER DEFAULT 0,channel_inside_split_pad INTEGER DEFAULT 0,"
                + "channel_inside_split_pad_land INTEGER DEFAULT 0,view_count INTEGER DEFAULT 0,view_count_status INTEGER DEFAULT 0,"
                + "channel_show_style INTEGER DEFAULT 0,in_page INTEGER DEFAULT 0,top_split INTEGER DEFAULT 0,"
                + "model_pc INTEGER DEFAULT 0,model_phone INTEGER DEFAULT 0,color_phone INTEGER DEFAULT 0,logo_phone TEXT DEFAULT '')");
        // A compound index on location then order, which serves queries that filter on location
        // alone or on location and order together.
        db.execSQL("CREATE INDEX tbl_channel_l_o ON channel(channel_location,channel_order)");
    }

    /** Version 2: second title. */
    public static void upgradeFromVersion1(SQLiteDatabase db, int oldVersion) {
        addColumns(db, "channel_second_name TEXT DEFAULT ''");
    }

    /** Version 4: page line count. */
    public static void upgradeFromVersion3(SQLiteDatabase db, int oldVersion) {
        addColumns(db, "channel_page_line_count INTEGER DEFAULT 0");
    }

    /** Version 6: view counts. */
    public static void upgradeFromVersion5(SQLiteDatabase db, int oldVersion) {
        addColumns(db, "view_count INTEGER DEFAULT 0", "view_count_status INTEGER DEFAULT 0");
    }

    /**
     * Version 9: the company and app of each channel; the existing rows get the app's own, given
     * as SQL literals.
     */
    public static void upgradeFromVersion8(SQLiteDatabase db, int oldVersion, String appIdentifier, String companyIdentifier, int companyId) {
        // ALTER TABLE ADD with a default fills every existing row with that value, so a companyId
        // of 42 gives old channels channel_company 42. The two identifiers are concatenated as
        // they are, so they must arrive already quoted.
        addColumns(db, "channel_company INTEGER DEFAULT " + companyId,
                "channel_company_identifier TEXT DEFAULT " + companyIdentifier,
                "channel_app_identifier TEXT DEFAULT " + appIdentifier);
    }

    /** Version 11: the phone logo. */
    public static void upgradeFromVersion10(SQLiteDatabase db, int oldVersion) {
        addColumns(db, "logo_phone TEXT DEFAULT ''");
    }

    private static void addColumns(SQLiteDatabase db, String... columns) {
        for (String column : columns) {
            // SQLite's ALTER TABLE ADD takes a single column, hence one statement per column, run
            // in the order given.
            db.execSQL("ALTER TABLE channel ADD " + column);
        }
    }
}
