/*
 * Stores and reads the components attached to channels in the channel cache. ChannelRepository
 * calls saveComponentsOfChannels after writing channels, and queryComponentsByChannel once for
 * each channel row it reads, passing a database it has already opened. Saving is an upsert keyed
 * by component_id: ids already in the component table are updated, the rest inserted, and no rows
 * are deleted.
 */
package com.bravano.vvportal.microlib.dao;

import android.content.ContentValues;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.model.Component;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 根据频道分类组件，在查询频道的时候一次返回
 */
public class ComponentRepository {
    private static volatile ComponentRepository instance = null;

    private ComponentRepository() {
    }

    public static ComponentRepository getInstance() {
        // Double-checked locking on the volatile field gives one shared instance across threads.
        if (null == instance) {
            synchronized (ComponentRepository.class) {
                if (null == instance) {
                    instance = new ComponentRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 保存组件到数据库
     */
    private void saveComponents(SqlDatabase db, List<Component> list) {
        // An empty list writes nothing and skips reading the id list.
        if (!list.isEmpty()) {
            ContentValues v = new ContentValues();
            int len = list.size();
            // All stored component ids are read once per call, before the loop, so the check below
            // sees only rows that existed before this call, not rows it inserts.
            List<Integer> ids = ChannelRepository.getInstance().queryIntValues(db, "component", "component_id");

            for (int i = 0; i < len; i++) {
                Component component = list.get(i);
                // The same ContentValues is refilled for each component; toContentValues clears it
                // first, so no column carries over from the previous component.
                v = toContentValues(v, component);
                //已存在则更新，否则插入
                if (ids.contains(component.componentId)) {
                    db.update("component", v, "component_id =?", new String[]{String.valueOf(component.componentId)});
                } else {
                    db.insert("component", "component_id", v);
                }
            }
        }
    }

    /**
     * Clears v, maps every Component field to its column, and returns the same object it was
     * given.
     */
    private ContentValues toContentValues(ContentValues v, Component component) {
        v.clear();
        v.put("component_id", component.componentId);
        v.put("component_identify", component.identify);
        v.put("component_name", component.name);
        v.put("component_comment", component.comment);
        v.put("component_place_holder", component.placeHolder);
        v.put("component_type", component.type);
        v.put("search_type", component.searchType);
        v.put("search_scope", component.searchScope);
        v.put("search_config", component.searchConfig);
        v.put("create_time", component.createTime);
        v.put("update_time", component.updateTime);

        v.put("library_id", component.libraryId);
        v.put("company_id", component.companyId);
        v.put("channel_id", component.channelId);
        v.put("group_id", component.groupId);
        v.put("group_order", component.groupOrder);
        v.put("channel_cover_url", component.channelCoverUrl);
        return v;
    }

    /**
     * 查询频道下的组件列表
     */
    public List<Component> queryComponentsByChannel(final SqlDatabase db, final int channelId) {
        List<Component> list = new ArrayList<>();

        // Components of the channel are sorted by group_order from high to low.
        Cursor c = db.query(
                "component",
                null,
                "channel_id =?",
                new String[]{String.valueOf(channelId)},
                null,
                null,
                "group_order DESC "
        );
        if (null != c) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("component_id"));
                int type = c.getInt(c.getColumnIndex("component_type"));
                int searchType = c.getInt(c.getColumnIndex("search_type"));
                String identify = c.getString(c.getColumnIndex("component_identify"));
                String name = c.getString(c.getColumnIndex("component_name"));
                String comment = c.getString(c.getColumnIndex("component_comment"));
                String placeHolder = c.getString(c.getColumnIndex("component_place_holder"));
                String searchScope = c.getString(c.getColumnIndex("search_scope"));
                String searchConfig = c.getString(c.getColumnIndex("search_config"));
                long createTime = c.getLong(c.getColumnIndex("create_time"));
                long updateTime = c.getLong(c.getColumnIndex("update_time"));

                int libraryId = c.getInt(c.getColumnIndex("library_id"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));

                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int groupOrder = c.getInt(c.getColumnIndex("group_order"));
                String channelCoverUrl = c.getString(c.getColumnIndex("channel_cover_url"));

                // channelId comes from the argument, not the row, which holds because the query
                // filters on channel_id.
                Component component = new Component(id, identify, name, comment, placeHolder, type, searchType, searchScope, searchConfig, createTime, updateTime, libraryId, companyId, channelId, groupId, groupOrder, channelCoverUrl);
                list.add(component);
            }
            // The cursor is closed only when it is non-null; a null cursor gives an empty list.
            db.closeCursor(c);
        }

        return list;
    }

    /**
     * Components of all channels are saved in one transaction, committed only if every channel's
     * save finishes; otherwise endTransaction in finally discards the batch.
     */
    public void saveComponentsOfChannels(SqlDatabase db, List<Channel> channels) {
        try {
            db.beginTransaction();
            for (Channel c : channels) {
                saveComponents(db, c.components);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
