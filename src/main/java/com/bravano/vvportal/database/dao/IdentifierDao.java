package com.bravano.vvportal.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

/**
 * Reads the app's identifiers from client_setting.
 */
public class IdentifierDao {
    /**
     * Double-checked locking: volatile makes a thread that skips the lock see a fully built
     * instance.
     */
    private static volatile IdentifierDao instance;

    private IdentifierDao() {
    }

    public static IdentifierDao getInstance() {
        if (instance == null) {
            synchronized (IdentifierDao.class) {
                if (instance == null) {
                    instance = new IdentifierDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns {app identifier, company identifier} and the company id of the first client_setting
     * row, or {"", ""} and 0 when there is none.
     */
    public Pair<String[], Integer> queryIdentifiers(SQLiteDatabase db) {
        String[] identifiers = {"", ""};
        int companyId = 0;
        // The limit "1" with no ORDER BY reads one row, and SQLite picks which one when there are
        // several.
        Cursor c = db.query("client_setting", new String[]{"app_identifier", "company_identifier", "company_id"},
                null, null, null, null, null, "1");
        if (c.moveToFirst()) {
            // A NULL column comes back as null and replaces the empty default.
            identifiers[0] = c.getString(0);
            identifiers[1] = c.getString(1);
            companyId = c.getInt(2);
        }
        c.close();
        return new Pair<>(identifiers, companyId);
    }
}
