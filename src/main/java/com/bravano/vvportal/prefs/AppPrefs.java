/*
 * Reads and writes the app's settings and fetch times through static methods over the
 * SharedPreferences file named "app". Each call looks the file up through VVPApplication.instance
 * and gets a fresh editor. Setters apply their changes, which updates memory at once and writes to
 * disk in the background. Getters fall back to 0, false or an empty string when a key was never
 * written.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

/** The app's settings and fetch times (shared preferences "app"). */
public class AppPrefs {
    public static final String NAME = "app";

    /**
     * Needs VVPApplication.instance to be set. Android returns the same preferences object for one
     * name within a process, so repeated lookups share their state.
     */
    private static SharedPreferences prefs() {
        return VVPApplication.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    /** 2 once the purchase records have been loaded. */
    public static int getRecordState() {
        // Returns 0 until setRecordState has stored a value.
        return prefs().getInt("record_state", 0);
    }

    public static void setRecordState(int state) {
        edit().putInt("record_state", state).apply();
    }

    public static void setCategoryState(int state) {
        edit().putInt("category_state", state).apply();
    }

    public static void saveSocialKeys(String secret, String appId) {
        edit().putString("social_secret", secret).putString("social_app_id", appId).apply();
    }

    /**
     * Uses the same key as the first value of saveAppSettings, so whichever call runs last wins.
     */
    public static void setLibPageId(int pageId) {
        edit().putInt("lib_page_id", pageId).apply();
    }

    public static long getLoginTime() {
        return prefs().getLong("login_time", 0);
    }

    public static void setLoginTime(long time) {
        edit().putLong("login_time", time).apply();
    }

    /** The time of the newest message fetched for a receiver. */
    public static void setMessageTime(int receiver, long time) {
        // The key carries the receiver: receiver 7 uses message_time_7, so each receiver's time is
        // kept apart.
        edit().putLong("message_time_" + receiver, time).apply();
    }

    public static boolean isKeyFileCreated() {
        return prefs().getBoolean("key_file_created", false);
    }

    public static void setKeyFileCreated() {
        // Sets a one-way flag; nothing in this class clears it.
        edit().putBoolean("key_file_created", true).apply();
    }

    public static void setServerTime(long time) {
        edit().putLong("server_time", time).apply();
    }

    /**
     * Page names 1, 3, 4 and 6 each get their own key, page_name_N.
     */
    public static void savePageOneName(String name) {
        edit().putString("page_name_1", name).apply();
    }

    public static void savePageThreeName(String name) {
        edit().putString("page_name_3", name).apply();
    }

    public static void savePageFourName(String name) {
        edit().putString("page_name_4", name).apply();
    }

    public static void savePageSixName(String name) {
        edit().putString("page_name_6", name).apply();
    }

    public static void setAppInfoTime(long time) {
        edit().putLong("app_info_time", time).apply();
    }

    public static void setCompanyInfoTime(long time) {
        edit().putLong("company_info_time", time).apply();
    }

    public static void saveAppSettings(int libPageId, int scanStatus, int messageStatus, int loginPageStatus, int displayStyle,
                                       String forceVersion, String adviceVersion, int updateStatus, String shareUrl, int searchStatus,
                                       String searchTip, int webOpenStatus, String htmlDomain, int relAppId, int relPageId,
                                       int channelStatus, int relCompanyId, int wxAutoRegister) {
        // All eighteen values share one editor and one apply, so they are committed together
        // rather than one key at a time.
        edit().putInt("lib_page_id", libPageId)
                .putInt("scan_status", scanStatus)
                .putInt("message_status", messageStatus)
                .putInt("login_page_status", loginPageStatus)
                .putInt("display_style", displayStyle)
                .putString("force_version", forceVersion)
                .putString("advice_version", adviceVersion)
                .putInt("update_status", updateStatus)
                .putString("share_url", shareUrl)
                .putInt("search_status", searchStatus)
                .putString("search_tip", searchTip)
                .putInt("web_open_status", webOpenStatus)
                .putString("html_domain", htmlDomain)
                .putInt("rel_app_id", relAppId)
                .putInt("rel_page_id", relPageId)
                .putInt("channel_status", channelStatus)
                .putInt("rel_company_id", relCompanyId)
                .putInt("wx_auto_register", wxAutoRegister)
                .apply();
    }

    public static String getHtmlDomain() {
        // Returns an empty string when unset; AccountApi.url then falls back to the host's base
        // URL.
        return prefs().getString("html_domain", "");
    }

    public static void markAppInfoLoaded() {
        // Sets a one-way flag that no method in this class reads.
        edit().putBoolean("app_info_loaded", true).apply();
    }
}
