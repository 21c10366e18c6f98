/*
 * Keeps per-member favourites in the micro_lib_fav table of a library's database, reusing
 * ChannelRepository's cached connection for that library. Each public method opens the connection
 * with a key from DemoTool.getSearchData built from the user id and serial, does its work, and
 * closes the connection in finally. Adds and removes run on the RxJava io scheduler and post a
 * FavoriteChangedEvent on the default EventBus, while isFavorite runs on the calling thread.
 */
package com.bravano.vvportal.microlib.dao;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.DbConnection;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.event.FavoriteChangedEvent;
import com.bravano.vvportal.microlib.model.LibraryItem;

import net.sqlcipher.Cursor;

import org.greenrobot.eventbus.EventBus;

public class FavoriteRepository {
    private static volatile FavoriteRepository instance = null;

    private FavoriteRepository() {
    }

    public static FavoriteRepository getInstance() {
        if (null == instance) {
            synchronized (FavoriteRepository.class) {
                if (null == instance) {
                    instance = new FavoriteRepository();
                }
            }
        }
        return instance;
    }

    /**
     * @return 是否收藏
     */
    public boolean isFavorite(int libId, int itemId, int memberId, int userId, String serial) {
        // A row is matched by library, item and member id; any exception leaves the result false.
        DbConnection connection = ChannelRepository.getInstance().getConnection(libId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(userId, serial));

        boolean isFavorite = false;

        try {
            isFavorite = queryFavoriteExists(db, libId, itemId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }

        return isFavorite;
    }

    /**
     * 移除收藏
     */
    public void removeFavoriteAsync(LibraryItem entity, int userId, String serial, int memberId) {
        // The work runs on the io scheduler and this call returns at once; exceptions inside are
        // printed and the connection is closed in finally.
        Completable.create(emitter -> {
            DbConnection connection = ChannelRepository.getInstance().getConnection(entity.libraryId);
            SqlDatabase db = connection.open(DemoTool.getSearchData(userId, serial));
            try {
                deleteFavorite(db, entity, memberId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 添加至收藏
     */
    @SuppressLint("CheckResult")
    public void addFavoriteAsync(LibraryItem entity, int userId, String serial, int memberId) {
        // Same flow as removal, but errors that reach the stream are passed to AppLogger.logError.
        Completable.create(emitter -> {
            DbConnection connection = ChannelRepository.getInstance().getConnection(entity.libraryId);
            SqlDatabase db = connection.open(DemoTool.getSearchData(userId, serial));
            try {
                addFavorite(db, entity, memberId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.close();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, AppLogger::logError);
    }

    /**
     * Synchronized on this instance, like addFavorite, so a delete and an add through it never
     * interleave; the event reports false even when no row matched.
     */
    private synchronized void deleteFavorite(SqlDatabase db, LibraryItem libraryItem, int memberId) {
        db.delete("micro_lib_fav", "library_id =? AND item_id =? AND member_id =?",
                new String[]{String.valueOf(libraryItem.libraryId), String.valueOf(libraryItem.itemId), String.valueOf(memberId)});

        EventBus.getDefault().post(new FavoriteChangedEvent(libraryItem.libraryId, libraryItem.itemId, memberId, false));
    }

    private boolean queryFavoriteExists(SqlDatabase db, int libId, int itemId, int memberId) {
        Cursor cursor = db.query(
                "micro_lib_fav",
                null,
                "library_id =? AND item_id =? AND member_id =?",
                new String[]{String.valueOf(libId), String.valueOf(itemId), String.valueOf(memberId)},
                null,
                null,
                null);

        boolean exist = false;
        if (null != cursor) {
            // Any matching row counts as a favourite; a null cursor counts as none.
            exist = cursor.getCount() != 0;
        }
        db.closeCursor(cursor);

        return exist;
    }

    /**
     * The check and the insert run under the same lock, so two adds of the same item through this
     * instance cannot both insert; a repeated add inserts nothing and posts no event.
     */
    private synchronized void addFavorite(SqlDatabase db, LibraryItem entity, int memberId) {
        ContentValues values = new ContentValues();
        if (!queryFavoriteExists(db, entity.libraryId, entity.itemId, memberId)) {
            insertFavorite(values, db, entity.libraryId, entity.itemId, memberId);
            EventBus.getDefault().post(new FavoriteChangedEvent(entity.libraryId, entity.itemId, memberId, true));
        }
    }

    private void insertFavorite(ContentValues values, SqlDatabase db, int libId, int itemId, int memberId) {
        values.clear();
        values.put("library_id", libId);
        values.put("item_id", itemId);
        // company_id is always 0 and add_time is the current time in milliseconds.
        values.put("company_id", 0);
        values.put("member_id", memberId);
        values.put("add_time", System.currentTimeMillis());

        db.insert("micro_lib_fav", "item_id", values);
    }

}
