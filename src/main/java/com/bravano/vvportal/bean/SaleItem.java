package com.bravano.vvportal.bean;

/** What is sold: a book or a series. */
public class SaleItem {
    public int id;
    /** The book type code (see BookStatusUtils). */
    public int type;
}
