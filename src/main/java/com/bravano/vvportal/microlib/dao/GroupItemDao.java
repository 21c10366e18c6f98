/*
 * Replaces the rel_group_item rows that link a group to its items and their order.
 */
package com.bravano.vvportal.microlib.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.cache.SqlDatabase;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.util.CollectionUtil;

public class GroupItemDao {
    private static volatile GroupItemDao instance = null;

    private GroupItemDao() {
    }

    public static GroupItemDao getInstance() {
        if (instance == null) {
            synchronized (GroupItemDao.class) {
                if (instance == null) {
                    instance = new GroupItemDao();
                }
            }
        }
        return instance;
    }

    public void saveGroupItemRelations(SqlDatabase database, ComponentGroup componentGroup) {
        // A group with no items, as CollectionUtil.isNotEmpty judges it, keeps its existing links.
        // Otherwise all of its links are deleted and rebuilt from the list.
        if (CollectionUtil.isNotEmpty(componentGroup.items)) {
            String whereClause = "group_id =?";
            String[] whereArgs = new String[]{String.valueOf(componentGroup.groupId)};
            database.delete("rel_group_item", whereClause, whereArgs);
            ContentValues values = new ContentValues();
            // group_id is set once, while ITEM_id and item_order are overwritten for each item,
            // giving one row per item in the list.
            values.put("group_id", componentGroup.groupId);
            for (LibraryItem item : componentGroup.items) {
                values.put("ITEM_id", item.itemId);
                // The item's rel_order is its order in the group.
                values.put("item_order", item.relOrder);
                database.insert("rel_group_item", "group_id", values);
            }
        }
    }
}
