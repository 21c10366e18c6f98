package com.bravano.vvportal.bookview;

/** The library page of an app. */
public class PageMapper {
    /** The main page. */
    static final int MAIN_PAGE_ID = 1;

    /** The page show type for the app types that have one, else the main page. */
    public static int toLibPageId(int appType, int pageShowType) {
        // A show type of 0 or less falls back to the main page. A portal app with show type 3
        // gives 3; any other app type gives 1.
        return PageTypeTool.needsPageShowType(appType) && pageShowType > 0 ? pageShowType : MAIN_PAGE_ID;
    }
}
