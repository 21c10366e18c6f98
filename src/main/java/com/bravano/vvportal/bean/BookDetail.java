package com.bravano.vvportal.bean;

import com.bravano.vvportal.multimedia.model.MediaSource;

import java.io.Serializable;
import java.util.ArrayList;

/** A book's detail page: the book, its detail fields, related books and the parse status. */
public class BookDetail implements Serializable {
    public Book book;
    public String isbn;
    /** The book's labels, comma-separated. */
    public String marks;
    public long publishTime;
    public String fileSize;
    public int categoryId;
    /** The category name. */
    public String category;
    public int saleCount;
    public int visitCount;
    public ArrayList<Book> relevant;
    public int durationMs;
    /** The server status; 1 is success. */
    public int result;
    public int contentCount;
    public MediaSource mediaSource;
    public int limitPeriodDay;
    public String backgroundUrl;
    public String intro2;
    /** What the account paid for the book (see PaidInfoDao), null when nothing. */
    public BuyRecord paidInfo;

    /**
     * paidInfo is not a constructor argument; it stays null until set after the detail is built.
     */
    public BookDetail(Book book, String isbn, String marks, long publishTime, String fileSize, int categoryId,
                      String category, int saleCount, int visitCount, ArrayList<Book> relevant, int durationMs,
                      int result, int contentCount, MediaSource mediaSource, int limitPeriodDay, String backgroundUrl,
                      String intro2) {
        this.book = book;
        this.isbn = isbn;
        this.marks = marks;
        this.publishTime = publishTime;
        this.fileSize = fileSize;
        this.categoryId = categoryId;
        this.category = category;
        this.saleCount = saleCount;
        this.visitCount = visitCount;
        // The list is stored as passed, not copied, so this detail and the caller share the same
        // list.
        this.relevant = relevant;
        this.durationMs = durationMs;
        this.result = result;
        this.contentCount = contentCount;
        this.mediaSource = mediaSource;
        this.limitPeriodDay = limitPeriodDay;
        this.backgroundUrl = backgroundUrl;
        this.intro2 = intro2;
    }
}
