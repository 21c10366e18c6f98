package com.bravano.vvportal.dao.database.manager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.BookshelfDatabaseHelper;

/**
 * Opens and closes the main database. Opens are counted: the first open opens the file (creating
 * or upgrading it), and the close matching the last open closes it.
 */
public class DbConnectionHolder {
    private static volatile DbConnectionHolder instance;

    private BookshelfDatabaseHelper helper;
    private BookRecord record;
    private int openCount;

    private DbConnectionHolder() {
    }

    public static DbConnectionHolder getInstance() {
        if (instance == null) {
            synchronized (DbConnectionHolder.class) {
                if (instance == null) {
                    instance = new DbConnectionHolder();
                }
            }
        }
        return instance;
    }

    public synchronized BookRecord openDatabase() {
        if (openCount == 0) {
            // If opening throws, openCount stays 0, so the next call tries again.
            helper = new BookshelfDatabaseHelper(VVPApplication.instance);
            record = new BookRecord(helper.getWritableDatabase());
        }
        openCount++;
        return record;
    }

    public synchronized void closeDatabase() {
        // A close with no open left is ignored. After the last close, the BookRecord handed out
        // earlier must not be used.
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            helper = null;
            record = null;
        }
    }
}
