package com.bravano.vvportal.core;

import android.content.Intent;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.SaleItem;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

/** Sale periods: whether the user holds one, pre-sales, and period ends. Times are epoch seconds. */
public class PeriodChecker {
    private static final long DAY_SECONDS = 24 * 60 * 60;

    /**
     * True when the user holds a paid, unexpired period of the list: as the server reported it, or
     * as a stored purchase (buy_record) of the current user.
     */
    public static boolean isSubscribed(BookRecord d, ArrayList<PeriodItem> periods) {
        // A null or empty list is never subscribed, and then no database query runs.
        if (periods == null || periods.isEmpty()) return false;
        long now = now();
        // Server-reported state is checked for every period first, so the database is read only
        // when none of them is held.
        for (PeriodItem p : periods) {
            if (isHeld(p, now)) return true;
        }
        String member = String.valueOf(VVPApplication.instance.user.id);
        for (PeriodItem p : periods) {
            // A stored purchase counts whatever its payment state; only its expiration_time is
            // checked.
            Cursor c = d.query("buy_record", new String[]{"expiration_time"},
                    "id =? AND type =? AND member_id =? AND buy_record_period_goods_id =?",
                    new String[]{String.valueOf(p.itemId), String.valueOf(p.itemType), member, String.valueOf(p.id)},
                    null, null, null);
            try {
                while (c.moveToNext()) {
                    if (!isExpired(c.getLong(0), now)) return true;
                }
            } finally {
                d.closeCursor(c);
            }
        }
        return false;
    }

    /** The period is in its pre-sale window. */
    public static boolean isPreSale(PeriodItem period) {
        long now = now();
        // A pre-sale end of 0 means no pre-sale. The window includes its start second and excludes
        // its end second.
        return period.preSaleEnd > 0 && now >= period.preSaleStart && now < period.preSaleEnd;
    }

    /** The item's period with that id; null when the item or the period is missing. */
    public static PeriodItem findPeriod(SaleItem item, int periodId) {
        if (item == null || item.periods == null) return null;
        for (PeriodItem p : item.periods) {
            if (p.id == periodId) return p;
        }
        return null;
    }

    /** Puts the period into the item in place of the one with its id, and marks whether the user holds it. */
    public static void applyPeriod(SaleItem item, PeriodItem period) {
        if (item.periods == null) {
            item.periods = new ArrayList<>();
        }
        // A period with a known id replaces the old entry at its position. One with a new id is
        // appended.
        int i = item.periods.indexOf(findPeriod(item, period.id));
        if (i >= 0) {
            item.periods.set(i, period);
        } else {
            item.periods.add(period);
        }
        // purchased reflects only this period and overwrites whatever earlier periods set.
        item.purchased = isHeld(period, now());
    }

    /** The end of a use of that many days from start. */
    public static long calcPeriodEnd(long start, int days) {
        // DAY_SECONDS is a long, so days is widened before multiplying: 30 days adds 2,592,000
        // seconds to start.
        return start + days * DAY_SECONDS;
    }

    /** The member's shelf changed on the server: the shelf reloads. */
    public static void refreshShelf(int userId) {
        BroadcastHelper.send(new Intent(BroadcastHelper.ACTION_SHELF_RELOAD).putExtra("USER_ID", userId));
    }

    private static boolean isHeld(PeriodItem p, long now) {
        // payed 2 is the paid state; a paid but expired period does not count.
        return p.payed == 2 && !isExpired(p.buyPeriod, now);
    }

    /** An end of 0 or less means no end. */
    private static boolean isExpired(long end, long now) {
        // An end equal to now is already expired.
        return end > 0 && end <= now;
    }

    private static long now() {
        // Whole seconds, dropping the milliseconds, to match the stored epoch-second times.
        return System.currentTimeMillis() / 1000;
    }
}
