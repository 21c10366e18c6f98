package com.bravano.vvportal.dao.table;

import android.content.ContentValues;

import com.bravano.vvportal.dao.database.manager.BookRecord;

/** The member table's login state: which member is the logged-in one. */
public class MemberDao {
    private static volatile MemberDao instance;

    private MemberDao() {
    }

    public static MemberDao getInstance() {
        if (instance == null) {
            synchronized (MemberDao.class) {
                if (instance == null) {
                    instance = new MemberDao();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the member as logged in (member_login_status 1) and every other member but the
     * anonymous user (id 0) as logged out.
     */
    public void updateLoginMember(BookRecord d, int memberId) {
        String id = String.valueOf(memberId);
        ContentValues values = new ContentValues();
        // Everyone but the anonymous user and this member is set to 0 first; the same values then
        // get 1 for this member, so the two updates must stay in this order.
        values.put("member_login_status", 0);
        d.update("member", values, "member_id<>? AND member_id<>?", new String[]{"0", id});
        values.put("member_login_status", 1);
        d.update("member", values, "member_id=?", new String[]{id});
    }
}
