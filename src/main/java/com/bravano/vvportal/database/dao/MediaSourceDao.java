/*
 * Stores and loads a book's media source together with its media items and lesson tree, each in
 * its own table keyed by book id, through a SessionContext the caller supplies. The item and
 * lesson save methods only insert, so saving twice without the matching delete method leaves
 * duplicate rows. saveSource, by contrast, deletes the book's old source itself before inserting.
 * getSource rebuilds the whole source by querying media_source and then, for the same book,
 * media_item and media_lesson. One shared instance comes from getInstance.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.model.MultimediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The media sources of books in the media database: media_source, its items (media_item) and its
 * lesson tree (media_lesson).
 */
public class MediaSourceDao {
    /**
     * Created lazily and volatile, so the double-checked creation in getInstance hands other
     * threads a fully built object.
     */
    private static volatile MediaSourceDao instance;

    private MediaSourceDao() {
    }

    public static MediaSourceDao getInstance() {
        if (instance == null) {
            synchronized (MediaSourceDao.class) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new MediaSourceDao();
                }
            }
        }
        return instance;
    }

    /**
     * Turns int keys into the string selection arguments the query methods take, one per
     * placeholder and in order; args(12, 3) gives {"12", "3"}.
     */
    private static String[] args(int... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    public void deleteLessons(SessionContext s, int bookId) {
        s.delete("media_lesson", "book_id =?", args(bookId));
    }

    /** Stores the tree in the list's order. */
    public void saveLessons(SessionContext s, ArrayList<MultimediaItem> lessons) {
        // One ContentValues is reused for every row and cleared first, so no column of the
        // previous lesson carries over into the next insert.
        ContentValues v = new ContentValues();
        for (int i = 0; i < lessons.size(); i++) {
            MultimediaItem m = lessons.get(i);
            v.clear();
            v.put("book_id", m.bookId);
            // The list index becomes tree_order, which getLessons sorts by, so the tree comes back
            // in the order it was saved; the third lesson in the list gets 2.
            v.put("tree_order", i);
            v.put("parent_id", m.parentId);
            v.put("folder_id", m.folderId);
            v.put("folder_name", m.folderName);
            v.put("level", m.level);
            v.put("file_index", m.fileIndex);
            v.put("type", m.type);
            v.put("lesson_id", m.lessonId);
            v.put("file_id", m.fileId);
            s.insert("media_lesson", null, v);
        }
    }

    public void deleteItems(SessionContext s, int bookId) {
        s.delete("media_item", "book_id =?", args(bookId));
    }

    public void saveItems(SessionContext s, List<MediaItem> items) {
        ContentValues v = new ContentValues();
        for (MediaItem m : items) {
            v.clear();
            v.put("file_id", m.fileId);
            v.put("book_id", m.bookId);
            v.put("type", m.type);
            // item_order keeps the item's own order value, while getItems sorts by the position
            // column instead.
            v.put("item_order", m.order);
            v.put("title", m.title);
            v.put("url", m.url);
            v.put("subtitle_url", m.subtitleUrl);
            v.put("has_subtitle", m.hasSubtitle);
            v.put("duration", m.duration);
            v.put("size", m.size);
            v.put("progress", m.progress);
            v.put("audio_mode", m.audioMode);
            v.put("status", m.status);
            v.put("position", m.position);
            v.put("width", m.width);
            v.put("height", m.height);
            v.put("provider_id", m.providerId);
            v.put("video_id", m.videoId);
            v.put("local_path", m.localPath);
            v.put("local_subtitle_path", m.localSubtitlePath);
            v.put("image_url", m.imageUrl);
            v.put("create_time", m.createTime);
            v.put("web_id", m.webId);
            v.put("web_service_id", m.webServiceId);
            v.put("web_service_type", m.webServiceType);
            v.put("web_title", m.webTitle);
            v.put("web_url", m.webUrl);
            v.put("year", m.year);
            v.put("month", m.month);
            s.insert("media_item", null, v);
        }
    }

    /** Replaces the book's source; its update time becomes now (epoch seconds). */
    public void saveSource(SessionContext s, MediaSource source) {
        // Integer division by 1000 drops the milliseconds, so 5,999 ms gives 5 s. The value is
        // also written back into the passed source, so the caller sees the time that was stored.
        source.updateTime = System.currentTimeMillis() / 1000L;
        // Deletes by book id alone, so every stored source of the book is removed whatever its
        // type, and only the new one remains.
        s.delete("media_source", "book_id =?", args(source.bookId));
        ContentValues v = new ContentValues();
        v.put("book_id", source.bookId);
        v.put("type", source.type);
        v.put("title", source.title);
        v.put("author", source.author);
        v.put("cover", source.cover);
        v.put("description", source.description);
        v.put("subscribe", source.subscribe);
        v.put("pre_sale", source.preSale);
        v.put("file_count", source.fileCount);
        v.put("update_time", source.updateTime);
        v.put("trial_count", source.trialCount);
        v.put("owner_id", source.ownerId);
        s.insert("media_source", null, v);
    }

    public void updateSourceOwner(SessionContext s, int bookId, int ownerId) {
        ContentValues v = new ContentValues();
        v.put("owner_id", ownerId);
        // Changes only owner_id; when the book has no stored source, no row matches and nothing is
        // written.
        s.update("media_source", v, "book_id =?", args(bookId));
    }

    /** The stored update time of the book's source, 0 when none is stored. */
    public long getUpdateTime(SessionContext s, int bookId) {
        long time = 0;
        Cursor c = s.query("media_source", new String[]{"update_time"}, "book_id =?", args(bookId), null, null, null);
        // A null cursor and an empty result both leave the default of 0.
        if (c != null && c.moveToFirst()) {
            time = c.getLong(0);
        }
        s.closeCursor(c);
        return time;
    }

    /** The book's stored source of that type with its items and lesson tree, or null. */
    public MediaSource getSource(SessionContext s, int bookId, int type) {
        MediaSource source = null;
        Cursor c = s.query("media_source", null, "book_id =? AND type =?", args(bookId, type), null, null, null);
        if (c != null && c.moveToFirst()) {
            // Items and lessons are loaded by book id only, while this cursor is still open, so
            // the type narrows just the source row.
            source = new MediaSource(bookId, type, str(c, "title"), str(c, "author"), str(c, "cover"),
                    str(c, "description"), lng(c, "subscribe"), num(c, "pre_sale"), num(c, "file_count"),
                    lng(c, "update_time"), getItems(s, bookId), getLessons(s, bookId), num(c, "trial_count"),
                    num(c, "owner_id"));
        }
        s.closeCursor(c);
        return source;
    }

    private List<MediaItem> getItems(SessionContext s, int bookId) {
        List<MediaItem> items = new ArrayList<>();
        // Sorted by the position column, not by item_order.
        Cursor c = s.query("media_item", null, "book_id =?", args(bookId), null, null, "position");
        while (c != null && c.moveToNext()) {
            items.add(new MediaItem(num(c, "file_id"), bookId, num(c, "type"), num(c, "item_order"), str(c, "title"),
                    str(c, "url"), str(c, "subtitle_url"), num(c, "has_subtitle"), num(c, "duration"), lng(c, "size"),
                    num(c, "progress"), num(c, "audio_mode"), num(c, "status"), num(c, "position"), num(c, "width"),
                    num(c, "height"), num(c, "provider_id"), str(c, "video_id"), str(c, "local_path"),
                    str(c, "local_subtitle_path"), str(c, "image_url"), lng(c, "create_time"), num(c, "web_id"),
                    num(c, "web_service_id"), num(c, "web_service_type"), str(c, "web_title"), str(c, "web_url"),
                    num(c, "year"), num(c, "month")));
        }
        s.closeCursor(c);
        return items;
    }

    private List<MultimediaItem> getLessons(SessionContext s, int bookId) {
        List<MultimediaItem> lessons = new ArrayList<>();
        Cursor c = s.query("media_lesson", null, "book_id =?", args(bookId), null, null, "tree_order");
        while (c != null && c.moveToNext()) {
            lessons.add(new MultimediaItem(bookId, num(c, "parent_id"), num(c, "folder_id"), str(c, "folder_name"),
                    num(c, "level"), num(c, "file_index"), num(c, "type"), num(c, "lesson_id"), num(c, "file_id")));
        }
        s.closeCursor(c);
        return lessons;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
     * changed schema fails at once instead of reading the wrong column.
     */
    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static long lng(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
