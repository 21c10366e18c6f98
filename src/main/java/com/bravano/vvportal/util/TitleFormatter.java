package com.bravano.vvportal.util;

/** Tidies titles from the server for display. */
public class TitleFormatter {

    /** Trims the title and turns each run of white space into one space; null gives "". */
    public static String format(String title) {
        // For example, "  A \n  B " gives "A B".
        return title == null ? "" : title.trim().replaceAll("\\s+", " ");
    }
}
