/*
 * Reads and writes the channel cache in per-library encrypted SQLite databases through
 * net.sqlcipher cursors. A caller gets a DbConnection for a library id, opens it with a key from
 * DemoTool.getSearchData, does the work, and closes it in a finally block; queryChannels and
 * saveChannels follow that order. Reading a channel row also pulls its groups from GroupDao, its
 * components from ComponentRepository and its covers from the channel_cover table, all on the same
 * open database. Saving deletes the channels of one location and app, then writes channels,
 * covers, groups and components, each step in its own transaction.
 */
package com.bravano.vvportal.microlib.cache;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.ChannelWidget;
import com.bravano.vvportal.database.dao.BookRepository;
import com.bravano.vvportal.microlib.dao.ComponentRepository;
import com.bravano.vvportal.microlib.dao.GroupDao;
import com.bravano.vvportal.microlib.model.Component;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 数据库操作，提供频道信息，组信息和组件信息
 */
public class ChannelRepository {
    /**
     * Held in a volatile field so that the double-checked locking in getInstance sees a fully
     * built instance from any thread.
     */
    private static volatile ChannelRepository instance = null;

    /**
     * One DbConnection per library id, created on first use and kept for the life of the
     * singleton; only touched under the lock of getConnection.
     */
    private HashMap<Integer, DbConnection> connections = new HashMap<>();

    private ChannelRepository() {
    }

