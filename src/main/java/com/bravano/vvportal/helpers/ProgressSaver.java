package com.bravano.vvportal.helpers;

import android.content.ContentValues;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;

/**
 * Saves a member's place in a media source (table media_progress of the media database), which
 * request.helpers.ProgressLoader reads back for the book (source id = book id).
 */
public class ProgressSaver {
    private static volatile ProgressSaver instance;

    private ProgressSaver() {
    }

    public static ProgressSaver getInstance() {
        if (instance == null) {
            synchronized (ProgressSaver.class) {
                if (instance == null) {
                    instance = new ProgressSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the member's row for the source, on the write executor. position is the playing
     * item's position, updateTime epoch milliseconds.
     */
    public void save(int sourceId, int memberId, int type, int position, long updateTime, int progress) {
        // The write runs off the calling thread, so save returns before the row exists.
        VVPApplication.instance.writeExecutor.execute(() -> {
            SessionContext s = SessionManager.getInstance().openDatabase();
            try {
                String[] args = {String.valueOf(sourceId), String.valueOf(memberId)};
                // Deleting first keeps at most one row per source and member.
                s.delete("media_progress", "source_id =? AND member_id =?", args);
                ContentValues v = new ContentValues();
                v.put("source_id", sourceId);
                v.put("member_id", memberId);
                v.put("type", type);
                v.put("position", position);
                v.put("progress", progress);
                v.put("update_time", updateTime);
                s.insert("media_progress", null, v);
            } finally {
                // Paired with openDatabase above, and closed even if the delete or insert throws.
                SessionManager.getInstance().closeDatabase();
            }
        });
    }
}
