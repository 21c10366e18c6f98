package com.bravano.vvportal.request.helpers;

import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.ObtainRes;
import com.bravano.vvportal.dao.database.manager.SessionContext;

/**
 * Reads the current user's saved playing progress of a book's media (table media_progress).
 */
public class ProgressLoader {
    /**
     * volatile makes the double-checked creation below publish a fully built instance.
     */
    private static volatile ProgressLoader instance;

    private ProgressLoader() {
    }

    public static ProgressLoader getInstance() {
        if (instance == null) {
            synchronized (ProgressLoader.class) {
                if (instance == null) {
                    instance = new ProgressLoader();
                }
            }
        }
        return instance;
    }

    /** The latest saved progress and position of the book's source; 0 and 0 when none is saved. */
    public ObtainRes load(SessionContext s, int bookId) {
        ObtainRes res = new ObtainRes(0, 0);
        // Needs a logged-in user, because its id is read here. The book id is matched against
        // source_id.
        Cursor c = s.query("media_progress", new String[]{"progress", "position"}, "source_id =? AND member_id =?",
                new String[]{String.valueOf(bookId), String.valueOf(VVPApplication.instance.user.id)},
                null, null, "update_time DESC");
        // Only the newest row counts, because of the update_time DESC order. With no row, 0 and 0
        // stay.
        if (c != null && c.moveToFirst()) {
            res.progress = c.getInt(0);
            res.position = c.getInt(1);
        }
        s.closeCursor(c);
        return res;
    }
}
