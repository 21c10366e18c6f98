package com.bravano.vvportal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** What is sold: a book (itemType 1) or a series (itemType 2). */
public class SaleItem implements Serializable {
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    /** 1 book, 2 series. */
    public int itemType;
    /** The book type code (see BookStatusUtils), or the series type. */
    public int type;
    /** The time-limited sale periods of the item. */
    public ArrayList<PeriodItem> periods;
    /** The current user holds a valid period of the item. */
    public boolean purchased;
    /** A book the user owns through a bought series. */
    public boolean boughtBySeries;
    /** The item's purchase state for an account, filled by BookRepository.refreshRelation. */
    public PurchaseTarget relation;
    /** The series the item is sold in (see BookRepository.findSeries), 0 for none. */
    public int seriesId;

    /**
     * This form leaves relation and periods null, so subclasses built through it must set relation
     * themselves.
     */
    public SaleItem() {
    }

    /**
     * Package-private, so it is reached through subclasses such as BookFilterRequest. relation
     * always starts as an unsubscribed target with this id and itemType.
     */
    SaleItem(int id, String identifier, int companyId, String companyIdentifier, int itemType, int type,
             ArrayList<PeriodItem> periods, boolean purchased) {
        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.itemType = itemType;
        this.type = type;
        this.periods = periods;
        this.purchased = purchased;
        this.relation = new PurchaseTarget(id, itemType);
    }
}
