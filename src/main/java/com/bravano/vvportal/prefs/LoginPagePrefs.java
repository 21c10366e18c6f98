package com.bravano.vvportal.prefs;

import android.content.Context;

import com.bravano.vvportal.VVPApplication;

/** The login page's look (shared preferences "login_page"): background colour and cover. */
public class LoginPagePrefs {
    public static final String NAME = "login_page";

    /** backgroundColor -1: none given. */
    public static void save(int backgroundColor, String coverUrl) {
        // apply() writes to disk in the background, but readers in this process see the new values
        // at once.
        VVPApplication.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putInt("background_color", backgroundColor)
                .putString("cover_url", coverUrl)
                .apply();
    }
}
