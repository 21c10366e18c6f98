/*
 * Writes a page name as an update-then-insert on the page and company pair, using the shared
 * connection from DbConnectionHolder and always closing it in finally.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;

/** The names of the portal pages per company (table page_name). */
public class PageNameDao {

    /** Replaces the page's name for the company. */
    public static void savePageName(int pageId, int companyId, String name) {
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        try {
            ContentValues v = new ContentValues();
            v.put("page_name", name);
            String[] key = {String.valueOf(pageId), String.valueOf(companyId)};
            // When no row matched, the key columns are added for the insert. The first save of
            // page 3 for company 42 inserts a row, and later saves update it.
            if (d.update("page_name", v, "page_id =? AND company_id =?", key) == 0) {
                v.put("page_id", pageId);
                v.put("company_id", companyId);
                d.insert("page_name", null, v);
            }
        } finally {
            DbConnectionHolder.getInstance().closeDatabase();
        }
    }
}
