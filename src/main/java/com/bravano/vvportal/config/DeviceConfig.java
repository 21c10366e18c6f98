/*
 * Answers questions about the current screen from the application's resources; each call reads
 * them anew, so results follow rotation and configuration changes.
 */
package com.bravano.vvportal.config;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bravano.vvportal.VVPApplication;

public class DeviceConfig {

    /** Large and extra-large screens (tablets) get the bigger images. */
    public static boolean isLargeDevice() {
        Configuration config = VVPApplication.instance.getResources().getConfiguration();
        // The size bits are masked out of screenLayout; the size constants run from small to
        // extra-large, so the >= test takes both large and extra-large.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** xhdpi and denser screens. */
    public static boolean isHighResolution() {
        return VVPApplication.instance.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static boolean isLandscape() {
        return VVPApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Tablets are the large devices. */
    public static boolean isTablet() {
        return isLargeDevice();
    }

    public static int getScreenWidth() {
        // Width in pixels of the display in its current orientation.
        return getDisplayMetrics().widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return VVPApplication.instance.getResources().getDisplayMetrics();
    }
}
