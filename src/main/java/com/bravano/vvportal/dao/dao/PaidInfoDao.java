package com.bravano.vvportal.dao.dao;

import android.database.Cursor;

import com.bravano.vvportal.bean.BuyRecord;
import com.bravano.vvportal.dao.database.manager.BookRecord;

/**
 * Reads what an account paid for an item (table buy_record), for the detail and pay screens.
 */
public class PaidInfoDao {
    private static volatile PaidInfoDao instance;

    private PaidInfoDao() {
    }

    public static PaidInfoDao getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (PaidInfoDao.class) {
                if (instance == null) {
                    instance = new PaidInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * The account's latest purchase of the item (type 1 book, 2 series), or null when it bought
     * none. The record's period is left null (see BookRepository.refreshRelation for the held period).
     */
    public BuyRecord getPaidInfo(BookRecord bookRecord, int itemId, int itemType, int accountId) {
        // Newest first by time, so the first row is the latest purchase; further rows are ignored.
        Cursor c = bookRecord.query("buy_record", new String[]{"identifier", "company_id", "company_identifier",
                        "buy_company_id", "goods_type", "name", "price", "cover", "author", "category_name",
                        "valid_period", "time", "start_time", "expiration_time"},
                "id =? AND type =? AND member_id =?",
                new String[]{String.valueOf(itemId), String.valueOf(itemType), String.valueOf(accountId)},
                null, null, "time DESC");
        try {
            if (!c.moveToFirst()) return null;
            // Column indexes follow the projection order above, so adding or moving a column means
            // changing these reads.
            return new BuyRecord(itemId, c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), itemType,
                    accountId, c.getInt(4), c.getString(5), c.getDouble(6), c.getString(7), c.getString(8),
                    c.getString(9), c.getInt(10), null, c.getLong(11), c.getLong(12), c.getLong(13), null, false);
        } finally {
            // Closed in finally, including on the null return.
            bookRecord.closeCursor(c);
        }
    }
}
