/*
 * Checks that opening the bookshelf database yields one schema whether it is created fresh or
 * upgraded from any older version. A fresh open gives the reference map of tables and columns,
 * plus the seeded rows and version 11. Then, for each start version from 1 to 10, bookshelf.db is
 * deleted and rebuilt. Each later upgrade's additions are removed again, the old version number is
 * stamped, and the database is reopened so the helper upgrades it. openSchema turns each database
 * into a sorted map of table name to sorted columns, so two schemas compare as strings.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs under Robolectric, so the real SQLite behind the Android classes creates and upgrades the
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfDatabaseHelperTest {
    /** What the upgrade from version i + 1 added: table.column, a table, or #index. */
    private static final String[] ADDED = {
            "book.book_trial_page book.book_type buy_record.goods_type service.service_type channel.channel_second_name",
            "book.book_valid_period series.series_valid_period buy_record.valid_period buy_record.expiration_time",
            "book.book_view_type series.series_intro series.series_page_id category.category_cover_url"
                    + " channel.channel_page_line_count",
            "web news_praise",
            "channel.view_count channel.view_count_status web.web_likes_cnt web.web_comment_cnt web.web_share_cnt"
                    + " category_new category_child_new #tbl_news_praise_si_st_ui #tbl_book_book_id",
            "period_goods #tbl_series_pi alipay.pay_order_period_goods_id alipay.pay_method"
                    + " buy_record.buy_record_period_goods_id buy_record.start_time message.message_period_goods_id",
            "book.book_short_name series.series_short_name",
            "category_new.category_company_id category_new.category_company_identifier category_new.category_app_id"
                    + " category_new.category_app_identifier category_child_new.category_child_company_id"
                    + " category_child_new.category_child_company_identifier category_child_new.category_child_app_id"
                    + " category_child_new.category_child_app_identifier series.series_app_id channel.channel_company"
                    + " channel.channel_company_identifier channel.channel_app_identifier series_channel_api_time_new page_name",
            "client_setting.speed_oss_url",
            "book.book_simple_intro book.book_show_detail channel.logo_phone web.web_daily_cover note",
    };

    private final Context context = VVPApplication.instance;

    @Test
    public void createsEveryTableAtVersion11AndUpgradesFromEachOlderVersion() {
        // This first open builds the schema from nothing; every upgraded database below must equal
        // this map.
        Map<String, String> fresh = openSchema();
        // TreeMap keys print sorted, so this pins exactly these 25 tables; sqlite_ and android_
        // tables are already left out by openSchema.
        assertEquals("[alipay, api_request, app, book, book_shelf, buy_record, category_child_new, category_new, channel,"
                + " channel_cover, client_setting, device, member, message, news_praise, note, page_name, period_goods,"
                + " read_record, search, search_record, series, series_channel_api_time_new, service, web]",
                fresh.keySet().toString());
        SQLiteDatabase db = new BookshelfDatabaseHelper(context).getReadableDatabase();
        assertEquals(11, db.getVersion());
        // The create path also seeds api_request, and ten rows must carry this interval value.
        assertEquals(10, DatabaseUtils.queryNumEntries(db, "api_request", "api_interval_time =3600000", null));
        db.close();

        for (int version = 1; version <= 10; version++) {
            context.deleteDatabase("bookshelf.db");
            BookshelfDatabaseHelper helper = new BookshelfDatabaseHelper(context);
            db = helper.getWritableDatabase();
            // Undo the upgrades newest first. Step s drops ADDED[s - 1], what the upgrade from s
            // to s + 1 added, so stopping at version leaves that version's schema. Example:
            // version 9 drops ADDED[9] and ADDED[8].
            for (int step = 10; step >= version; step--) {
                for (String added : ADDED[step - 1].split(" ")) {
                    String[] column = added.split("\\.");
                    // The statement follows the entry's shape: a leading # drops that index,
                    // table.column drops one column, and a bare word drops a whole table.
                    db.execSQL(added.startsWith("#") ? "DROP INDEX " + added.substring(1) : column.length == 2
                            ? "ALTER TABLE " + column[0] + " DROP COLUMN " + column[1] : "DROP TABLE " + added);
                }
                // Step 5 removes the newer category tables and index, so the older category,
                // category_child and tbl_news_praise are put back. The fresh map has neither
                // table, so the upgrade must remove them.
                if (step == 5) {
                    db.execSQL("CREATE TABLE category(category_id INTEGER,category_cover_url TEXT)");
                    db.execSQL("CREATE TABLE category_child(category_child_id INTEGER)");
                    db.execSQL("CREATE INDEX tbl_news_praise ON news_praise(user_id)");
                }
            }
            // A settings row and a channel row give the upgrade data to carry forward; the
            // channel's company fields are checked after the reopen.
            db.execSQL("INSERT INTO client_setting(app_identifier,company_identifier,company_id) VALUES('a1','c1',9)");
            db.execSQL("INSERT INTO channel(channel_id) VALUES(4)");
            // With the older version stamped, the next open runs the helper's upgrade from it.
            db.setVersion(version);
            helper.close();

            Map<String, String> upgraded = openSchema();
            // A fresh database has no series_channel_api_time table, so it is taken out of the
            // upgraded map before comparing.
            upgraded.remove("series_channel_api_time");
            assertEquals("from version " + version, fresh, upgraded);
            // version 9 gave the stored channels the app's company
            db = new BookshelfDatabaseHelper(context).getReadableDatabase();
            // From version 8 or older, the channel gets company_id 9 and identifier 'c1' from the
            // settings row, which concatenate to 9c1; from 9 or 10 the row reads "0".
            assertEquals(version <= 8 ? "9c1" : "0", DatabaseUtils.stringForQuery(db,
                    "SELECT channel_company || channel_company_identifier FROM channel", null));
            db.close();
        }
    }

    /** Opens the database as the app does and returns its tables with their sorted columns. */
    private Map<String, String> openSchema() {
        BookRecord record = DbConnectionHolder.getInstance().openDatabase();
        Map<String, String> schema = new TreeMap<>();
        // Only rows of type 'table' are kept, so indexes never reach the map.
        Cursor tables = record.query("sqlite_master", new String[]{"name"}, "type ='table'", null, null, null, null);
        while (tables.moveToNext()) {
            String name = tables.getString(0);
            // SQLite's own tables and the android_metadata table that Android adds are skipped,
            // leaving the app's tables.
            if (!name.startsWith("sqlite_") && !name.startsWith("android_")) {
                // Column names come with the cursor even when the table has no rows, so empty
                // tables are described as well.
                Cursor c = record.query(name, null, null, null, null, null, null);
                String[] columns = c.getColumnNames();
                // ALTER TABLE ADD COLUMN appends at the end, so an upgraded table can order its
                // columns unlike a fresh one; sorting removes that difference.
                Arrays.sort(columns);
                schema.put(name, Arrays.toString(columns));
                c.close();
            }
        }
        // The cursor and the connection are closed through the same record and holder that opened
        // them.
        record.closeCursor(tables);
        DbConnectionHolder.getInstance().closeDatabase();
        return schema;
    }
}
