package com.bravano.vvportal.bookview;

import com.bravano.vvportal.VVPApplication;

/** Which pages are the app's own, and which app types lay out their library page by a show type. */
public class PageTypeTool {
    /** The portal app, whose library page depends on the page show type. */
    static final int APP_TYPE_PORTAL = 1;

    /** A page of the app's own company (not a related company's page). */
    public static boolean isMainPage(int companyId) {
        // Compares with the loaded app setup, so appInfo must be set before this is called.
        return companyId == VVPApplication.instance.appInfo.companyId;
    }

    /**
     * Only the portal app type lays out its library page by show type.
     */
    public static boolean needsPageShowType(int appType) {
        return appType == APP_TYPE_PORTAL;
    }
}
