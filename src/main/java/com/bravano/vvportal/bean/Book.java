/*
 * Holds one book row, including the fields a special column uses: its item list, count and
 * completion state. The large constructor fills the sale fields through SaleItem and sets the rest
 * here. category, updateDate, shelfState, mediaProgress, mediaPosition and orderType are never set
 * by it, and keep their defaults until assigned.
 */
package com.bravano.vvportal.bean;

import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** A book; table book. */
public class Book extends SaleItem {
    public String category;
    public String cover;
    /** update_time of the book row. */
    public int updateDate;

    public String name;
    public String author;
    public String copyright;
    public int chargeType;
    public double currentPrice;
    public double originalPrice;
    public String intro;
    public int pageCount;
    public int open;
    public int preSale;
    public int limitPeriodDay;
    public long updateTime;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public int trialPage;
    public float scale;
    public int viewType;
    /** The short name. */
    public String title;
    public String simpleIntro;
    /**
     * A special column's items; SpecialDetailActivity plays a copy and passes this list and its
     * size on to the MediaSource.
     */
    public List<MediaItem> columns;
    public int columnIsOver;
    public int showDetail;
    public int columnCount;
    /** 1 when the book is on the current member's shelf (see BookRepository.queryShelfState). */
    public int shelfState;
    public int mediaProgress;
    public int mediaPosition;
    /** The sort the book set shows the book under (1 to 4). */
    public int orderType;

    /**
     * Leaves every field null or zero, for code that fills a book field by field.
     */
    public Book() {
    }

    public Book(int id, String identifier, int companyId, String companyIdentifier, String name, String author,
                String copyright, int chargeType, String cover, double currentPrice, double originalPrice,
                String intro, int pageCount, int open, int preSale, int limitPeriodDay, long updateTime,
                long discountStart, long discountEnd, double discountPrice, int trialPage, int type, float scale,
                int viewType, ArrayList<PeriodItem> periods, boolean purchased, String title, String simpleIntro,
                List<MediaItem> columns, int columnIsOver, int showDetail, int columnCount) {
        // Every book passes the same fixed 1 to SaleItem, while the type comes from the caller.
        super(id, identifier, companyId, companyIdentifier, 1, type, periods, purchased);
        this.name = name;
        this.author = author;
        this.copyright = copyright;
        this.chargeType = chargeType;
        this.cover = cover;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.intro = intro;
        this.pageCount = pageCount;
        this.open = open;
        this.preSale = preSale;
        this.limitPeriodDay = limitPeriodDay;
        this.updateTime = updateTime;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.trialPage = trialPage;
        this.scale = scale;
        this.viewType = viewType;
        this.title = title;
        this.simpleIntro = simpleIntro;
        // Stores the caller's list itself, so later changes to that list show here.
        this.columns = columns;
        this.columnIsOver = columnIsOver;
        this.showDetail = showDetail;
        this.columnCount = columnCount;
    }
}
