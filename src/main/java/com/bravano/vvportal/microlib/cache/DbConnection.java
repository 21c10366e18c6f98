/*
 * Shares one SQLCipher database per file among callers by counting opens. Only the first open with
 * no matching close opens the file with its key and creates any missing tables. Later opens return
 * that same SqlDatabase and do not use their key. Each open must be matched by one close. The last
 * close closes the file and drops the instance, so the next open starts over. Both methods are
 * synchronized on the connection, so the count and the instance change together.
 */
package com.bravano.vvportal.microlib.cache;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * The connection to one micro-library database file. Opens are counted: the first open opens the
 * file with the key and creates the tables, and the last matching close closes it.
 */
public class DbConnection {
    /**
     * Each entry is a table name with its column list, appended to "CREATE TABLE IF NOT EXISTS ".
     * Columns are INTEGER DEFAULT 0 or TEXT. A table that already exists in the file is left as it
     * is, so a column added here reaches only files created afterwards.
     */
    private static final String[] TABLES = {
            "channel(channel_id INTEGER DEFAULT 0,channel_name TEXT,channel_type INTEGER DEFAULT 0,"
                    + "channel_company INTEGER DEFAULT 0,channel_app_id INTEGER DEFAULT 0,channel_app_identifier TEXT,"
                    + "channel_company_identifier TEXT,channel_order INTEGER DEFAULT 0,channel_series_id TEXT,"
                    + "channel_location INTEGER DEFAULT 0,channel_show_type INTEGER DEFAULT 0,"
                    + "channel_show_in_client INTEGER DEFAULT 0,channel_identifier TEXT,"
                    + "channel_page_line_count INTEGER DEFAULT 0,channel_top_split_phone INTEGER DEFAULT 0,"
                    + "channel_top_split_pad INTEGER DEFAULT 0,channel_top_split_pad_land INTEGER DEFAULT 0,"
                    + "channel_second_name TEXT,channel_inside_split_phone INTEGER DEFAULT 0,"
                    + "channel_inside_split_pad INTEGER DEFAULT 0,channel_inside_split_pad_land INTEGER DEFAULT 0,"
                    + "view_count INTEGER DEFAULT 0,view_count_status INTEGER DEFAULT 0,channel_show_style INTEGER DEFAULT 0,"
                    + "in_page INTEGER DEFAULT 0,top_split INTEGER DEFAULT 0,model_pc INTEGER DEFAULT 0,"
                    + "model_phone INTEGER DEFAULT 0,color_phone INTEGER DEFAULT 0,logo_phone TEXT)",
            "channel_cover(channel_id INTEGER DEFAULT 0,series_channel_cover TEXT,cover_order INTEGER DEFAULT 0)",
            "component(component_id INTEGER DEFAULT 0,component_identify TEXT,component_name TEXT,"
                    + "component_comment TEXT,component_place_holder TEXT,component_type INTEGER DEFAULT 0,"
                    + "search_type INTEGER DEFAULT 0,search_scope TEXT,search_config TEXT,create_time INTEGER DEFAULT 0,"
                    + "update_time INTEGER DEFAULT 0,library_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,"
                    + "channel_id INTEGER DEFAULT 0,group_id INTEGER DEFAULT 0,group_order INTEGER DEFAULT 0,"
                    + "channel_cover_url TEXT)",
            "micro_lib_group(group_id INTEGER DEFAULT 0,group_identify TEXT,library_id INTEGER DEFAULT 0,"
                    + "group_name TEXT,group_desc TEXT,group_online INTEGER DEFAULT 0,group_deleted INTEGER DEFAULT 0,"
                    + "create_time INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0,group_filter_type INTEGER DEFAULT 0,"
                    + "group_param TEXT,group_cover_url TEXT,group_cover_pad_x_url TEXT,group_cover_pad_y_url TEXT,"
                    + "company_id INTEGER DEFAULT 0,channel_id INTEGER DEFAULT 0,group_order INTEGER DEFAULT 0,"
                    + "intr1 TEXT,intr2 TEXT,channel_cover_url TEXT)",
            "rel_channel_group(channel_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,"
                    + "group_id INTEGER DEFAULT 0,group_order INTEGER DEFAULT 0)",
            "rel_group_item(group_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,item_order INTEGER DEFAULT 0)",
            "micro_lib_item(item_id INTEGER DEFAULT 0,item_identify TEXT,item_number INTEGER DEFAULT 0,"
                    + "item_name TEXT,item_desc TEXT,library_id INTEGER DEFAULT 0,sub_id INTEGER DEFAULT 0,"
                    + "item_online INTEGER DEFAULT 0,item_deleted INTEGER DEFAULT 0,create_time INTEGER DEFAULT 0,"
                    + "update_time INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,group_id INTEGER DEFAULT 0,"
                    + "rel_type INTEGER DEFAULT 0,rel_order INTEGER DEFAULT 0)",
            "micro_lib_fav(library_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,"
                    + "member_id INTEGER DEFAULT 0,add_time INTEGER DEFAULT 0)",
            "micro_lib_keyword(keyword_id INTEGER DEFAULT 0,word TEXT,member_id INTEGER DEFAULT 0,"
                    + "search_count INTEGER DEFAULT 0,upd_time INTEGER DEFAULT 0,library_id INTEGER DEFAULT 0,"
                    + "company_id INTEGER DEFAULT 0,hot_index INTEGER DEFAULT 0)",
            "micro_lib_page_api(page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0,api_id INTEGER DEFAULT 0,"
                    + "time INTEGER DEFAULT 0)"
    };

    /**
     * The database file; it is created on the first open if it does not exist.
     */
    private final String path;
    /**
     * Null while openCount is 0; otherwise the one instance that every open hands out.
     */
    private SqlDatabase database;
    /**
     * Opens not yet matched by a close.
     */
    private int openCount;

    public DbConnection(String path) {
        this.path = path;
    }

    /**
     * The key is used only when the count is 0. A call made while the database is already open
     * returns the open instance, whatever key it passes.
     */
    public synchronized SqlDatabase open(String key) {
        if (openCount == 0) {
            // If this call or a CREATE statement throws, the count stays at 0 and the field is not
            // set, so the failed open needs no close.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(path), key, null);
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
            }
            database = new SqlDatabase(db);
        }
        // Counted only after the file and tables are ready. For example, open, open, close leaves
        // the count at 1 and the database open.
        openCount++;
        return database;
    }

    public synchronized void close() {
        // A close with the count already at 0 does nothing, so an extra close cannot drive the
        // count negative. Only the close that takes the count from 1 to 0 closes the file.
        if (openCount > 0 && --openCount == 0) {
            database.close();
            // Cleared so the next open reopens the file instead of returning a closed database.
            database = null;
        }
    }
}
