/*
 * Writes and reads the app's bookkeeping rows (fetch timestamps per API and per page, the client
 * setup and member rows) through a BookRecord that the caller has already opened and later closes,
 * so nothing here opens, closes or starts a transaction. Each write except clearLoginUser is an
 * upsert: an update keyed by the row's ids runs first, and an insert follows only when that update
 * changed zero rows. A repeated call therefore rewrites the existing row instead of adding a
 * duplicate.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;

/**
 * The app's own rows in the main database: API fetch times (api_request,
 * series_channel_api_time_new), the app setup (client_setting) and the members (member).
 */
public class AppDao {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AppDao instance;

    private AppDao() {
    }

    public static AppDao getInstance() {
        if (instance == null) {
            synchronized (AppDao.class) {
                // This second null test inside the lock stops two threads that both saw null
                // outside it from each creating an instance.
                if (instance == null) {
                    instance = new AppDao();
                }
            }
        }
        return instance;
    }

    /** Records now (ms) as the last fetch of API apiId. */
    public void updateApiTime(BookRecord d, int apiId) {
        ContentValues values = new ContentValues();
        values.put("local_time", System.currentTimeMillis());
        // update returns the number of changed rows. Zero means there is no row for this api_id
        // yet, so the id is added to the same values and a row is inserted. A first call for api 5
        // inserts (5, now), and later calls only move local_time.
        if (d.update("api_request", values, "api_id=?", new String[]{String.valueOf(apiId)}) == 0) {
            values.put("api_id", apiId);
            d.insert("api_request", null, values);
        }
    }

    /** Records now (ms) as the last fetch of a channel page of an app. */
    public void updatePageApiTime(BookRecord d, int pageId, int targetAppId) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        String[] args = {String.valueOf(pageId), String.valueOf(targetAppId)};
        // The key is the pair (page_id, target_app_id), so page 3 of app 7 and page 3 of app 8
        // keep separate times.
        if (d.update("series_channel_api_time_new", values, "page_id=? AND target_app_id=?", args) == 0) {
            values.put("page_id", pageId);
            values.put("target_app_id", targetAppId);
            d.insert("series_channel_api_time_new", null, values);
        }
    }

    /** The single client_setting row, replaced. */
    public void saveAppInfo(BookRecord d, int appType, String appIdentifier, int companyId, String companyIdentifier,
                            String coinName, String speedUrl, String shareUrl) {
        ContentValues values = new ContentValues();
        values.put("app_type", appType);
        values.put("app_identifier", appIdentifier);
        values.put("company_id", companyId);
        values.put("company_identifier", companyIdentifier);
        values.put("coin_name", coinName);
        values.put("speed_url", speedUrl);
        values.put("share_url", shareUrl);
        // With no where clause, the update rewrites every client_setting row. An insert happens
        // only when the table is empty, so repeated calls here never add a second row.
        if (d.update("client_setting", values, null, null) == 0) {
            d.insert("client_setting", null, values);
        }
    }

    public void saveOssUrl(BookRecord d, String ossUrl) {
        ContentValues values = new ContentValues();
        values.put("speed_oss_url", ossUrl);
        // This is the same single-row upsert. A row first created here holds only speed_oss_url,
        // and the other client_setting columns keep their default or null until saveAppInfo fills
        // them.
        if (d.update("client_setting", values, null, null) == 0) {
            d.insert("client_setting", null, values);
        }
    }

    /** The member's row, replaced by member_id. */
    public void saveUser(BookRecord d, KickMemberInfo user) {
        ContentValues values = new ContentValues();
        values.put("member_id", user.id);
        values.put("member_type", user.type);
        values.put("member_gender", user.sex);
        values.put("member_birthday", user.birthday);
        values.put("member_yue", user.balance);
        values.put("member_identifier", user.identifier);
        values.put("member_login_token", user.token);
        values.put("member_nickname", user.nickname);
        values.put("member_account", user.account);
        values.put("member_mobile", user.phone);
        values.put("member_mail", user.mail);
        values.put("member_logo_url", user.logoUrl);
        values.put("member_province", user.provinceId);
        values.put("member_login_status", user.status);
        values.put("member_login_time", user.loginTime);
        // The values already contain member_id, so the insert path creates a complete row. The
        // update path rewrites every listed column, including the login status and token.
        if (d.update("member", values, "member_id=?", new String[]{String.valueOf(user.id)}) == 0) {
            d.insert("member", null, values);
        }
    }

    /** The stored anonymous user (member_id 0), or null when there is none. */
    public KickMemberInfo getDefaultUser(BookRecord d) {
        // The null column list selects every column, which the getColumnIndexOrThrow lookups below
        // need. A missing column throws IllegalArgumentException instead of returning -1.
        Cursor c = d.query("member", null, "member_id=?", new String[]{"0"}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The arguments are positional and must match the order of the KickMemberInfo
            // constructor, so changing either side means changing both.
            return new KickMemberInfo(c.getInt(c.getColumnIndexOrThrow("member_id")),
                    c.getInt(c.getColumnIndexOrThrow("member_type")),
                    c.getInt(c.getColumnIndexOrThrow("member_gender")),
                    c.getLong(c.getColumnIndexOrThrow("member_birthday")),
                    c.getDouble(c.getColumnIndexOrThrow("member_yue")),
                    c.getString(c.getColumnIndexOrThrow("member_identifier")),
                    c.getString(c.getColumnIndexOrThrow("member_login_token")),
                    c.getString(c.getColumnIndexOrThrow("member_nickname")),
                    c.getString(c.getColumnIndexOrThrow("member_account")),
                    c.getString(c.getColumnIndexOrThrow("member_mobile")),
                    c.getString(c.getColumnIndexOrThrow("member_mail")),
                    c.getString(c.getColumnIndexOrThrow("member_logo_url")),
                    c.getInt(c.getColumnIndexOrThrow("member_province")),
                    c.getInt(c.getColumnIndexOrThrow("member_login_status")),
                    c.getLong(c.getColumnIndexOrThrow("member_login_time")));
        } finally {
            // The finally closes the cursor on the null return, on the normal return and when a
            // column lookup throws.
            d.closeCursor(c);
        }
    }

    /** Marks every member but the anonymous user as logged out (member_login_status 0). */
    public void clearLoginUser(BookRecord d) {
        ContentValues values = new ContentValues();
        values.put("member_login_status", 0);
        // The member_id 0 row keeps its status. Unlike MemberDao.updateLoginMember, no member is
        // set to 1 afterwards.
        d.update("member", values, "member_id<>?", new String[]{"0"});
    }
}
