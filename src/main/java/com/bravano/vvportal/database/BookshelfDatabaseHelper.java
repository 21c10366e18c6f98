/*
 * Creates and migrates the SQLite database behind the bookshelf data. On first open, onCreate
 * builds every table and index in its current form through the create helpers and the schema
 * classes, then seeds api_request with one row per api id. On an older database, onUpgrade enters
 * a fall-through switch at the stored version and runs each step from there up to the current one,
 * so every step expects the schema left by the step before it. Several create helpers are shared
 * by both paths, so both build those tables and indexes with the same statements.
 */
package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.bravano.vvportal.database.dao.IdentifierDao;
import com.bravano.vvportal.database.schema.tables.BaseTableSchema;
import com.bravano.vvportal.database.schema.tables.CoreTableSchema;
import com.bravano.vvportal.database.schema.tables.Version11TableSchema;
import com.bravano.vvportal.database.schema.tables.Version5TableSchema;
import com.bravano.vvportal.database.schema.tables.Version9TableSchema;

/**
 * 书架数据使用的数据库Helper类<br>
 * 包含了书架所使用的所有数据表的创建
 */
public class BookshelfDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens bookshelf.db at schema version 11. SQLiteOpenHelper compares this number with the
     * stored one to choose between onCreate, onUpgrade or neither, so raising it needs a matching
     * case in onUpgrade.
     */
    public BookshelfDatabaseHelper(Context context) {
        super(context, "bookshelf.db", null, 11);
    }

    /**
     * 创建所有数据表
     */
    private void createAllTables(SQLiteDatabase db) {
        // Builds the version-11 schema in one pass. These tables already carry the columns that
        // onUpgrade adds with ALTER TABLE, so no upgrade step runs on a new database. The
        // statements in this class have no IF NOT EXISTS, so running them on a database that
        // already holds these tables fails with an SQLException.
        createApiRequestTable(db);
        createDeviceTable(db);
        createAppTable(db);
        CoreTableSchema.createTables(db);
        BaseTableSchema.createTables(db);
        createSeriesTable(db);
        createBookTable(db);
        createClientSettingTable(db);
        createMessageTable(db);
        createSearchRecordTable(db);
        createMemberTable(db);
        createBookShelfTable(db);
        createSearchTable(db);
        createReadRecordTable(db);
        createAlipayTable(db);
        createBuyRecordTable(db);
        createServiceTable(db);
        Version5TableSchema.createTables(db);
        createNewsPraiseTable(db);
        // Only the _new time table is created here; series_channel_api_time comes only from the
        // version-5 upgrade step, so fresh databases do not have it.
        createSeriesChannelApiTimeTableNew(db);
        createCategoryNewTable(db);
        createCategoryChildNewTable(db);
        createPeriodGoodsTable(db);
        Version9TableSchema.createTables(db);
        Version11TableSchema.createTables(db);
    }

    /** 创建api调用记录表（API请求限制） */
    private void createApiRequestTable(SQLiteDatabase db) {
        // api_id is the primary key, so each id can hold one row; insertDefaultApiRequests seeds
        // ids 0 through 9 once each.
        db.execSQL("CREATE TABLE api_request(api_id INTEGER DEFAULT 0 PRIMARY KEY,api_interval_time INTEGER DEFAULT 0,local_time INTEGER DEFAULT 0)");
    }

    /** 创建设备令牌表 */
    private void createDeviceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE device(device_token TEXT DEFAULT '',device_create_time INTEGER DEFAULT 0,send_check INTEGER DEFAULT 0)");
    }

    /** 创建应用令牌表 */
    private void createAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app(app_token TEXT DEFAULT '',app_create_time INTEGER DEFAULT 0,send_check INTEGER DEFAULT 0)");
    }

    /** 创建系列表 */
    private void createSeriesTable(SQLiteDatabase db) {
        // The appended columns (series_valid_period, series_intro, series_page_id) end the list in
        // upgrade order, but series_app_id and series_short_name sit earlier here than on an
        // upgraded table, where ALTER TABLE places them last. Columns must therefore be looked up
        // by name, not by position.
        db.execSQL("CREATE TABLE series(series_id INTEGER DEFAULT 0,series_app_id INTEGER DEFAULT 0,series_identifier TEXT DEFAULT '',series_company_id INTEGER DEFAULT 0,series_company_identifier TEXT DEFAULT '',series_name TEXT DEFAULT '',series_short_name TEXT DEFAULT '',series_type INTEGER DEFAULT 0,series_cover TEXT DEFAULT '',series_book_id TEXT DEFAULT '',series_sell_status INTEGER DEFAULT 0,series_current_price REAL DEFAULT 0,series_original_price REAL DEFAULT 0,series_url TEXT DEFAULT '',series_channel_cover TEXT DEFAULT '',series_thumb TEXT DEFAULT '',update_time INTEGER DEFAULT 0,series_valid_period INTEGER DEFAULT 0,series_intro TEXT DEFAULT '',series_page_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        createSeriesPageIndex(db);
    }

    /**
     * Kept separate because the version-6 step (upgradePeriodGoods) adds the same index to
     * existing databases.
     */
    private void createSeriesPageIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }

    /** 创建服务消息表 */
    private void createServiceTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE service(service_id INTEGER DEFAULT 0,service_member_id INTEGER DEFAULT 0,service_title TEXT DEFAULT '',service_date INTEGER DEFAULT 0,service_content TEXT DEFAULT '',service_url TEXT DEFAULT '',service_read_type INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_service_id_mi ON service(service_id,service_member_id)");
    }

    /** 创建图书表 */
    private void createBookTable(SQLiteDatabase db) {
        // Holds every column the upgrade steps append to book: trial page and type (step 1), valid
        // period (2), view type (3), short name (7), simple intro and show detail (10).
        db.execSQL("CREATE TABLE book(book_id INTEGER DEFAULT 0,book_identifier TEXT DEFAULT '',book_company_id INTEGER DEFAULT 0,book_company_identifier TEXT DEFAULT '',book_page INTEGER DEFAULT 0,book_name TEXT DEFAULT '',book_short_name TEXT DEFAULT '',book_author TEXT DEFAULT '',book_copyright TEXT DEFAULT '',book_open INTEGER DEFAULT 0,book_charge INTEGER DEFAULT 0,book_current_price REAL DEFAULT 0,book_original_price REAL DEFAULT 0,book_cover TEXT DEFAULT '',book_intro TEXT DEFAULT '',update_time INTEGER DEFAULT 0,discount_start INTEGER DEFAULT 0,discount_end INTEGER DEFAULT 0,discount_price REAL DEFAULT 0,book_trial_page INTEGER DEFAULT 0,book_type INTEGER DEFAULT 0,book_valid_period INTEGER DEFAULT 0,book_view_type INTEGER DEFAULT 0,book_simple_intro TEXT DEFAULT '',book_show_detail INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_book_bo_bi ON book(book_open,book_id)");
        createBookIndex(db);
    }

    /**
     * Shared with the version-5 step, which adds this index during upgrade.
     */
    private void createBookIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_book_book_id ON book(book_id)");
    }

    /** 创建客户端配置参数表 */
    private void createClientSettingTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE client_setting(app_type INTEGER DEFAULT 0,app_identifier TEXT DEFAULT '',company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',coin_name TEXT DEFAULT '',speed_url TEXT DEFAULT '',share_url TEXT DEFAULT '',speed_oss_url TEXT DEFAULT '')");
    }

    /** 创建消息表 */
    private void createMessageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0,message_read_status INTEGER DEFAULT 0,message_content TEXT DEFAULT '',message_title TEXT DEFAULT '',message_id INTEGER DEFAULT 0,message_time INTEGER DEFAULT 0,accessory_type INTEGER DEFAULT 0,message_period_goods_id INTEGER DEFAULT 0,accessory_content TEXT DEFAULT '',accessory_accessory TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_msg_mem_id_msg_status_msg_id ON message(message_id,message_read_status,member_id)");
    }

    /** 创建会员信息表 */
    private void createMemberTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE member(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0,member_gender INTEGER DEFAULT 0,member_birthday INTEGER DEFAULT 0,member_yue REAL DEFAULT 0,member_identifier TEXT DEFAULT '',member_login_token TEXT DEFAULT '',member_nickname TEXT DEFAULT '',member_account TEXT DEFAULT '',member_mobile TEXT DEFAULT '',member_mail TEXT DEFAULT '',member_logo_url TEXT DEFAULT '',member_province INTEGER DEFAULT 0,member_login_status INTEGER DEFAULT 0,member_login_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_member_t_ls_mi ON member(member_type,member_login_status,member_id)");
    }

    /** 创建书架表 */
    private void createBookShelfTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_shelf(member_id INTEGER DEFAULT 0,id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,item_add_book_count INTEGER DEFAULT 0,add_time INTEGER DEFAULT 0,order_no INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_bs_id_mem_id_type_add_time ON book_shelf(id,member_id,add_time)");
    }

    /** 创建搜索记录表 */
    private void createSearchRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_record(member_id INTEGER DEFAULT 0,search_word TEXT DEFAULT '',search_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_search_record_mem_id_search_time ON search_record(member_id,search_time)");
    }

    /** 创建搜索表 */
    private void createSearchTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search(search_keyword TEXT DEFAULT '')");
    }

    /** 创建阅读记录表 */
    private void createReadRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE read_record(member_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,last_page_no INTEGER DEFAULT 0,last_read_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_read_rec_id_mem_id_time ON read_record(book_id,member_id,last_read_time)");
    }

    /** 创建支付信息表 */
    private void createAlipayTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0,pay_status INTEGER DEFAULT 0,price REAL DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0,pay_order_period_goods_id INTEGER DEFAULT 0,pay_method INTEGER DEFAULT 0,name TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_alipay_status_order_type_mem_id ON alipay(pay_status,order_no,type,member_id)");
    }

    /** 创建购买记录表 */
    private void createBuyRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE buy_record(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0,price REAL DEFAULT 0,name TEXT DEFAULT '',author TEXT DEFAULT '',cover TEXT DEFAULT '',category_name TEXT DEFAULT '',buy_company_id INTEGER DEFAULT 0,goods_type INTEGER DEFAULT 0,valid_period INTEGER DEFAULT 0,buy_record_period_goods_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0,expiration_time INTEGER DEFAULT 0,start_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_buy_record_i_t_mi_bci ON buy_record(id,type,member_id,buy_company_id)");
    }

    /** 创建新闻点赞表 */
    private void createNewsPraiseTable(SQLiteDatabase db) {
        // Fresh databases get the index under the _si_st_ui name directly. Upgraded ones first get
        // tbl_news_praise from createNewsPraiseTableWithIndex, which the version-5 step drops and
        // replaces with this same name.
        db.execSQL("CREATE TABLE news_praise(user_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");
        createNewsPraiseIndex(db);
    }

    /**
     * Used only by the version-4 step. Its index name tbl_news_praise is the one
     * upgradeDropOldCategories later drops, so the two names must keep matching.
     */
    private void createNewsPraiseTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news_praise(user_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_news_praise ON news_praise(service_id,service_type,user_id)");
    }

    /**
     * Called from both the fresh-install path and the version-5 step, so both end with the same
     * index name.
     */
    private void createNewsPraiseIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_news_praise_si_st_ui ON news_praise(service_id,service_type,user_id)");
    }

    /** 创建分类表 */
    private void createCategoryNewTable(SQLiteDatabase db) {
        // Created with the company and app columns that the version-8 step appends to older
        // tables. Here they default to 0 and an empty string rather than the identifiers that step
        // reads.
        db.execSQL("CREATE TABLE category_new(category_id INTEGER DEFAULT 0,category_company_id INTEGER DEFAULT 0,category_company_identifier TEXT DEFAULT '',category_app_id INTEGER DEFAULT 0,category_app_identifier TEXT DEFAULT '',category_channel_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0,category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }

    /** 创建子分类表 */
    private void createCategoryChildNewTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new(category_child_id INTEGER DEFAULT 0,category_child_app_id INTEGER DEFAULT 0,category_child_app_identifier TEXT DEFAULT '',category_child_company_id INTEGER DEFAULT 0,category_child_company_identifier TEXT DEFAULT '',category_channel_id INTEGER DEFAULT 0,category_parent_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0,category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /** 创建系列频道接口时间表 */
    private void createSeriesChannelApiTimeTable(SQLiteDatabase db) {
        // Reached only from the version-5 upgrade step; createAllTables does not call it.
        db.execSQL("CREATE TABLE series_channel_api_time(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
    }

    private void createSeriesChannelApiTimeTableNew(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_api_time_new(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
    }

    /** 创建指定时间段商品表 */
    private void createPeriodGoodsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0,period_goods_item_id INTEGER DEFAULT 0,period_goods_item_type INTEGER DEFAULT 0,period_goods_status INTEGER DEFAULT 0,period_goods_days INTEGER DEFAULT 0,period_goods_start INTEGER DEFAULT 0,period_goods_end INTEGER DEFAULT 0,period_goods_is_active INTEGER DEFAULT 0,period_goods_enable INTEGER DEFAULT 0,period_goods_discount_start INTEGER DEFAULT 0,period_goods_discount_end INTEGER DEFAULT 0,period_goods_discount_price REAL DEFAULT 0,period_goods_cur_price REAL DEFAULT 0,period_goods_ori_price REAL DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_period_goods_gi_ii_it ON period_goods(period_goods_id,period_goods_is_active,period_goods_item_id,period_goods_item_type)");
    }

    /**
     * Runs once, when bookshelf.db has no version yet. SQLiteOpenHelper wraps it in a transaction,
     * so a failing statement rolls back every table and the next open calls it again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建所有数据表
        createAllTables(db);

        // 添加请求数据
        insertDefaultApiRequests(db);
    }

    /**
     * Seeds one row for each api id from 0 to 9, all with the same interval 3600000, and leaves
     * local_time at its default 0. Insert order does not matter because api_id is the key.
     */
    private void insertDefaultApiRequests(SQLiteDatabase db) {
        insertApiRequest(db, 8, 3600000);
        insertApiRequest(db, 0, 3600000);
        insertApiRequest(db, 1, 3600000);
        insertApiRequest(db, 2, 3600000);
        insertApiRequest(db, 3, 3600000);
        insertApiRequest(db, 4, 3600000);
        insertApiRequest(db, 5, 3600000);
        insertApiRequest(db, 6, 3600000);
        insertApiRequest(db, 7, 3600000);
        insertApiRequest(db, 9, 3600000);
    }

    /**
     * Builds one row from apiId and apiIntervalTime. SQLiteDatabase.insert returns -1 instead of
     * throwing when the row cannot be written, for example on a duplicate api_id, and that result
     * is not checked here.
     */
    private void insertApiRequest(SQLiteDatabase db, int apiId, int apiIntervalTime) {
        ContentValues value = new ContentValues();
        value.put("api_id", apiId);
        value.put("api_interval_time", apiIntervalTime);
        db.insert("api_request", null, value);
    }

    /**
     * Upgrades one version at a time. Example: a database at version 8 enters at case 8 and runs
     * upgradeCategoryColumns (8 to 9), addSpeedOssUrlColumn (9 to 10) and upgradeBookIntroColumns
     * (10 to 11). An oldVersion outside 1 to 10 matches no case and leaves the schema as it is.
     * SQLiteOpenHelper runs this in a transaction and stores version 11 only after it returns, so
     * a failing step rolls back every step of this call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through so that all later upgrades are applied too
        switch (oldVersion) {
            case 1:
                addTrialPageColumns(db, oldVersion);
            case 2:
                addValidPeriodColumns(db, oldVersion);
            case 3:
                upgradeBookViewType(db, oldVersion);
            case 4:
                upgradeNewsPraise(db, oldVersion);
            case 5:
                upgradeDropOldCategories(db, oldVersion);
            case 6:
                upgradePeriodGoods(db, oldVersion);
            case 7:
                addShortNameColumns(db, oldVersion);
            case 8:
                upgradeCategoryColumns(db, oldVersion);
            case 9:
                addSpeedOssUrlColumn(db, oldVersion);
            case 10:
                upgradeBookIntroColumns(db, oldVersion);
        }
    }

    /**
     * Step 10 to 11: adds the two book columns and the version-11 tables, using the same
     * Version11TableSchema call as createAllTables.
     */
    private void upgradeBookIntroColumns(SQLiteDatabase db, int oldVersion) {
        CoreTableSchema.upgradeFromVersion10(db, oldVersion);
        Version5TableSchema.upgradeFromVersion10(db, oldVersion);
        Version11TableSchema.createTables(db);
        db.execSQL("ALTER TABLE book ADD book_simple_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE book ADD book_show_detail INTEGER DEFAULT 0");
    }

    /**
     * Step 9 to 10: appends the last client_setting column.
     */
    private void addSpeedOssUrlColumn(SQLiteDatabase db, int oldVersion) {
        db.execSQL("ALTER TABLE client_setting ADD speed_oss_url TEXT DEFAULT ''");
    }

    /**
     * Step 8 to 9: reads the app identifier, company identifier and company id through
     * IdentifierDao before any ALTER, because they become column defaults. The identifiers are
     * wrapped in single quotes to form SQL string literals, because DEFAULT needs a literal in the
     * statement text. SQLite fills rows already in the table with the default. For example, a
     * company id of 3 sets category_company_id to 3 on every old row.
     */
    private void upgradeCategoryColumns(SQLiteDatabase db, int oldVersion) {
        Pair<String[], Integer> p = IdentifierDao.getInstance().queryIdentifiers(db);
        String appIdentifier = "'" + p.first[0] + "'";
        String companyIdentifier = "'" + p.first[1] + "'";
        int companyId = p.second;
        CoreTableSchema.upgradeFromVersion8(db, oldVersion, appIdentifier, companyIdentifier, companyId);

        db.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT " + companyIdentifier);
        // Fixed numeric default shared by every app id column this step adds, in category_new,
        // category_child_new and series.
        db.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1525833590");
        db.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT " + appIdentifier);

        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + companyIdentifier);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1525833590");
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + appIdentifier);

        db.execSQL("ALTER TABLE series ADD series_app_id INTEGER  DEFAULT 1525833590");

        // Adds the _new time table. The older series_channel_api_time from step 5 stays in place.
        createSeriesChannelApiTimeTableNew(db);
        Version9TableSchema.createTables(db);
        // Passes oldVersion to Version9TableSchema after its tables are created.
        Version9TableSchema.markUpgradedFrom(oldVersion);
    }

    /**
     * Step 7 to 8: appends the short-name columns to book and series.
     */
    private void addShortNameColumns(SQLiteDatabase db, int oldVersion) {
        db.execSQL("ALTER TABLE book ADD book_short_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    /**
     * Step 5 to 6: replaces category and category_child with category_new and category_child_new.
     * DROP TABLE and DROP INDEX run without IF EXISTS, so category, category_child and the
     * tbl_news_praise index must already exist; otherwise execSQL throws and the whole upgrade
     * rolls back. Rows in the dropped tables are not copied into the new ones.
     */
    private void upgradeDropOldCategories(SQLiteDatabase db, int oldVersion) {
        CoreTableSchema.upgradeFromVersion5(db, oldVersion);
        Version5TableSchema.upgradeFromVersion5(db, oldVersion);
        createSeriesChannelApiTimeTable(db);
        db.execSQL(" DROP TABLE category");
        db.execSQL(" DROP TABLE category_child");
        // Version 6 shape: the company and app columns come with version 9
        db.execSQL("CREATE TABLE category_new(category_id INTEGER DEFAULT 0,category_channel_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0,category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
        db.execSQL("CREATE TABLE category_child_new(category_child_id INTEGER DEFAULT 0,category_channel_id INTEGER DEFAULT 0,category_parent_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0,category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
        // Renames the news_praise index made by the version-4 step to the name used on fresh
        // databases.
        db.execSQL(" DROP INDEX tbl_news_praise");
        createNewsPraiseIndex(db);
        createBookIndex(db);
    }

    /**
     * Step 6 to 7: creates period_goods with its index, adds the series page index, and appends
     * period-goods columns to alipay, buy_record and message.
     */
    private void upgradePeriodGoods(SQLiteDatabase db, int oldVersion) {
        createPeriodGoodsTable(db);
        createSeriesPageIndex(db);
        db.execSQL("ALTER TABLE alipay ADD pay_order_period_goods_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE alipay ADD pay_method INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_record_period_goods_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD start_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE message ADD message_period_goods_id INTEGER DEFAULT 0");
    }

    /**
     * Step 2 to 3: appends the validity-period columns to book, series and buy_record.
     */
    private void addValidPeriodColumns(SQLiteDatabase db, int oldVersion) {
        db.execSQL("ALTER TABLE book ADD book_valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD expiration_time INTEGER DEFAULT 0");
    }

    /**
     * Step 1 to 2: runs CoreTableSchema's version-1 step between the book and buy_record changes.
     */
    private void addTrialPageColumns(SQLiteDatabase db, int oldVersion) {
        db.execSQL("ALTER TABLE book ADD book_trial_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_type INTEGER DEFAULT 0");
        CoreTableSchema.upgradeFromVersion1(db, oldVersion);
        db.execSQL("ALTER TABLE buy_record ADD goods_type INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE service ADD service_type INTEGER DEFAULT 0");
    }

    /**
     * Step 4 to 5: creates the version-5 tables and news_praise with the tbl_news_praise index,
     * which the next step drops and recreates under a new name.
     */
    private void upgradeNewsPraise(SQLiteDatabase db, int oldVersion) {
        Version5TableSchema.createTables(db);
        createNewsPraiseTableWithIndex(db);
    }

    /**
     * Step 3 to 4: the category_cover_url column added to category here is lost when step 5 drops
     * that table; category_new is created with its own copy.
     */
    private void upgradeBookViewType(SQLiteDatabase db, int oldVersion) {
        CoreTableSchema.upgradeFromVersion3(db, oldVersion);
        db.execSQL("ALTER TABLE book ADD book_view_type INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE category ADD category_cover_url TEXT DEFAULT ''");
    }
}
