package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.database.dao.AppDao;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

/**
 * The member's items: the shelf (book_shelf) with the books and series on it, the member's
 * profile (member) and the search keywords (search).
 */
public class ItemDao {
    /** addToShelf's answer when the item is not stored and its title and category must be fetched. */
    public static final long NOT_STORED = -66666L;

    /**
     * Volatile so the double-checked locking below never hands out a half-built instance.
     */
    private static volatile ItemDao instance;

    private ItemDao() {
    }

    public static ItemDao getInstance() {
        if (instance == null) {
            synchronized (ItemDao.class) {
                if (instance == null) {
                    instance = new ItemDao();
                }
            }
        }
        return instance;
    }

    /** Replaces the stored search keywords. */
    public static void saveKeywords(ArrayList<String> keywords) {
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        // Delete and inserts share one transaction, so a failure keeps the old keywords; an empty
        // list just clears them.
        d.beginTransaction();
        try {
            d.delete("search", null, null);
            ContentValues v = new ContentValues();
            for (String k : keywords) {
                // The one key is overwritten on each pass, so the reused values never carry a
                // stale keyword.
                v.put("search_keyword", k);
                d.insert("search", null, v);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
            DbConnectionHolder.getInstance().closeDatabase();
        }
    }

    /** Stores the member's whole row (replaced by member_id). */
    public static void storeMember(KickMemberInfo member) {
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        try {
            AppDao.getInstance().saveUser(d, member);
        } finally {
            DbConnectionHolder.getInstance().closeDatabase();
        }
    }

    /** Stores the member's profile and session fields. */
    public static void saveUserInfo(KickMemberInfo u) {
        ContentValues v = profileValues(u);
        v.put("member_mobile", u.phone);
        v.put("member_mail", u.mail);
        v.put("member_identifier", u.identifier);
        v.put("member_login_token", u.token);
        v.put("member_yue", u.balance);
        updateMember(u.id, v);
    }

    /** Stores the member's editable profile fields. */
    public static void saveUserProfile(KickMemberInfo u) {
        updateMember(u.id, profileValues(u));
    }

    private static ContentValues profileValues(KickMemberInfo u) {
        ContentValues v = new ContentValues();
        v.put("member_nickname", u.nickname);
        v.put("member_logo_url", u.logoUrl);
        v.put("member_province", u.provinceId);
        v.put("member_birthday", u.birthday);
        v.put("member_gender", u.sex);
        return v;
    }

    private static void updateMember(int memberId, ContentValues v) {
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        try {
            // Update only: when no row has this member_id nothing is written, and no row is
            // inserted.
            d.update("member", v, "member_id =?", new String[]{String.valueOf(memberId)});
        } finally {
            DbConnectionHolder.getInstance().closeDatabase();
        }
    }

    /**
     * Puts the book (type 1) or series (type 2) on the member's shelf, last, unless it is there.
     * Returns the shelf row id, or NOT_STORED when the item itself is not stored yet. values is
     * reused when given; notify sends the shelf reload.
     */
    public static long addToShelf(BookRecord d, int userId, int id, int type, int companyId, String companyIdentifier,
                                  String identifier, ContentValues values, boolean notify) {
        String[] key = {String.valueOf(userId), String.valueOf(id), String.valueOf(type)};
        Cursor c = d.query("book_shelf", new String[]{"rowid"}, "member_id =? AND id =? AND type =?", key, null, null, null);
        // -1 marks that the member has no shelf row for this item yet.
        long row = c.moveToFirst() ? c.getLong(0) : -1;
        d.closeCursor(c);
        if (row == -1) {
            c = d.query("book_shelf", new String[]{"MAX(order_no)"}, "member_id =?", new String[]{key[0]}, null, null, null);
            // MAX over an empty shelf still yields one row, holding NULL that getInt reads as 0,
            // so the first item gets 1; a highest order_no of 4 gives 5.
            int order = c.moveToFirst() ? c.getInt(0) + 1 : 1;
            d.closeCursor(c);
            ContentValues v = values != null ? values : new ContentValues();
            // Cleared because a caller may pass values it reuses across records; old keys would
            // otherwise be inserted too.
            v.clear();
            v.put("member_id", userId);
            v.put("id", id);
            v.put("type", type);
            v.put("add_time", System.currentTimeMillis());
            v.put("order_no", order);
            row = d.insert("book_shelf", null, v);
            if (notify) {
                BroadcastHelper.sendShelfReload();
            }
        }
        // The shelf row is kept even when the item is not stored; NOT_STORED only tells the caller
        // to fetch it, and the row id is then not returned.
        return isStored(d, type, String.valueOf(id)) ? row : NOT_STORED;
    }

    /** Stores the book and puts it on the current member's shelf. */
    public void saveBook(BookRecord d, SessionContext s, Book book) {
        BookRepository.getInstance().saveBook(d, s, book);
        // Uses the current user from VVPApplication.instance.user and sends no shelf reload.
        addToShelf(d, VVPApplication.instance.user.id, book.id, 1, book.companyId, book.companyIdentifier, book.identifier, null, false);
    }

    /** The book (type 1) or series is stored, and with onShelf also on the current member's shelf. */
    public boolean isItemExist(BookRecord d, int type, String id, boolean onShelf) {
        if (!isStored(d, type, id)) return false;
        if (!onShelf) return true;
        Cursor c = d.query("book_shelf", new String[]{"id"}, "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(VVPApplication.instance.user.id), id, String.valueOf(type == 1 ? 1 : 2)},
                null, null, null);
        boolean found = c.moveToFirst();
        d.closeCursor(c);
        return found;
    }

    /** Stores the series and puts it on the current member's shelf; notify sends the book change. */
    public void updateSeries(BookRecord d, BookFilterRequest series, boolean notify) {
        saveSeries(d, series, notify, true);
    }

    /** Stores the series, with onShelf also on the current member's shelf; notify sends the book change. */
    public void saveSeries(BookRecord d, BookFilterRequest series, boolean notify, boolean onShelf) {
        BookRepository.getInstance().saveSeries(d, series, notify);
        if (onShelf) {
            addToShelf(d, VVPApplication.instance.user.id, series.id, 2, series.companyId, series.companyIdentifier, series.identifier, null, false);
        }
    }

    private static boolean isStored(BookRecord d, int type, String id) {
        // Any type other than 1 is taken as a series.
        boolean book = type == 1;
        Cursor c = d.query(book ? "book" : "series", new String[]{book ? "book_id" : "series_id"},
                (book ? "book_id" : "series_id") + " =?", new String[]{id}, null, null, null);
        boolean found = c.moveToFirst();
        d.closeCursor(c);
        return found;
    }
}
