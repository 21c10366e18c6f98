/*
 * Stores sale periods and buy records as upserts: each row is updated by its key and inserted only
 * when that update matched nothing. Most methods take an open BookRecord from the caller.
 * findExistingBookIds opens and closes the DbConnectionHolder database itself, pairing the close
 * in a finally block. removeStaleRecords deletes a member's expired purchases by comparing against
 * the current time in epoch seconds.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.bean.BuyRecord;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;

import java.util.ArrayList;
import java.util.List;

/** Sale periods (period_goods) and purchases (buy_record). */
public class PeriodDao {
    private static volatile PeriodDao instance;

    private PeriodDao() {
    }

    public static PeriodDao getInstance() {
        if (instance == null) {
            synchronized (PeriodDao.class) {
                if (instance == null) {
                    instance = new PeriodDao();
                }
            }
        }
        return instance;
    }

    /** Each record replaces the member's record of the same item and period. */
    public void saveBuyRecords(BookRecord d, ArrayList<BuyRecord> records) {
        // Cleared for each record, so one ContentValues serves the whole list.
        ContentValues v = new ContentValues();
        for (BuyRecord r : records) {
            v.clear();
            v.put("id", r.id);
            v.put("type", r.type);
            v.put("company_id", r.companyId);
            v.put("company_identifier", r.companyIdentifier);
            v.put("identifier", r.identifier);
            v.put("member_id", r.memberId);
            v.put("price", r.price);
            v.put("name", r.name);
            v.put("author", r.author);
            v.put("cover", r.cover);
            v.put("category_name", r.categoryName);
            v.put("buy_company_id", r.buyCompanyId);
            v.put("goods_type", r.goodsType);
            v.put("valid_period", r.validPeriod);
            v.put("buy_record_period_goods_id", r.periodId());
            v.put("time", r.time);
            v.put("expiration_time", r.expirationTime);
            v.put("start_time", r.startTime);
            // The key is id, type, member and period together, so the same item bought in two
            // periods keeps two rows. The key values are also in v, so an update rewrites them
            // unchanged.
            String[] key = {String.valueOf(r.id), String.valueOf(r.type), String.valueOf(r.memberId),
                    String.valueOf(r.periodId())};
            if (d.update("buy_record", v, "id =? AND type =? AND member_id =? AND buy_record_period_goods_id =?", key) == 0) {
                d.insert("buy_record", null, v);
            }
        }
    }

    public void savePeriods(BookRecord d, ArrayList<PeriodItem> periods) {
        // A null list stores nothing, and an empty one also writes nothing.
        if (periods == null) return;
        ContentValues v = new ContentValues();
        for (PeriodItem p : periods) {
            savePeriod(d, v, p);
        }
    }

    /** Replaces the period row of the same id; v is cleared and reused. */
    public void savePeriod(BookRecord d, ContentValues v, PeriodItem p) {
        v.clear();
        v.put("period_goods_id", p.id);
        v.put("period_goods_item_id", p.itemId);
        v.put("period_goods_item_type", p.itemType);
        v.put("period_goods_status", p.status);
        v.put("period_goods_days", p.usePeriod);
        v.put("period_goods_start", p.preSaleStart);
        v.put("period_goods_end", p.preSaleEnd);
        v.put("period_goods_is_active", p.isActive);
        // The boolean is stored as 1 or 0.
        v.put("period_goods_enable", p.enable ? 1 : 0);
        v.put("period_goods_discount_start", p.discountStart);
        v.put("period_goods_discount_end", p.discountEnd);
        v.put("period_goods_discount_price", p.discountPrice);
        v.put("period_goods_cur_price", p.currentPrice);
        v.put("period_goods_ori_price", p.originalPrice);
        // Matched on the period id alone: the first save of an id inserts, and later ones
        // overwrite all its columns.
        if (d.update("period_goods", v, "period_goods_id =?", new String[]{String.valueOf(p.id)}) == 0) {
            d.insert("period_goods", null, v);
        }
    }

    /** The ids of the comma-separated list whose books are stored, in list order. */
    public List<String> findExistingBookIds(String bookIds) {
        List<String> found = new ArrayList<>();
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        try {
            // bookIds must not be null. Each piece is trimmed, and empty pieces and repeats are
            // skipped, so "12, 7,,12" checks 12 and 7 once each and returns the stored ones in
            // that order.
            for (String id : bookIds.split(",")) {
                id = id.trim();
                if (TextUtils.isEmpty(id) || found.contains(id)) continue;
                Cursor c = d.query("book", new String[]{"book_id"}, "book_id =?", new String[]{id}, null, null, null);
                if (c.moveToFirst()) {
                    found.add(id);
                }
                d.closeCursor(c);
            }
        } finally {
            DbConnectionHolder.getInstance().closeDatabase();
        }
        return found;
    }

    /** Drops the member's purchases whose use has ended (expiration time passed). */
    public void removeStaleRecords(BookRecord d, int userId) {
        // Only rows with a positive expiration time are candidates, so rows with 0 stay. With now
        // at 1000 s, a row expiring at 1000 is removed and one at 1001 stays.
        d.delete("buy_record", "member_id =? AND expiration_time > 0 AND expiration_time <=?",
                new String[]{String.valueOf(userId), String.valueOf(System.currentTimeMillis() / 1000)});
    }
}
