package com.bravano.vvportal.bean;

import java.io.Serializable;

/** A book or series being added to the cart or bought, and whether the buyer holds it. */
public class PurchaseTarget implements Serializable {
    public int itemId;
    /** 1 book, 2 series. */
    public int itemType;
    /** The bought period, once known. */
    public PeriodItem period;
    public boolean subscribed;

    /**
     * period stays null and subscribed stays false until the purchase state is known.
     */
    public PurchaseTarget(int itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
