package com.bravano.vvportal.bean;

import java.io.Serializable;

/**
 * A time-limited sale period of a book or series (table period_goods), with the buyer's purchase
 * of it when bought. Times are epoch seconds.
 */
public class PeriodItem implements Serializable {
    public int id;
    public int itemId;
    /** 1 book, 2 series. */
    public int itemType;
    /** How the period runs: see BookStatusUtils.hasFixedPeriod / hasRelativePeriod. */
    public int status;
    /** Days of use from the purchase (relative periods). */
    public int usePeriod;
    public long preSaleStart;
    public long preSaleEnd;
    public int isActive;
    /**
     * These amounts are ints, while BookFilterRequest uses doubles. A cast from double to int
     * drops any fraction.
     */
    public int discountStart;
    public int discountEnd;
    public int discountPrice;
    public int currentPrice;
    public int originalPrice;
    /** 1 unpaid, 2 paid. */
    public int payed;
    public long buyTime;
    /** Start and end of the bought use; an end of -1 or 0 means no end. */
    public long buyPeriodStart;
    /**
     * This is the end of the bought use; test for both -1 and 0 before treating it as a time.
     */
    public long buyPeriod;
    public boolean enable;

    public PeriodItem(int id, int itemId, int itemType, int status, int usePeriod, long preSaleStart, long preSaleEnd,
                      int isActive, int discountStart, int discountEnd, int discountPrice, int currentPrice,
                      int originalPrice, int payed, long buyTime, long buyPeriodStart, long buyPeriod, boolean enable) {
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.status = status;
        this.usePeriod = usePeriod;
        this.preSaleStart = preSaleStart;
        this.preSaleEnd = preSaleEnd;
        this.isActive = isActive;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.payed = payed;
        this.buyTime = buyTime;
        this.buyPeriodStart = buyPeriodStart;
        this.buyPeriod = buyPeriod;
        this.enable = enable;
    }
}
