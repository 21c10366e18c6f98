package com.bravano.vvportal.database.schema.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table page_name (the name of a portal page per company), added in version 9.
 */
public class Version9TableSchema {
    /** The version the database was upgraded from to version 9 in this run, or 0. */
    public static volatile int upgradedFrom;

    public static void createTables(SQLiteDatabase db) {
        // There is no unique key. PageNameDao's update-then-insert keeps one row per page and
        // company.
        db.execSQL("CREATE TABLE page_name(page_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,page_name TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_page_name_pi_ci ON page_name(page_id,company_id)");
    }

    /**
     * Set during the upgrade. The volatile field makes the value visible to other threads that
     * read it later.
     */
    public static void markUpgradedFrom(int oldVersion) {
        upgradedFrom = oldVersion;
    }
}
