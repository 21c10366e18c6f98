/*
 * Stores groups in micro_lib_group and reads a channel's groups back with their items.
 * saveChannelGroups writes every channel's groups and links inside one transaction on a database
 * the caller supplies, handing item links to GroupItemDao and channel links to ChannelGroupDao.
 * The sync and async save methods instead open a connection for a library id through
 * ChannelRepository, save without a transaction, and close the connection when done.
 * loadGroupsByChannel follows rel_channel_group in group_order and asks ItemDao for each group's
 * items.
 */
package com.bravano.vvportal.microlib.dao;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.DbConnection;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class GroupDao {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile GroupDao instance = null;

    private GroupDao() {
    }

    public static GroupDao getInstance() {
        if (instance == null) {
            synchronized (GroupDao.class) {
                if (instance == null) {
                    instance = new GroupDao();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the reused values object from one group, and clear() drops the previous group's
     * columns so none carry over. The intr1, intr2 and channel_cover_url columns are put only when
     * non-null, so an update keeps their stored values and an insert leaves them to the table's
     * default.
     */
    private ContentValues toContentValues(ContentValues values, ComponentGroup newData) {
        values.clear();
        values.put("group_id", newData.groupId);
        values.put("group_identify", newData.groupIdentify);
        values.put("library_id", newData.libraryId);
        values.put("group_name", newData.groupName);
        values.put("group_desc", newData.groupDesc);
        values.put("group_online", newData.groupOnline);
        values.put("group_deleted", newData.groupDeleted);
        values.put("create_time", newData.createTime);
        values.put("update_time", newData.updateTime);
        values.put("group_filter_type", newData.filterType);
        values.put("group_param", newData.groupParam);
        values.put("group_cover_url", newData.coverUrl);
        values.put("group_cover_pad_x_url", newData.coverPadXUrl);
        values.put("group_cover_pad_y_url", newData.coverPadYUrl);
        values.put("company_id", newData.companyId);
        values.put("channel_id", newData.channelId);
        values.put("group_order", newData.groupOrder);
        if (newData.intr1 != null) {
            values.put("intr1", newData.intr1);
        }
        if (newData.intr2 != null) {
            values.put("intr2", newData.intr2);
        }
        if (newData.channelCoverUrl != null) {
            values.put("channel_cover_url", newData.channelCoverUrl);
        }
        return values;
    }

    /**
     * Upserts each group by group_id, then rewrites that group's item relations. A null or empty
     * list writes nothing.
     */
    private void saveGroups(SqlDatabase database, List<ComponentGroup> componentGroups) {
        if (componentGroups != null && !componentGroups.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = componentGroups.size();
            // All stored group ids are read once before the loop. Each group then needs only a
            // list lookup, not a query, to choose between update and insert.
            final List<Integer> componentGroupIdListCache = ChannelRepository.getInstance().queryIntValues(database, "micro_lib_group", "group_id");

            for (int i = 0; i < size; ++i) {
                ComponentGroup newData = componentGroups.get(i);
                values = toContentValues(values, newData);

                // Existing rows are updated, new ones inserted
                if (componentGroupIdListCache.contains(newData.groupId)) {
                    database.update("micro_lib_group", values, "group_id =?", new String[]{String.valueOf(newData.groupId)});
                } else {
                    database.insert("micro_lib_group", "group_id", values);
                }

                // Runs for every group, whether it was inserted or updated. It rewrites the
                // group's item links only when the group carries items.
                GroupItemDao.getInstance()
                        .saveGroupItemRelations(database, newData);
            }
        }
    }

    public void saveChannelGroups(SqlDatabase database, List<Channel> channels) {
        try {
            // Every channel is written inside one transaction. setTransactionSuccessful is reached
            // only if no step throws; endTransaction runs either way, and any exception goes on to
            // the caller.
            database.beginTransaction();
            for (Channel channel : channels) {
                // Groups are saved before the channel relations that point at them.
                saveGroups(database, channel.groups);
                ChannelGroupDao.getInstance()
                        .saveChannelGroupRelations(database, channel);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<ComponentGroup> loadGroupsByChannel(SqlDatabase database, int channelId) {
        List<ComponentGroup> groups = new ArrayList<>();
        // The join returns only groups linked to this channel, ordered by the relation table's
        // group_order; a group row with no relation is not returned.
        final String sql = "SELECT g.* FROM micro_lib_group AS g " +
                " JOIN rel_channel_group AS r " +
                " ON  g.group_id =  r.group_id WHERE r.channel_id =? ORDER BY  r.group_order";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(channelId)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                String groupIdentify = cursor.getString(cursor.getColumnIndex("group_identify"));
                int libraryId = cursor.getInt(cursor.getColumnIndex("library_id"));
                String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                String groupDesc = cursor.getString(cursor.getColumnIndex("group_desc"));
                int groupOnline = cursor.getInt(cursor.getColumnIndex("group_online"));
                int groupDeleted = cursor.getInt(cursor.getColumnIndex("group_deleted"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                int groupFilterType = cursor.getInt(cursor.getColumnIndex("group_filter_type"));
                String groupParam = cursor.getString(cursor.getColumnIndex("group_param"));
                String groupCoverUrl = cursor.getString(cursor.getColumnIndex("group_cover_url"));
                String groupCoverPadXUrl = cursor.getString(cursor.getColumnIndex("group_cover_pad_x_url"));
                String groupCoverPadYUrl = cursor.getString(cursor.getColumnIndex("group_cover_pad_y_url"));
                String intr1 = cursor.getString(cursor.getColumnIndex("intr1"));
                String intr2 = cursor.getString(cursor.getColumnIndex("intr2"));
                int groupOrder = cursor.getInt(cursor.getColumnIndex("group_order"));
                int companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                String channelCoverUrl = cursor.getString(cursor.getColumnIndex("channel_cover_url"));
                // Each group row costs one more query, which fills its item list in item_order.
                List<LibraryItem> items = ItemDao.getInstance()
                        .findItems(database, groupId);
                // channelId comes from the argument, not from the row.
                ComponentGroup group = new ComponentGroup(groupId, groupIdentify, libraryId, groupName, groupDesc,
                        groupOnline, groupDeleted, createTime, updateTime, groupFilterType, groupParam, groupCoverUrl,
                        groupCoverPadXUrl, groupCoverPadYUrl,
                        companyId, channelId, groupOrder, channelCoverUrl, intr1, intr2, items);
                groups.add(group);
            }
        }
        // Called whether or not a cursor was returned; with a null cursor the result is an empty
        // list.
        database.closeCursor(cursor);
        return groups;
    }

    /**
     * Runs saveGroupsSync on an IO thread and keeps no handle to the subscription; errors that
     * reach the subscriber are passed to AppLogger.log.
     */
    @SuppressLint("CheckResult")
    public void saveGroupsAsync(int libraryId, String token, List<ComponentGroup> componentGroups) {
        Completable.create(emitter -> saveGroupsSync(libraryId, token, componentGroups))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::log);
    }

    /**
     * Opens the library's connection with the value DemoTool.getSearchData gives for that library
     * and token, then saves the groups without a transaction. Any exception from the save is
     * printed and swallowed, and the connection is closed in finally.
     */
    public void saveGroupsSync(int libraryId, String token, List<ComponentGroup> componentGroups) {
        DbConnection connection = ChannelRepository.getInstance()
                .getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));

        try {
            saveGroups(db, componentGroups);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
