/*
 * Finds the current member's orders still waiting in alipay and checks each against buy_record by
 * the order's id and type. Every paid one has its rows set to pay_status 2, and progress goes to
 * the listener as it runs. The orders cursor stays open across the loop and is closed at the end,
 * even when a query or update throws.
 */
package com.bravano.vvportal.bookview;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.ProgressListener;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.SessionContext;

/**
 * Brings the current user's waiting orders (table alipay, pay_status 0) up to date: an order
 * whose item now has a purchase record (table buy_record) is marked paid (pay_status 2).
 */
public class PayStatusRefresher {
    public static final int PAY_STATUS_WAITING = 0;
    public static final int PAY_STATUS_PAID = 2;

    public static void refresh(BookRecord bookRecord, SessionContext sessionContext, ProgressListener listener) {
        String memberId = String.valueOf(VVPApplication.instance.user.id);
        Cursor orders = bookRecord.query("alipay", new String[]{"id", "type", "order_no"},
                "member_id=? AND pay_status=?", new String[]{memberId, String.valueOf(PAY_STATUS_WAITING)},
                null, null, null);
        try {
            int total = orders.getCount();
            int done = 0;
            // Progress starts at 0 of total, so a member with no waiting orders still gets one
            // call, (0, 0).
            listener.onProgress(done, total);
            while (orders.moveToNext()) {
                String[] item = {orders.getString(0), orders.getString(1), memberId};
                Cursor bought = bookRecord.query("buy_record", new String[]{"id"},
                        "id=? AND type=? AND member_id=?", item, null, null, null);
                // One matching purchase is enough, and the cursor is closed straight away.
                boolean paid = bought.moveToFirst();
                bookRecord.closeCursor(bought);
                if (paid) {
                    ContentValues values = new ContentValues();
                    values.put("pay_status", PAY_STATUS_PAID);
                    // Matches by order_no and member, not by pay_status, so every row of this
                    // member with that order number is set to paid.
                    bookRecord.update("alipay", values, "order_no=? AND member_id=?",
                            new String[]{orders.getString(2), memberId});
                }
                listener.onProgress(++done, total);
            }
        } finally {
            bookRecord.closeCursor(orders);
        }
    }
}
