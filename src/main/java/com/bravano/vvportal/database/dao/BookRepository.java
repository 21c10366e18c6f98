/*
 * Maps the app's bean objects to and from rows of the main database through a caller-supplied
 * BookRecord, plus a SessionContext for download state. Rows that belong to a user are keyed on
 * VVPApplication.instance.user.id. Single-row writes mostly upsert: they try an update on the
 * natural key and insert only when zero rows changed. The list writes (channels, books, series,
 * messages, services) use the begin / setTransactionSuccessful / endTransaction pattern, so an
 * exception part way skips the success mark for the whole batch. syncBuyRecords relies on
 * ItemDao.addToShelf and its NOT_STORED answer to collect items still to be fetched. findSeries
 * alone opens and closes its own connection through DbConnectionHolder.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.BuyRecord;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.ChannelWidget;
import com.bravano.vvportal.bean.Message;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.PurchaseTarget;
import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.bean.ServiceRecord;
import com.bravano.vvportal.bean.SubCategory;
import com.bravano.vvportal.bean.WebItem;
import com.bravano.vvportal.bookview.BookStatusUtils;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.database.ItemDao;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The catalogue and the member's state in the main database: books, series, channels with their
 * categories, messages, services, web items, the shelf and purchases.
 */
public class BookRepository {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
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
        // Clearing first lets callers such as saveChannels reuse one ContentValues across many
        // rows without keys from an earlier channel or category leaking into this insert.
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
     * category name of its purchase record, "" when it has none; a book not stored has only its id.
     */
    public Book getBook(BookRecord bookRecord, SessionContext sessionContext, int bookId) {
        // This one-element args array serves both queries: the book lookup and the buy_record
        // lookup by id with type 1.
        String[] args = {String.valueOf(bookId)};
        Cursor c = bookRecord.query("book", new String[]{"book_type", "book_cover", "update_time"}, "book_id =?",
                args, null, null, null);
        // The Book is built before either query, so a book with no stored row still yields an
        // object, with only id and category set.
        Book book = new Book();
        book.id = bookId;
        book.category = "";
        if (c != null && c.moveToFirst()) {
            book.type = c.getInt(0);
            book.cover = c.getString(1);
            book.updateDate = c.getInt(2);
        }
        bookRecord.closeCursor(c);
        // type =1 is literal in the SQL, so only book purchases are consulted. When several
        // records match, the first row returned supplies the category.
        c = bookRecord.query("buy_record", new String[]{"category_name"}, "id =? AND type =1", args, null, null, null);
        if (c != null && c.moveToFirst()) {
            book.category = c.getString(0);
        }
        bookRecord.closeCursor(c);
        return book;
    }

    /**
     * [0] Integer shelf state of the book for the current user (1 on the shelf, else 0); [1] Integer
     * download status of its file (the media file for media types), 0 when none.
     */
    public Object[] queryShelfState(BookRecord d, SessionContext s, int bookId, int bookType) {
        // Both lookups are scoped to the logged-in user read from the application singleton, not
        // to a parameter.
        String member = String.valueOf(VVPApplication.instance.user.id);
        String id = String.valueOf(bookId);
        Cursor c = d.query("book_shelf", new String[]{"id"}, "member_id =? AND id =? AND type =1",
                new String[]{member, id}, null, null, null);
        int shelf = c.moveToFirst() ? 1 : 0;
        d.closeCursor(c);
        // The download table lives in the SessionContext, not the BookRecord, so its cursor is
        // closed through s. The column depends on the book type: media types report
        // download_media_status, and all others report download_pdf_status.
        c = s.query("download_info", new String[]{BookStatusUtils.isMediaType(bookType) ? "download_media_status" : "download_pdf_status"},
                "download_book_id =? AND download_member_id =?", new String[]{id, member}, null, null, null);
        int download = c.moveToFirst() ? c.getInt(0) : 0;
        s.closeCursor(c);
        // Both values are autoboxed to Integer, so [0] and [1] must be read back as Integer.
        return new Object[]{shelf, download};
    }

