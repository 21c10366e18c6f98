package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.SessionContext;

public class BookRepository {
    private static volatile BookRepository instance = null;

    private BookRepository() {
    }

    public static BookRepository getInstance() {
        if (instance == null) {
            synchronized (BookRepository.class) {
                if (instance == null) {
                    instance = new BookRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the values and fills them with the channel row (table channel).
     */
    public static ContentValues toContentValues(ContentValues v, Channel c) {
        v.clear();
        v.put("channel_id", c.channelId);
        v.put("channel_name", c.name);
        v.put("channel_type", c.type);
        v.put("channel_company", c.companyId);
        v.put("channel_app_id", c.appId);
        v.put("channel_app_identifier", c.appIdentifier);
        v.put("channel_company_identifier", c.companyIdentifier);
        v.put("channel_order", c.order);
        v.put("channel_series_id", c.seriesId);
        v.put("channel_location", c.location);
        v.put("channel_show_type", c.showType);
        v.put("channel_show_in_client", c.showInClient);
        v.put("channel_identifier", c.identifier);
        v.put("channel_page_line_count", c.pageLineCount);
        v.put("channel_top_split_phone", c.marginTopPhone);
        v.put("channel_top_split_pad", c.marginTopPadPortrait);
        v.put("channel_top_split_pad_land", c.marginTopPadLandscape);
        v.put("channel_second_name", c.secondTitle);
        v.put("channel_inside_split_phone", c.sizePhone);
        v.put("channel_inside_split_pad", c.sizePadPortrait);
        v.put("channel_inside_split_pad_land", c.sizePadLandscape);
        v.put("view_count", c.viewCount);
        v.put("view_count_status", c.viewCountStatus);
        v.put("channel_show_style", c.style);
        v.put("in_page", c.inPage);
        v.put("top_split", c.topSplit);
        v.put("model_pc", c.modelPc);
        v.put("model_phone", c.modelPhone);
        v.put("color_phone", c.colorPhone);
        v.put("logo_phone", c.logoPhone);
        return v;
    }

    /**
     * The stored book (table book) with its type, cover and update date, and as category the
     * category name of its purchase record, "" when it has none; null when the book is not stored.
     */
    public Book getBook(BookRecord bookRecord, SessionContext sessionContext, int bookId) {
        String[] args = {String.valueOf(bookId)};
        Cursor c = bookRecord.query("book", new String[]{"book_type", "book_cover", "update_time"}, "book_id =?",
                args, null, null, null);
        Book book = null;
        if (c != null && c.moveToFirst()) {
            book = new Book();
            book.id = bookId;
            book.type = c.getInt(0);
            book.cover = c.getString(1);
            book.updateDate = c.getInt(2);
            book.category = "";
        }
        bookRecord.closeCursor(c);
        if (book != null) {
            c = bookRecord.query("buy_record", new String[]{"category_name"}, "id =? AND type =1", args, null, null, null);
            if (c != null && c.moveToFirst()) {
                book.category = c.getString(0);
            }
            bookRecord.closeCursor(c);
        }
        return book;
    }
}
