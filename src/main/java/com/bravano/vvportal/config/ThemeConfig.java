package com.bravano.vvportal.config;

/** The app's theme colours (setting theme_background). */
public class ThemeConfig {
    public int backgroundColor;

    public ThemeConfig(int backgroundColor) {
        // The colour is stored as given; nothing is parsed or defaulted here.
        this.backgroundColor = backgroundColor;
    }
}
