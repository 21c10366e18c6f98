package com.bravano.vvportal.bookview;

/** Predicates on the book type codes: 1 pdf, 2 epub, 3 multimedia, 4 column, 5 special column. */
public class BookStatusUtils {
    private static final int TYPE_PDF = 1;
    private static final int TYPE_EPUB = 2;
    private static final int TYPE_MEDIA = 3;
    private static final int TYPE_COLUMN = 4;
    private static final int TYPE_SPECIAL_COLUMN = 5;

    public static boolean isPdf(int type) {
        return type == TYPE_PDF;
    }

    public static boolean isEpub(int type) {
        return type == TYPE_EPUB;
    }

    /** A readable book: pdf or epub. */
    public static boolean isBook(int type) {
        return isPdf(type) || isEpub(type);
    }

    public static boolean isMedia(int type) {
        return type == TYPE_MEDIA;
    }

    public static boolean isColumn(int type) {
        return type == TYPE_COLUMN;
    }

    public static boolean isSpecialColumn(int type) {
        return type == TYPE_SPECIAL_COLUMN;
    }

    /** Media and columns download through the main, media and pdf queues. */
    public static boolean usesMediaQueue(int type) {
        return isMedia(type) || isColumn(type);
    }

    /** An epub downloads as one file, through the main queue only. */
    public static boolean usesMainQueueOnly(int type) {
        return isEpub(type);
    }
}
