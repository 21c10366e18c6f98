package com.bravano.vvportal.bean;

/** A book; table book. */
public class Book extends SaleItem {
    public String bookId;
    public String vvCode;
    public String fileTypeFolder;
    public String category;
    public String cover;
    /** update_time of the book row. */
    public int updateDate;
}
