/*
 * Holds one order as public fields: what is bought (orderType, code, period), who buys it, its
 * price and state, and the fields a pay provider needs to start the payment. The constructor
 * copies each argument one to one and sets no defaults; showStatus and statusText are not among
 * its parameters, so they start as 0 and null.
 */
package com.bravano.vvportal.bean;

/** A payment order for a book or series period, with the pay provider's fields. Times are epoch seconds. */
public class OrderItem {
    public int orderType;
    public String code;
    public int priceType;
    /**
     * Set separately from period, so nothing here keeps it equal to period.id, and it can be
     * non-zero while period is null.
     */
    public int periodId;
    public String account;
    public int accountId;
    public PeriodItem period;
    /**
     * A String, unlike registerPrice and the int prices of PeriodItem, so it is stored as given
     * and needs parsing before any arithmetic.
     */
    public String price;
    public String email;
    public String companyIdentifier;
    public String copyright;
    public int payType;
    /** 2 paid, 0 not yet. */
    public int payState;
    /**
     * A boxed Double that may be null; unboxing a null into a double throws NullPointerException.
     */
    public Double registerPrice;
    public String orderNo;
    public long time;
    public long startTime;
    public long endTime;
    public int payMethod;
    public String partnerId;
    public String signStr;
    public String subject;
    public String body;
    public String service;
    public String charset;
    public String signType;
    public String notifyUrl;
    public String paymentType;
    public String sellerId;
    public String itBPay;
    public String noncestr;
    public String prepayId;
    public String packageStr;
    public String paramStr;
    /** 1 shows statusText beside the order. */
    public int showStatus;
    /**
     * Null until assigned, since the constructor does not set it; with showStatus left at its
     * default 0 it is not shown.
     */
    public String statusText;

    public OrderItem(int orderType, String code, int priceType, int periodId, String account, int accountId,
                     PeriodItem period, String price, String email, String companyIdentifier, String copyright,
                     int payType, int payState, Double registerPrice, String orderNo, long time, long startTime,
                     long endTime, int payMethod, String partnerId, String signStr, String subject, String body,
                     String service, String charset, String signType, String notifyUrl, String paymentType,
                     String sellerId, String itBPay, String noncestr, String prepayId, String packageStr,
                     String paramStr) {
        this.orderType = orderType;
        this.code = code;
        this.priceType = priceType;
        this.periodId = periodId;
        this.account = account;
        this.accountId = accountId;
        this.period = period;
        this.price = price;
        this.email = email;
        this.companyIdentifier = companyIdentifier;
        this.copyright = copyright;
        this.payType = payType;
        this.payState = payState;
        this.registerPrice = registerPrice;
        this.orderNo = orderNo;
        this.time = time;
        this.startTime = startTime;
        this.endTime = endTime;
        this.payMethod = payMethod;
        this.partnerId = partnerId;
        this.signStr = signStr;
        this.subject = subject;
        this.body = body;
        this.service = service;
        this.charset = charset;
        this.signType = signType;
        this.notifyUrl = notifyUrl;
        this.paymentType = paymentType;
        this.sellerId = sellerId;
        this.itBPay = itBPay;
        this.noncestr = noncestr;
        this.prepayId = prepayId;
        this.packageStr = packageStr;
        this.paramStr = paramStr;
    }
}