    public static ChannelRepository getInstance() {
        // The first null check skips the lock once the instance exists; the second, under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (null == instance) {
            synchronized (ChannelRepository.class) {
                if (null == instance) {
                    instance = new ChannelRepository();
                }
            }
        }
        return instance;
    }

    /**
     * given library id, return a cached connection to the database
     */
    public synchronized DbConnection getConnection(int libraryId) {
        // FavoriteRepository shares this same connection for a library, so this map is where
        // connections are created; the method is synchronized so two threads asking for a new
        // library cannot both create and store one.
        DbConnection ret = connections.get(libraryId);
        if (null == ret) {//connection has not been created yet
            File db = FileUtils.getDbFile(libraryId);
            ret = new DbConnection(db.getAbsolutePath());
            connections.put(libraryId, ret);
        }

        return ret;
    }

    /**
     * 查询频道的封面，多张图片
     */
    private ArrayList<String> queryChannelCovers(SqlDatabase db, int channelId) {
        // Rows come back sorted by cover_order, the index that saveChannelCovers wrote, so the
        // list keeps the order in which covers were saved; no rows or a null cursor give an empty
        // list.
        ArrayList<String> covers = new ArrayList<>();
        String table = "channel_cover";
        Cursor c = db.query(table, new String[]{"series_channel_cover"}, "channel_id =?",
                new String[]{String.valueOf(channelId)}, null, null, "cover_order");
        if (null != c) {
            while (c.moveToNext()) {
                String cover = c.getString(c.getColumnIndex("series_channel_cover"));
                covers.add(cover);
            }
        }
        db.closeCursor(c);
        return covers;
    }


    /**
     * 根据location(上下或者某个频道id)查询频道
     */
    private List<Channel> queryChannelsByLocation(SqlDatabase db, int location, int appId) {
        // Rows must match both location and app id and are sorted by channel_order; readChannels
        // may then reorder or cut this list because of type-99 channels.
        Cursor c = db.query(
                "channel",
                null,
                "channel_location =? AND channel_app_id =?",
                new String[]{String.valueOf(location), String.valueOf(appId)},
                null,
                null,
                "channel_order"
        );

        List<Channel> list = null;
        if (null != c) {
            list = readChannels(db, c);
        }
        db.closeCursor(c);

        // A null cursor gives an empty list rather than null.
        return null == list ? new ArrayList<>() : list;
    }

    /**
     * 查询数据表的某一列，返回list
     */
    public List<Integer> queryIntValues(SqlDatabase db, String tableName, String columnName) {
        // Reads every row of one column with no filter; ComponentRepository uses it to learn which
        // component ids already exist before choosing update or insert.
        List<Integer> ret = new ArrayList<>();
        Cursor c = db.query(tableName, new String[]{columnName}, null, null, null, null, null);
        if (null != c) {
            while (c.moveToNext()) {
                ret.add(c.getInt((c.getColumnIndex(columnName))));
            }
        }
        db.closeCursor(c);

        return ret;
    }

    /**
     * 保存频道的封面，多张图片
     */
    private void saveChannelCovers(SqlDatabase db, ContentValues v, int channelId, List<String> covers) {
        String table = "channel_cover";
        // The channel's old covers are deleted first, so the stored list is replaced, not merged;
        // an empty list leaves the channel with no covers.
        db.delete(table, "channel_id =?", new String[]{String.valueOf(channelId)});
        for (int i = 0; i < covers.size(); i++) {
            String cover = covers.get(i);
            // v is shared with the caller and reused, so it is cleared before each row; the
            // position i becomes cover_order, e.g. covers [a, b] give rows a with 0 and b with 1.
            v.clear();
            v.put("channel_id", channelId);
            v.put("series_channel_cover", cover);
            v.put("cover_order", i);

            db.insert(table, "channel_id", v);
        }
    }

    /**
     * 在一个事务里保存各频道的封面图片列表
     */
    private void saveCoversInTransaction(SqlDatabase db, List<Channel> channels, ContentValues v) {
        // Covers of all channels are written in one transaction; if any step throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the batch back.
        db.beginTransaction();
        try {
            for (Channel c : channels) {
                v = BookRepository.toContentValues(v, c);
                saveChannelCovers(db, v, c.channelId, c.covers);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入频道数据
     */
    private void insertChannelsInTransaction(SqlDatabase db, List<Channel> channels, ContentValues v) {
        // Every channel row is inserted in one transaction, committed only if the whole loop
        // finishes; replaceChannels has already deleted the old rows of this location and app.
        db.beginTransaction();
        try {
            for (Channel c : channels) {
                v = BookRepository.toContentValues(v, c);
                db.insert("channel", "channel_id", v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从数据库读取Channel
     */
    private List<Channel> readChannels(SqlDatabase db, Cursor c) {
        List<Channel> list = new ArrayList<>();
        while (c.moveToNext()) {
            int channelId = c.getInt(c.getColumnIndex("channel_id"));
            String name = c.getString(c.getColumnIndex("channel_name"));
            int type = c.getInt(c.getColumnIndex("channel_type"));
            int companyId = c.getInt(c.getColumnIndex("channel_company"));

            int appId = c.getInt(c.getColumnIndex("channel_app_id"));
            String appIdentifier = c.getString(c.getColumnIndex("channel_app_identifier"));
            String companyIdentifier = c.getString(c.getColumnIndex("channel_company_identifier"));
            int order = c.getInt(c.getColumnIndex("channel_order"));
            String seriesId = c.getString(c.getColumnIndex("channel_series_id"));

            int location = c.getInt(c.getColumnIndex("channel_location"));
            int showType = c.getInt(c.getColumnIndex("channel_show_type"));
            int showClient = c.getInt(c.getColumnIndex("channel_show_in_client"));

            String identifier = c.getString(c.getColumnIndex("channel_identifier"));
            int pageLineCount = c.getInt(c.getColumnIndex("channel_page_line_count"));

            int topSplitPhone = c.getInt(c.getColumnIndex("channel_top_split_phone"));
            int topSplitPad = c.getInt(c.getColumnIndex("channel_top_split_pad"));
            int topSplitLandPad = c.getInt(c.getColumnIndex("channel_top_split_pad_land"));

            String secondTitle = c.getString(c.getColumnIndex("channel_second_name"));

            int titleSplitPhone = c.getInt(c.getColumnIndex("channel_inside_split_phone"));
            int titleSplitPad = c.getInt(c.getColumnIndex("channel_inside_split_pad"));
            int titleSplitLandPad = c.getInt(c.getColumnIndex("channel_inside_split_pad_land"));

            int viewCount = c.getInt(c.getColumnIndex("view_count"));
            int viewCountStatus = c.getInt(c.getColumnIndex("view_count_status"));

            int showStyle = c.getInt(c.getColumnIndex("channel_show_style"));

            int inPage = c.getInt(c.getColumnIndex("in_page"));
            int topSplit = c.getInt(c.getColumnIndex("top_split"));

            int modelPc = c.getInt(c.getColumnIndex("model_pc"));
            int modelPhone = c.getInt(c.getColumnIndex("model_phone"));
            int colorPhone = c.getInt(c.getColumnIndex("color_phone"));
            String logoPhone = c.getString(c.getColumnIndex("logo_phone"));

            //一个频道对应多个组
            List<ComponentGroup> groups = GroupDao.getInstance().loadGroupsByChannel(db, channelId);

            //查询频道下的组件列表
            List<Component> components = ComponentRepository.getInstance().queryComponentsByChannel(db, channelId);

            //查询频道的封面，多张图片
            ArrayList<String> covers = queryChannelCovers(db, channelId);

            // These defaults make every Channel built here carry non-null groups, components and
            // covers.
            if (null == groups) {
                groups = new ArrayList<>();
            }
            if (null == components) {
                components = new ArrayList<>();
            }
            if (null == covers) {
                covers = new ArrayList<>();
            }

            // Book filters and widget lists are not read from these tables, so channels built from
            // the cache always carry empty ones.
            List<BookFilterRequest> bookFilters = new ArrayList<>();
            List<ChannelWidget> channelLists = new ArrayList<>();

            Channel channel = new Channel(channelId, companyId, companyIdentifier, appIdentifier, type, name, showType, showClient, order,
                    seriesId, identifier, pageLineCount, topSplitPhone, topSplitPad, topSplitLandPad, titleSplitPhone, titleSplitPad, titleSplitLandPad,
                    secondTitle, viewCount, viewCountStatus, showStyle, bookFilters, channelLists, inPage, topSplit,
                    modelPc, modelPhone, colorPhone, logoPhone, groups, components, appId, location, covers);
            //状态为99的频道放到最前，并按是否起始分隔改写状态
            if (channel.type == 99) {
                // A type-99 channel is moved to the front; if several have it, the last one read
                // ends up first.
                list.add(0, channel);
                // A type-99 channel with topSplit 1 becomes 9901 and ends the loop, so rows after
                // it are never read; otherwise it becomes 9902 and reading goes on.
                if (channel.topSplit == 1) {
                    channel.type = 9901;
                    break;
                } else {
                    channel.type = 9902;
                }
            } else {
                list.add(channel);
            }
        }

        //是否有起始分隔的频道,如果有，清空数据，只保留头部
        if (!list.isEmpty()) {
            // If the head channel has topSplit 1, only it is kept. Example: rows A (type 5) then B
            // (type 99, topSplit 1) give [B, A] after the break, B now typed 9901, and this step
            // cuts the list to [B]. A non-99 head with topSplit 1 is cut the same way.
            Channel first = list.get(0);
            if (first.topSplit == 1 && list.size() != 1) {
                list.clear();
                list.add(first);
            }
        }

        return list;
    }

    /**
     * 替换新数据，事务插入，插入频道、频道里面的组、组里面的组件列表
     */
    private void replaceChannels(SqlDatabase db, List<Channel> list, int location, int appId) {
        // The old channel rows of this location and app are deleted first, outside the
        // transactions that follow.
        String table = "channel";

        //删除该位置和应用下之前的频道
        db.delete(table, "channel_location =? AND channel_app_id =?",
                new String[]{String.valueOf(location), String.valueOf(appId)});

        // Four separate transactions follow in this order: channel rows, covers, groups via
        // GroupDao, and components via ComponentRepository; each commits on its own. An empty list
        // only clears the location.
        if (!list.isEmpty()) {
            ContentValues v = new ContentValues();
            insertChannelsInTransaction(db, list, v);
            saveCoversInTransaction(db, list, v);

            GroupDao.getInstance().saveChannelGroups(db, list);

            ComponentRepository.getInstance().saveComponentsOfChannels(db, list);
        }
    }

    /**
     * 从缓存( sql lite )读取频道的封面图、组和组件
     */
    public List<Channel> queryChannels(int libraryId, String token) {
        // The key comes from DemoTool.getSearchData with the library id and token; the connection
        // is closed in finally whether or not the query succeeds.
        DbConnection connection = getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));

        List<Channel> list = null;
        try {
            // Location 1 and this fixed app id are queried for every library; any exception is
            // printed and an empty list is returned.
            list = queryChannelsByLocation(db, 1, 1525833590);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }

        return null == list ? new ArrayList<>() : list;
    }

    /**
     * 保存( sql lite )频道、组、组件信息
     */
    public void saveChannels(int libraryId, String token, List<Channel> list, int location, int appId) {
        // Exceptions from the save are printed and not rethrown, so the caller gets no sign of
        // failure; the connection is closed afterwards in every case.
        DbConnection connection = getConnection(libraryId);
        SqlDatabase db = connection.open(DemoTool.getSearchData(libraryId, token));

        try {
            replaceChannels(db, list, location, appId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connection.close();
        }
    }
}
