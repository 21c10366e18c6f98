package com.bravano.vvportal.bookview;

import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.SeriesItem;

/** Predicates on the book type codes: 1 pdf, 2 epub, 3 multimedia, 4 column, 5 special column. */
public class BookStatusUtils {
    private static final int TYPE_PDF = 1;
    private static final int TYPE_EPUB = 2;
    private static final int TYPE_MEDIA = 3;
    private static final int TYPE_COLUMN = 4;
    private static final int TYPE_SPECIAL_COLUMN = 5;
    /** PeriodItem.status: use for days from the purchase, or for a fixed date range. */
    private static final int PERIOD_RELATIVE = 1;
    private static final int PERIOD_FIXED = 2;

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
        // Special columns (5) are left out here, though isColumnType and isSquareCoverType include
        // them.
        return isMedia(type) || isColumn(type);
    }

    /** An epub downloads as one file, through the main queue only. */
    public static boolean usesMainQueueOnly(int type) {
        return isEpub(type);
    }

    /** Item types: 2 stays a series, every other positive code is a book (1). */
    public static int normalizeType(int itemType) {
        // Example: 3 becomes 1, 2 stays 2, and 0 or -1 is returned unchanged.
        return itemType == 2 || itemType <= 0 ? itemType : 1;
    }

    /** The book types the app can show: pdf, epub, multimedia, column and special column. */
    public static boolean isSupportedType(int type) {
        // Relies on the codes 1 to 5 being contiguous; a new code outside that range reads as
        // unsupported.
        return type >= TYPE_PDF && type <= TYPE_SPECIAL_COLUMN;
    }

    /** Books with a playback source and progress: multimedia. */
    public static boolean isMediaType(int type) {
        return isMedia(type);
    }

    /** Columns and special columns, whose items are column entries. */
    public static boolean isColumnType(int type) {
        return isColumn(type) || isSpecialColumn(type);
    }

    /** A period bought for a fixed date range (buyPeriodStart to buyPeriod). */
    public static boolean hasFixedPeriod(PeriodItem period) {
        // period must not be null. A status other than 1 or 2 matches neither this check nor
        // hasRelativePeriod.
        return period.status == PERIOD_FIXED;
    }

    /** A period of usePeriod days counted from the purchase. */
    public static boolean hasRelativePeriod(PeriodItem period) {
        return period.status == PERIOD_RELATIVE;
    }

    /** Media and columns have square covers; books (pdf, epub) have portrait ones. */
    public static boolean isSquareCoverType(int type) {
        return isMedia(type) || isColumnType(type);
    }

    /** Books count pages. */
    public static boolean isPageCountType(int type) {
        return isBook(type);
    }

    /** Media count their duration. */
    public static boolean isDurationType(int type) {
        return isMedia(type);
    }

    /** Types with no count: those the app does not show. */
    public static boolean isPlainType(int type) {
        // Also true for 0 and negative codes.
        return !isSupportedType(type);
    }

    /** Books give their file size; media and columns their content size. */
    public static boolean usesPrimarySizeLabel(int type) {
        return isBook(type);
    }

    /** Filters by the sold item types: book (1) and series (2). */
    public static boolean isFilterableType(int filterType) {
        return filterType == 1 || filterType == 2;
    }

    /** Filter mode 0 shows everything; the others filter. */
    public static boolean isFilterableMode(int filterMode) {
        // Negative modes filter nothing either.
        return filterMode > 0;
    }

    /** A series sold for good: no days and no end. */
    public static boolean isUnlimited(SeriesItem item) {
        // Exactly one of isUnlimited, isDayLimited and isDateRangeLimited holds for any item.
        // limitDays wins over endTime, so 30 days with an end time set counts as day-limited.
        return item.limitDays <= 0 && item.endTime <= 0;
    }

    /** A series sold for limitDays days of use. */
    public static boolean isDayLimited(SeriesItem item) {
        return item.limitDays > 0;
    }

    /** A series sold for use from startTime to endTime. */
    public static boolean isDateRangeLimited(SeriesItem item) {
        return item.limitDays <= 0 && item.endTime > 0;
    }
}
