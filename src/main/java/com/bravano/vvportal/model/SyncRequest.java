package com.bravano.vvportal.model;

import com.bravano.vvportal.bean.SaleItem;

/**
 * A request to sync an item: type 1 is a single book, any other type a series
 * (a BookFilterRequest).
 */
public class SyncRequest {
    public int type;
    /**
     * Treated as a single book or as a series according to type.
     */
    public SaleItem target;
}
