/*
 * Rewrites the rel_channel_group rows that link one channel to its groups and each group's order,
 * through a lazily created singleton.
 */
package com.bravano.vvportal.microlib.dao;

import android.content.ContentValues;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.model.ComponentGroup;

public class ChannelGroupDao {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ChannelGroupDao instance = null;

    private ChannelGroupDao() {
    }

    public static ChannelGroupDao getInstance() {
        if (instance == null) {
            synchronized (ChannelGroupDao.class) {
                if (instance == null) {
                    instance = new ChannelGroupDao();
                }
            }
        }
        return instance;
    }

    public void saveChannelGroupRelations(SqlDatabase database, Channel channel) {
        // A null or empty group list returns before the delete, so the channel's stored relations
        // stay as they were.
        if (channel.groups == null || channel.groups.isEmpty()) {
            return;
        }
        database.delete("rel_channel_group", "channel_id =?", new String[]{String.valueOf(channel.channelId)});
        ContentValues values = new ContentValues();
        values.put("channel_id", channel.channelId);
        values.put("company_id", channel.companyId);
        // channel_id and company_id stay set across the loop while group_id and group_order are
        // overwritten each pass; channel 7 with groups 3 and 5 yields two rows, both for channel
        // 7.
        for (ComponentGroup componentGroup : channel.groups) {
            values.put("group_id", componentGroup.groupId);
            values.put("group_order", componentGroup.groupOrder);
            database.insert("rel_channel_group", "channel_id", values);
        }
    }
}
