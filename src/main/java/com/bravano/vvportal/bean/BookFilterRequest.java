package com.bravano.vvportal.bean;

import java.util.List;

/**
 * A series: a sale item grouping books.
 */
public class BookFilterRequest extends SaleItem {
    /** The ids of the series' books. */
    public List<String> bookIdList;
}
