package com.bravano.vvportal.bean;

import java.io.Serializable;

/** A member's purchase of a book (type 1) or series (type 2); table buy_record. Times are epoch seconds. */
public class BuyRecord implements Serializable {
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    /** The company the purchase was made under. */
    public int buyCompanyId;
    public int type;
    public int memberId;
    public int goodsType;
    public String name;
    public double price;
    public String cover;
    public String author;
    public String categoryName;
    public int validPeriod;
    public String orderNo;
    public long time;
    public long startTime;
    /** End of use; -1 or 0 when the purchase does not end. */
    public long expirationTime;
    public PeriodItem period;
    public boolean preSale;

    public BuyRecord(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type,
                     int memberId, int goodsType, String name, double price, String cover, String author,
                     String categoryName, int validPeriod, String orderNo, long time, long startTime,
                     long expirationTime, PeriodItem period, boolean preSale) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.memberId = memberId;
        this.goodsType = goodsType;
        this.name = name;
        this.price = price;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.validPeriod = validPeriod;
        this.orderNo = orderNo;
        this.time = time;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.period = period;
        this.preSale = preSale;
    }

    /** The same item bought by the same member for the same period. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof BuyRecord)) return false;
        BuyRecord r = (BuyRecord) o;
        // Only id, type, memberId and the period id count. Records that differ only in order
        // number, price or times are equal, so a set keeps just one of them.
        return id == r.id && type == r.type && memberId == r.memberId && periodId() == r.periodId();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals. For example, id 5, type 1, member 7 and no period
        // gives ((5*31+1)*31+7)*31 = 150133; large values wrap around.
        return ((id * 31 + type) * 31 + memberId) * 31 + periodId();
    }

    /**
     * A missing period counts as id 0, so it matches a record whose period id is 0.
     */
    public int periodId() {
        return period != null ? period.id : 0;
    }
}
