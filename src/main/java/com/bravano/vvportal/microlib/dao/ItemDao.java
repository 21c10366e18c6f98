/*
 * Stores library items in micro_lib_item and reads them back, either as a group's members or as a
 * member's favorites. Saves update or insert by item_id, checked against an id list read once up
 * front. Both reads use readItems to turn cursor rows into LibraryItem objects. The public load
 * and save methods open a connection for one library from ChannelRepository, using
 * DemoTool.getSearchData with the library id and token, and close it in finally; findItems instead
 * works on a database the caller already holds, as GroupDao does.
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
import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ItemDao {
    private static volatile ItemDao instance = null;

    private ItemDao() {
    }

    public static ItemDao getInstance() {
        if (instance == null) {
            synchronized (ItemDao.class) {
                if (instance == null) {
                    instance = new ItemDao();
                }
            }
        }
        return instance;
    }

    /**
     * Clears and refills the reused values object. Because company_id, group_id, rel_type and
     * rel_order are left out when -1, an update keeps their stored values.
     */
    private ContentValues toContentValues(ContentValues values, LibraryItem newData) {
        values.clear();
        values.put("item_id", newData.itemId);
        values.put("item_identify", newData.itemIdentifier);
        values.put("item_number", newData.number);
        values.put("item_name", newData.title);
        values.put("item_desc", newData.description);
        values.put("library_id", newData.libraryId);
        values.put("sub_id", newData.subId);
        values.put("item_online", newData.online);
        values.put("item_deleted", newData.deleted);
        values.put("create_time", newData.createTime);
        values.put("update_time", newData.updateTime);
        // -1 marks an unset optional column
        if (newData.companyId != -1) {
            values.put("company_id", newData.companyId);
        }
        if (newData.groupId != -1) {
            values.put("group_id", newData.groupId);
        }
        if (newData.relType != -1) {
            values.put("rel_type", newData.relType);
        }
        if (newData.relOrder != -1) {
            values.put("rel_order", newData.relOrder);
        }
        return values;
    }

    /**
     * A null or empty list writes nothing. Unlike saving groups, no relation rows are touched
     * here.
     */
    private void saveItems(SqlDatabase database, List<LibraryItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        int size = items.size();
        // Read once before the loop. Each item then updates when its id was already stored and
        // inserts otherwise.
        final List<Integer> itemIdListCache = ChannelRepository.getInstance()
                .queryIntValues(database, "micro_lib_item", "item_id");

        for (int i = 0; i < size; ++i) {
            LibraryItem newData = items.get(i);
            values = toContentValues(values, newData);
            if (itemIdListCache.contains(newData.itemId)) {
                database.update("micro_lib_item", values, "item_id =?", new String[]{String.valueOf(newData.itemId)});
            } else {
                database.insert("micro_lib_item", "item_id", values);
            }
        }
    }

    /**
     * The group's items through rel_group_item, in item_order.
     */
    public List<LibraryItem> findItems(SqlDatabase database, int groupId) {
        String sql = "SELECT i.* FROM rel_group_item AS r " +
                "JOIN micro_lib_item AS i ON i.item_id = r.item_id " +
                "WHERE r.group_id =? ORDER BY r.item_order";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(groupId)});
        List<LibraryItem> items = readItems(cursor);
        database.closeCursor(cursor);
        return items;
    }

    private List<LibraryItem> queryFavoriteItems(SqlDatabase database, int libraryId, int memberId) {
        // Favorites join on both item_id and library_id and come newest first by add_time. The
        // bound arguments follow the placeholders: member id first, then library id.
        String sql = "SELECT i.* FROM micro_lib_fav AS f " +
                "JOIN micro_lib_item AS i ON i.item_id =  f.item_id AND  i.library_id =  f.library_id " +
                "WHERE f.member_id =? AND  f.library_id =? " +
                "ORDER BY  f.add_time DESC ";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(memberId), String.valueOf(libraryId)});
        List<LibraryItem> items = readItems(cursor);
        database.closeCursor(cursor);
        return items;
    }

    /**
     * Turns each row into a LibraryItem; a null cursor gives an empty list.
     */
    private List<LibraryItem> readItems(Cursor cursor) {
        List<LibraryItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
                String identifier = cursor.getString(cursor.getColumnIndex("item_identify"));
                int number = cursor.getInt(cursor.getColumnIndex("item_number"));
                String name = cursor.getString(cursor.getColumnIndex("item_name"));
                String desc = cursor.getString(cursor.getColumnIndex("item_desc"));
                int column_libraryId = cursor.getInt(cursor.getColumnIndex("library_id"));
                // The sub_id column is passed as the seventh constructor argument and company_id
                // as the twelfth.
                int column_companyId = cursor.getInt(cursor.getColumnIndex("sub_id"));
                int itemVersion = cursor.getInt(cursor.getColumnIndex("item_online"));
                int status = cursor.getInt(cursor.getColumnIndex("item_deleted"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                int companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                int relType = cursor.getInt(cursor.getColumnIndex("rel_type"));
                int relOrder = cursor.getInt(cursor.getColumnIndex("rel_order"));
                items.add(new LibraryItem(itemId, identifier, number, name, desc
                        , column_libraryId, column_companyId, itemVersion, status,
                        createTime, updateTime, companyId, groupId, relType, relOrder, 1,
                        null));
            }
        }
        return items;
    }

    /**
     * Returns null, not an empty list, when the query throws, because items is set only by a query
     * that succeeds.
     */
    public List<LibraryItem> loadFavoriteItems(int libraryId, String token, int memberId) {
        List<LibraryItem> items = null;
        DbConnection connection = ChannelRepository.getInstance()
                .getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));
        try {
            items = queryFavoriteItems(db, libraryId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
        return items;
    }

    /**
     * Runs saveItemsSync on an IO thread and keeps no handle to the subscription; errors that
     * reach the subscriber are passed to AppLogger.log.
     */
    @SuppressLint("CheckResult")
    public void saveItemsAsync(int libraryId, String token, List<LibraryItem> items) {
        Completable.create(emitter -> saveItemsSync(libraryId, token, items))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * Saves without a transaction. An exception from saveItems is printed and swallowed, and the
     * connection is closed in finally.
     */
    public void saveItemsSync(int libraryId, String token, List<LibraryItem> items) {
        DbConnection connection = ChannelRepository.getInstance()
                .getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));

        try {
            saveItems(db, items);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
