package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bookview.BookViewHelper;

import java.util.List;

/**
 * The media source (the playlist) of a book: its items in playing order and its lesson tree;
 * table media_source. One per book, so its id is the book's id.
 */
public class MediaSource {
    public int id;
    public int bookId;
    public int type;
    public String title;
    public String author;
    public String cover;
    public String description;
    public long subscribe;
    public int preSale;
    public int fileCount;
    /** When the source was stored (epoch seconds); a book updated later is parsed again. */
    public long updateTime;
    public List<MediaItem> items;
    public List<MultimediaItem> lessons;
    /** How many items (from the first) play without the book being bought. */
    public int trialCount;
    /** The member the source was stored for. */
    public int ownerId;

    public MediaSource(int bookId, int type, String title, String author, String cover, String description,
                       long subscribe, int preSale, int fileCount, long updateTime, List<MediaItem> items,
                       List<MultimediaItem> lessons, int trialCount, int ownerId) {
        // id is set from bookId, so the two start equal.
        this.id = bookId;
        this.bookId = bookId;
        this.type = type;
        this.title = title;
        this.author = author;
        this.cover = cover;
        this.description = description;
        this.subscribe = subscribe;
        this.preSale = preSale;
        this.fileCount = fileCount;
        this.updateTime = updateTime;
        this.items = items;
        this.lessons = lessons;
        this.trialCount = trialCount;
        this.ownerId = ownerId;
    }

    /** The whole source plays: the book opens for reading (free, or held by the member). */
    public static boolean isFullAccess(Book book) {
        // A purchase of either the book or its series counts as held. Only action type 0 opens the
        // whole source, and a null book throws.
        return BookViewHelper.getBookActionType(book.chargeType, book.purchased || book.boughtBySeries) == 0;
    }
}
