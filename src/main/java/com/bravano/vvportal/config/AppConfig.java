package com.bravano.vvportal.config;

/** The app's login policy (settings login_mode and bind_phone_enabled). */
public class AppConfig {
    /** 0: guests, members and third-party sign-in; 1: no guests; 2: account login only. */
    public int loginMode;
    /**
     * Read through isBindPhoneEnabled(). The constructor stores both settings as given and never
     * checks loginMode against 0 to 2.
     */
    public boolean bindPhoneEnabled;

    public AppConfig(int loginMode, boolean bindPhoneEnabled) {
        this.loginMode = loginMode;
        this.bindPhoneEnabled = bindPhoneEnabled;
    }

    /** Members may bind (or rebind) a phone number to their account. */
    public boolean isBindPhoneEnabled() {
        return bindPhoneEnabled;
    }
}
