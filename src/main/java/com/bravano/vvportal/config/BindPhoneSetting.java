package com.bravano.vvportal.config;

/**
 * Whether a third-party sign-in binds a phone number (the bind_phone_mode setting): 1 required,
 * 2 skipped, else as the caller asks.
 */
public class BindPhoneSetting {
    public int mode;

    public BindPhoneSetting(int mode) {
        this.mode = mode;
    }

    /**
     * A mode other than 1 or 2 makes both checks false.
     */
    public boolean isRequired() {
        return mode == 1;
    }

    public boolean isSkipped() {
        return mode == 2;
    }
}