    /** Marks the books on the shelves as just updated (add_time now), so the shelf lists them first. */
    public void refreshBooks(BookRecord d, ArrayList<Integer> bookIds) {
        // One timestamp is shared by all the ids. No member filter is applied, so every member's
        // shelf row for each listed book is touched.
        ContentValues v = new ContentValues();
        v.put("add_time", System.currentTimeMillis());
        for (Integer id : bookIds) {
            d.update("book_shelf", v, "id =? AND type =1", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Stores the messages of the current user for the receiver; a message already stored keeps its
     * read status.
     */
    public void saveMessages(BookRecord d, ArrayList<Message> messages, int receiverIdentify) {
        // Read once before the loop; the same id goes into member_id for every inserted message.
        String member = String.valueOf(VVPApplication.instance.user.id);
        ContentValues v = new ContentValues();
        d.beginTransaction();
        try {
            for (Message m : messages) {
                // Reset for each message so that the insert-only columns added for the previous
                // message (key columns and read status) are not carried into this update.
                v.clear();
                v.put("message_content", m.content);
                v.put("message_title", m.title);
                v.put("message_time", m.time);
                v.put("accessory_type", m.accessoryType);
                // A message without a period stores 0 as its period goods id instead of
                // dereferencing null.
                v.put("message_period_goods_id", m.period != null ? m.period.id : 0);
                v.put("accessory_content", m.accessoryContent);
                v.put("accessory_accessory", m.code);
                String[] key = {String.valueOf(m.id), member, String.valueOf(receiverIdentify)};
                // The update sets only the content columns. When it changes zero rows, the key
                // columns and the server's read status are added and the row is inserted. Because
                // the update never sets message_read_status, a message already marked read locally
                // stays read.
                if (d.update("message", v, "message_id =? AND member_id =? AND member_type =?", key) == 0) {
                    v.put("message_id", m.id);
                    v.put("member_id", VVPApplication.instance.user.id);
                    v.put("member_type", receiverIdentify);
                    v.put("message_read_status", m.readStatus);
                    d.insert("message", null, v);
                }
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Replaces the channels of a page (location) of an app, with their categories and their series.
     */
    public void saveChannels(BookRecord d, SessionContext s, ArrayList<Channel> channels, int location, int appId) {
        ContentValues v = new ContentValues();
        d.beginTransaction();
        try {
            // All channels of this location/app pair are deleted first, so channels missing from
            // the list disappear. With location 1 and app 4, any stored (1, 4) channel absent from
            // channels is gone once the transaction succeeds.
            d.delete("channel", "channel_location =? AND channel_app_id =?",
                    new String[]{String.valueOf(location), String.valueOf(appId)});
            for (Channel c : channels) {
                d.insert("channel", null, toContentValues(v, c));
                String[] channelArgs = {String.valueOf(c.channelId)};
                // The incoming channel's categories and sub-categories are cleared before its
                // widgets are re-inserted, so its widget list fully replaces the old one. This
                // only touches channels present in the list.
                d.delete("category_new", "category_channel_id =?", channelArgs);
                d.delete("category_child_new", "category_channel_id =?", channelArgs);
                if (c.channelWidgets != null) {
                    for (ChannelWidget w : c.channelWidgets) {
                        saveCategory(d, v, w);
                    }
                }
                if (c.seriesList != null) {
                    for (BookFilterRequest series : c.seriesList) {
                        // Series go through saveSeries with notify false, so saving a page sends
                        // no broadcast per series, and the refresh flag that saveSeries returns is
                        // not used here.
                        saveSeries(d, series, false);
                    }
                }
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Reuses the caller's ContentValues. It is cleared before the category row and again before
     * each sub-category row, because the two tables use different column names.
     */
    private void saveCategory(BookRecord d, ContentValues v, ChannelWidget w) {
        v.clear();
        v.put("category_id", w.id);
        v.put("category_company_id", w.companyId);
        v.put("category_company_identifier", w.companyIdentifier);
        // The widget's pageId is written to category_app_id, and likewise sc.pageId goes to
        // category_child_app_id below.
        v.put("category_app_id", w.pageId);
        v.put("category_app_identifier", w.appIdentifier);
        v.put("category_channel_id", w.channelId);
        v.put("category_name", w.name);
        v.put("category_book_count", w.bookCount);
        v.put("category_open_book_count", w.openBookCount);
        v.put("category_order", w.order);
        v.put("category_cover_url", w.cover);
        d.insert("category_new", null, v);
        // Without sub-categories, only the parent row is written.
        if (w.subCategories == null) return;
        for (SubCategory sc : w.subCategories) {
            v.clear();
            v.put("category_child_id", sc.id);
            v.put("category_child_app_id", sc.pageId);
            v.put("category_child_app_identifier", sc.appIdentifier);
            v.put("category_child_company_id", sc.companyId);
            v.put("category_child_company_identifier", sc.companyIdentifier);
            v.put("category_channel_id", sc.channelId);
            v.put("category_parent_id", sc.parentId);
            v.put("category_name", sc.name);
            v.put("category_book_count", sc.bookCount);
            v.put("category_open_book_count", sc.openBookCount);
            v.put("category_order", sc.order);
            d.insert("category_child_new", null, v);
        }
    }

    public void saveBooks(BookRecord d, SessionContext s, ArrayList<Book> books) {
        // Each book is upserted through saveBook inside one transaction; s is passed along, but
        // saveBook does not read it.
        d.beginTransaction();
        try {
            for (Book b : books) {
                saveBook(d, s, b);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** Replaces the book's row. */
    public void saveBook(BookRecord d, SessionContext s, Book b) {
        // Upsert keyed on book_id: the update rewrites every listed column of an existing book,
        // and only when no row matched is the same set of values inserted, book_id included.
        ContentValues v = new ContentValues();
        v.put("book_id", b.id);
        v.put("book_identifier", b.identifier);
        v.put("book_company_id", b.companyId);
        v.put("book_company_identifier", b.companyIdentifier);
        v.put("book_page", b.pageCount);
        v.put("book_name", b.name);
        v.put("book_short_name", b.title);
        v.put("book_author", b.author);
        v.put("book_copyright", b.copyright);
        v.put("book_open", b.open);
        v.put("book_charge", b.chargeType);
        v.put("book_current_price", b.currentPrice);
        v.put("book_original_price", b.originalPrice);
        v.put("book_cover", b.cover);
        v.put("book_intro", b.intro);
        v.put("update_time", b.updateTime);
        v.put("discount_start", b.discountStart);
        v.put("discount_end", b.discountEnd);
        v.put("discount_price", b.discountPrice);
        v.put("book_trial_page", b.trialPage);
        v.put("book_type", b.type);
        v.put("book_valid_period", b.limitPeriodDay);
        v.put("book_view_type", b.viewType);
        v.put("book_simple_intro", b.simpleIntro);
        v.put("book_show_detail", b.showDetail);
        if (d.update("book", v, "book_id =?", new String[]{String.valueOf(b.id)}) == 0) {
            d.insert("book", null, v);
        }
    }

    /** The current user has read (signed) the service. */
    public boolean isRead(BookRecord d, int serviceId, int serviceType) {
        // Any row for the current user with service_read_type 1 makes the result true.
        Cursor c = d.query("service", new String[]{"service_id"},
                "service_id =? AND service_type =? AND service_member_id =? AND service_read_type =1",
                new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(VVPApplication.instance.user.id)},
                null, null, null);
        boolean read = c.moveToFirst();
        d.closeCursor(c);
        return read;
    }

    public void saveSeriesList(BookRecord d, ArrayList<BookFilterRequest> seriesList) {
        d.beginTransaction();
        try {
            for (BookFilterRequest series : seriesList) {
                // notify is false for each element, so a bulk save broadcasts nothing for
                // individual series.
                saveSeries(d, series, false);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * Replaces the series' row; notify sends the book change. True when some of the series' books
     * are not stored (bookIdList holds the stored ones), so the series needs a refresh.
     */
    public boolean saveSeries(BookRecord d, BookFilterRequest series, boolean notify) {
        ContentValues v = new ContentValues();
        v.put("series_id", series.id);
        v.put("series_app_id", series.appId);
        v.put("series_identifier", series.identifier);
        v.put("series_company_id", series.companyId);
        v.put("series_company_identifier", series.companyIdentifier);
        v.put("series_name", series.name);
        v.put("series_short_name", series.shortName);
        v.put("series_type", series.type);
        v.put("series_cover", series.cover);
        // series_book_id stores the raw comma-separated id string as received.
        v.put("series_book_id", series.bookIds);
        v.put("series_sell_status", series.sellStatus);
        v.put("series_current_price", series.currentPrice);
        v.put("series_original_price", series.originalPrice);
        v.put("series_url", series.url);
        v.put("series_channel_cover", series.channelCover);
        v.put("series_thumb", series.thumb);
        v.put("update_time", series.updateTime);
        v.put("series_valid_period", series.validPeriod);
        v.put("series_intro", series.intro);
        v.put("series_page_id", series.pageId);
        if (d.update("series", v, "series_id =?", new String[]{String.valueOf(series.id)}) == 0) {
            d.insert("series", null, v);
        }
        // Sent after the upsert, whether it updated an existing row or inserted a new one.
        if (notify) {
            BroadcastHelper.sendBookChanged();
        }
        // Compares the distinct, non-blank ids in bookIds with the size of bookIdList. For bookIds
        // "3,4,4, 5", splitIds yields [3, 4, 5]. With two entries in bookIdList the result is
        // true, and with three it is false.
        int stored = series.bookIdList.size();
        return splitIds(series.bookIds).size() > stored;
    }

    /**
     * Splits on commas and trims each piece, dropping blanks and repeats while keeping first-seen
     * order. Null or empty input gives an empty list.
     */
    private static List<String> splitIds(String ids) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                if (!TextUtils.isEmpty(id.trim()) && !list.contains(id.trim())) list.add(id.trim());
            }
        }
        return list;
    }

    /** Replaces the member's service records with the list. */
    public void saveServiceRecords(BookRecord d, ArrayList<ServiceRecord> records, int userId) {
        ContentValues v = new ContentValues();
        d.beginTransaction();
        try {
            // Deletes by the userId argument, while each inserted row takes its member id from
            // r.memberId, so the list must hold records of that same member for the replacement to
            // line up.
            d.delete("service", "service_member_id =?", new String[]{String.valueOf(userId)});
            for (ServiceRecord r : records) {
                d.insert("service", null, serviceValues(v, r));
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** Replaces the member's record of that service. */
    public void saveServiceRecord(BookRecord d, int userId, ContentValues v, ServiceRecord r) {
        // Delete then insert: this removes every old row for the (serviceId, type, userId) triple,
        // even duplicates, and then inserts one row. No transaction is opened here, so the caller
        // decides whether the pair is atomic.
        d.delete("service", "service_id =? AND service_type =? AND service_member_id =?",
                new String[]{String.valueOf(r.serviceId), String.valueOf(r.type), String.valueOf(userId)});
        d.insert("service", null, serviceValues(v, r));
    }

    private static ContentValues serviceValues(ContentValues v, ServiceRecord r) {
        // Cleared first because callers pass in a reused ContentValues, such as the one shared
        // across the loop in saveServiceRecords.
        v.clear();
        v.put("service_id", r.serviceId);
        v.put("service_member_id", r.memberId);
        v.put("service_title", r.title);
        v.put("service_date", r.time);
        v.put("service_content", r.content);
        v.put("service_url", r.url);
        v.put("service_read_type", r.readType);
        v.put("service_type", r.type);
        return v;
    }

    /** Replaces the web item of the same series and service. */
    public void saveWeb(BookRecord d, WebItem w) {
        ContentValues v = new ContentValues();
        v.put("web_id", w.id);
        v.put("web_series_id", w.seriesId);
        v.put("web_title", w.title);
        v.put("web_description", w.description);
        v.put("web_order", w.order);
        v.put("web_service_type", w.serviceType);
        v.put("web_service_id", w.serviceId);
        v.put("web_news_type", w.newsType);
        v.put("web_style", w.displayType);
        v.put("web_expand_status", w.openButton);
        v.put("web_url", w.url);
        v.put("web_news_cover", w.newsCover);
        v.put("web_source", w.source);
        v.put("web_start", w.startDate);
        v.put("web_end", w.endDate);
        v.put("web_title_show_in_client", w.titleShowInClient);
        v.put("web_likes", w.likes);
        v.put("web_comment", w.comment);
        v.put("web_share", w.share);
        v.put("web_likes_cnt", w.likesCnt);
        v.put("web_comment_cnt", w.commentCnt);
        v.put("web_share_cnt", w.shareCnt);
        v.put("web_cover_style", w.coverStyle);
        v.put("web_daily_cover", w.dailyCover);
        // The upsert key is (web_series_id, web_service_type, web_service_id), not web_id. An item
        // with a different web_id but the same triple overwrites the old row, web_id included.
        String[] key = {String.valueOf(w.seriesId), String.valueOf(w.serviceType), String.valueOf(w.serviceId)};
        if (d.update("web", v, "web_series_id =? AND web_service_type =? AND web_service_id =?", key) == 0) {
            d.insert("web", null, v);
        }
    }

    /**
     * Stores the series' book ids (and thumbnail when given) and counts newCount new books on the
     * shelves holding it (replaceCount sets the count instead of adding). True when the series is
     * stored and some of the new books are not, so the series needs a refresh.
     */
    public boolean updateSeriesBooks(BookRecord d, int seriesId, String thumbnail, boolean replaceCount, String bookIds,
                                     int newCount, ArrayList<String> newIds) {
        ContentValues v = new ContentValues();
        v.put("series_book_id", bookIds);
        // A null or empty thumbnail leaves series_thumb as it is instead of blanking it.
        if (!TextUtils.isEmpty(thumbnail)) {
            v.put("series_thumb", thumbnail);
        }
        String[] id = {String.valueOf(seriesId)};
        // Zero updated rows means the series is not stored. Nothing else is written, and false is
        // returned even when newIds name missing books.
        if (d.update("series", v, "series_id =?", id) == 0) return false;
        // With replaceCount, a newCount of 0 still runs and sets every shelf count to 0.
        // Otherwise, zero new books skip the shelf pass.
        if (newCount > 0 || replaceCount) {
            // Each member's shelf row for the series is updated on its own, because adding needs
            // that row's current count. A row at 2 with newCount 3 becomes 5, or becomes 3 when
            // replaceCount is set.
            Cursor c = d.query("book_shelf", new String[]{"member_id", "item_add_book_count"}, "id =? AND type =2", id, null, null, null);
            while (c.moveToNext()) {
                v.clear();
                v.put("item_add_book_count", replaceCount ? newCount : c.getInt(1) + newCount);
                d.update("book_shelf", v, "id =? AND type =2 AND member_id =?", new String[]{id[0], c.getString(0)});
            }
            d.closeCursor(c);
        }
        // Stops at the first id with no book row and returns true. False means every new id is
        // stored or newIds is empty.
        for (String bookId : newIds) {
            Cursor c = d.query("book", new String[]{"book_id"}, "book_id =?", new String[]{bookId}, null, null, null);
            boolean stored = c.moveToFirst();
            d.closeCursor(c);
            if (!stored) return true;
        }
        return false;
    }

    /**
     * Puts each bought item on its member's shelf. Items that are not stored go into the maps
     * (id to identifier, id to company identifier) for books and series, to be fetched.
     */
    public void syncBuyRecords(BookRecord d, HashMap<String, String> bookTitles, HashMap<String, String> bookCats,
                               HashMap<String, String> seriesTitles, HashMap<String, String> seriesCats,
                               ArrayList<BuyRecord> records) {
        // One ContentValues is lent to addToShelf, which clears it before each insert.
        ContentValues v = new ContentValues();
        for (BuyRecord r : records) {
            // addToShelf inserts the shelf row when it is missing and returns NOT_STORED when the
            // book or series table lacks the item; only then is the item recorded for fetching.
            if (ItemDao.addToShelf(d, r.memberId, r.id, r.type, r.companyId, r.companyIdentifier, r.identifier, v, false)
                    == ItemDao.NOT_STORED) {
                // The maps are keyed by the id as a string, and any type other than 1 goes to the
                // series maps. A repeated id overwrites its earlier map entries.
                String id = String.valueOf(r.id);
                (r.type == 1 ? bookTitles : seriesTitles).put(id, r.identifier);
                (r.type == 1 ? bookCats : seriesCats).put(id, r.companyIdentifier);
            }
        }
    }

    /**
     * Reads the account's purchase of the item: subscribed when an unexpired purchase is stored.
     * With pay (the pay screen), the held period is read back too, with its purchase times.
     */
    public static void refreshRelation(BookRecord d, int accountId, PurchaseTarget relation, boolean pay) {
        // A null target is ignored. Otherwise subscribed is reset first, so a call that finds no
        // valid purchase leaves it false.
        if (relation == null) return;
        relation.subscribed = false;
        // Counted in seconds, not milliseconds: expiration_time is compared with the current time
        // divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // Sorted newest first (time DESC), so with pay the period read back belongs to the most
        // recent unexpired record.
        Cursor c = d.query("buy_record", new String[]{"buy_record_period_goods_id", "time", "start_time", "expiration_time"},
                "id =? AND type =? AND member_id =?",
                new String[]{String.valueOf(relation.itemId), String.valueOf(relation.itemType), String.valueOf(accountId)},
                null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                long end = c.getLong(3);
                // An expiration of 0 or less counts as never expiring. With now at 1000, end 900
                // is skipped, while end 0 or end 1200 marks the item subscribed.
                if (end <= 0 || end > now) {
                    relation.subscribed = true;
                    if (pay) {
                        relation.period = readPeriod(d, c.getInt(0), c.getLong(1), c.getLong(2), end);
                    }
                    // Returning ends the scan at the first valid record; the finally still closes
                    // the cursor.
                    return;
                }
            }
        } finally {
            d.closeCursor(c);
        }
    }

    /**
     * Builds the period from the period_goods row plus the purchase's own buy time, start and end.
     * It returns null when the period row is missing, which leaves relation.period null.
     */
    private static PeriodItem readPeriod(BookRecord d, int periodId, long buyTime, long start, long end) {
        Cursor c = d.query("period_goods", new String[]{"period_goods_item_id", "period_goods_item_type", "period_goods_status",
                        "period_goods_days", "period_goods_start", "period_goods_end", "period_goods_is_active", "period_goods_enable"},
                "period_goods_id =?", new String[]{String.valueOf(periodId)}, null, null, null);
        try {
            if (!c.moveToFirst()) return null;
            // The arguments are positional against the PeriodItem constructor; only the enable
            // column is converted, becoming true when it holds 1.
            return new PeriodItem(periodId, c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getLong(4), c.getLong(5),
                    c.getInt(6), -1, -1, -1, -1, -1, 2, buyTime, start, end, c.getInt(7) == 1);
        } finally {
            d.closeCursor(c);
        }
    }

    /**
     * The series' sale period (table period_goods, the active one first): its dates, and its days
     * when it runs for days from the purchase (status 1); null when the series has none stored.
     */
    public static SeriesItem findSeries(int seriesId) {
        // Opens its own connection through DbConnectionHolder, so unlike the other methods it
        // needs no BookRecord. The outer finally hands the connection back through closeDatabase
        // even when the query throws.
        BookRecord d = DbConnectionHolder.getInstance().openDatabase();
        try {
            // Ordered by period_goods_is_active descending and then by id, so an active period
            // wins and ties go to the lowest period_goods_id.
            Cursor c = d.query("period_goods", new String[]{"period_goods_status", "period_goods_days", "period_goods_start",
                            "period_goods_end"}, "period_goods_item_id =? AND period_goods_item_type =2",
                    new String[]{String.valueOf(seriesId)}, null, null, "period_goods_is_active DESC, period_goods_id");
            try {
                if (!c.moveToFirst()) return null;
                SeriesItem item = new SeriesItem();
                // limitDays holds the day count only when the status is 1, and 0 otherwise; start
                // and end are copied as stored.
                item.limitDays = c.getInt(0) == 1 ? c.getInt(1) : 0;
                item.startTime = c.getLong(2);
                item.endTime = c.getLong(3);
                return item;
            } finally {
                d.closeCursor(c);
            }
        } finally {
            DbConnectionHolder.getInstance().closeDatabase();
        }
    }
}
