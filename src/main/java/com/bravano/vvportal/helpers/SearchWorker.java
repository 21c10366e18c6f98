/*
 * Runs search requests on the application executor and broadcasts their parsed results. The action
 * name is built from the flag plus a suffix the caller gives. Keyword search parses through the
 * book database only, while category search also opens the session store. Both close what they
 * opened in finally, so each open is matched even when parsing throws. Failures always carry error
 * code 0.
 */
package com.bravano.vvportal.helpers;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchWorker {
    public static void searchKeywords(final int flag, final String keyword, final String suffix) {
        VVPApplication.instance.executor.execute(new Runnable() {
            public void run() {
                BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();

                try {
                    ArrayList<String> result = ApiParser.parseKeywords(bookRecord, keyword);
                    broadcastSearchSuccess(flag, result, suffix);
                } catch (Exception e) {
                    AppLogger.logException(e);
                    broadcastSearchFail(0, flag, suffix);
                } finally {
                    DbConnectionHolder.getInstance().closeDatabase();
                }

            }
        });
    }

    private static void broadcastSearchFail(int errorCode, int flag, String suffix) {
        Intent i = new Intent();
        // Flag 90 selects the keyword actions and every other flag the search actions. The suffix
        // is appended unchanged, so flag 90 with suffix "_a" gives "search_keyword_fail_a", and a
        // receiver must register that same suffixed name.
        if (flag == 90) {
            i.setAction("search_keyword_fail" + suffix);
        } else {
            i.setAction("search_search_fail" + suffix);
        }

        i.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        i.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.send(i);
    }

    private static void broadcastSearchSuccess(int flag, Object what, String suffix) {
        Intent i = new Intent();
        if (flag == 90) {
            i.setAction("search_keyword_success" + suffix);
        } else {
            i.setAction("search_search_success" + suffix);

        }

        i.putExtra("KEY_WORKER_FLAG", flag);
        // Both result types are ArrayList, which is Serializable, so this cast holds.
        i.putExtra("KEY_WORKER_DATA", (Serializable) what);
        BroadcastHelper.send(i);
    }

    public static void searchByCategory(final int flag, final String param, final String suffix) {
        VVPApplication.instance.executor.execute(new Runnable() {
            public void run() {
                BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
                // Both handles are opened before the try, and the finally closes both of them.
                SessionContext sc = SessionManager.getInstance().openDatabase();

                try {
                    ArrayList<Book> result = ApiParser.parseBookListAlt(bookRecord, sc, param);
                    broadcastSearchSuccess(flag, result, suffix);
                } catch (Exception e) {
                    AppLogger.logException(e);
                    broadcastSearchFail(0, flag, suffix);
                } finally {
                    // The session store is closed before the book database, the reverse of the
                    // order in which they were opened.
                    SessionManager.getInstance().closeDatabase();
                    DbConnectionHolder.getInstance().closeDatabase();
                }

            }
        });
    }
}
