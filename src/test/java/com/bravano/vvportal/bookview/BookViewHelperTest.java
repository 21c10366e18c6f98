/*
 * Exercises BookViewHelper's static binders on plain TextViews, ImageViews and a ChannelTitleBar
 * built from the application context, covering price labels, detail labels, time limits, relative
 * times, size calculations and action buttons. Times in books and series are Unix seconds taken
 * from now(), so expected dates are formatted from the same values times 1000. The same four
 * TextViews are rebound over and over in each test, so every assertion reads only the most recent
 * bind. One test switches the Robolectric qualifiers to a landscape xlarge tablet partway through,
 * and the sizes are read under both configurations.
 */
package com.bravano.vvportal.bookview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.database.dao.PeriodDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookViewHelperTest {
    /**
     * Shared application object and resources. appConfig.loginMode is changed in
     * titleBarsAndIcons.
     */
    private final VVPApplication app = VVPApplication.instance;
    private final Resources res = app.getResources();
    /**
     * Reused targets: a usually gets the price or first label, and b the mode or second label.
     */
    private final TextView a = new TextView(app), b = new TextView(app), c = new TextView(app), d = new TextView(app);

    /**
     * Current time in whole seconds, the unit the helpers compare against.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Builds a bare Book with the three fields the price binders read: type, chargeType and
     * current price.
     */
    private static Book book(int type, int chargeType, double price) {
        Book book = new Book();
        book.type = type;
        book.chargeType = chargeType;
        book.currentPrice = price;
        return book;
    }

    /**
     * limitDays together with start and end times in seconds. A value of 0 in all three means no
     * limit.
     */
    private static SeriesItem series(int days, long start, long end) {
        SeriesItem s = new SeriesItem();
        s.limitDays = days;
        s.startTime = start;
        s.endTime = end;
        return s;
    }

    /**
     * The charge type chooses the label. Type 1 gives "Free" plus the price, type 2 gives "Free
     * for members" with the price hidden, type 3 gives a buy label or "Free" at price 0, and type
     * 4 hides both views.
     */
    @Test
    public void pricesFollowTheChargeType() {
        BookViewHelper.bindPrice(book(1, 1, 5), res, a, b);
        assertEquals("Free", text(b));
        assertEquals("¥5.00", text(a));
        BookViewHelper.bindPriceDetail(book(1, 2, 0), res, a, b, false, true, false);
        assertEquals("Free for members", text(b));
        assertEquals(View.INVISIBLE, a.getVisibility());

        Book sale = book(1, 3, 6);
        sale.originalPrice = 8;
        sale.discountPrice = 3;
        sale.discountStart = now() - 10;
        sale.discountEnd = now() + 1000;
        // The discount window runs from 10 s ago to 1000 s ahead, so it is active and both the
        // discount and the original price are shown.
        BookViewHelper.bindPriceWithMode(sale, res, a, b, true);
        assertEquals("Buy", text(b));
        assertEquals("¥3.00 ¥8.00", text(a));
        assertEquals(View.VISIBLE, a.getVisibility());
        BookViewHelper.bindPriceWithMode(book(1, 3, 0), res, a, b, true);
        assertEquals("Free", text(b));
        assertEquals(View.GONE, a.getVisibility());
        BookViewHelper.bindPrice(book(1, 4, 5), res, a, b);
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertEquals(View.INVISIBLE, b.getVisibility());
    }

    /**
     * Saves a period for series 7 first, so that the PDF book with seriesId 7 gets the "30 days"
     * time label from the database.
     */
    @Test
    public void detailLabelsAndTheSeriesTimeLimit() {
        PeriodDao.getInstance().savePeriod(DbConnectionHolder.getInstance().openDatabase(), new ContentValues(),
                new PeriodItem(9, 7, 2, 1, 30, 0, 0, 1, -1, -1, -1, -1, -1, 1, 0, 0, 0, true));
        DbConnectionHolder.getInstance().closeDatabase();
        Book pdf = book(1, 3, 0);
        pdf.author = "Ada";
        pdf.pageCount = 120;
        pdf.seriesId = 7;
        // The size string is in bytes: 5242880 / 1048576 = 5, shown as "5.00 MB". An unparseable
        // "abc" below shows as 0.00 MB.
        BookDetail detail = new BookDetail(pdf, "", "classic", 0, "5242880", 0, "Poetry", 12, 0, null, 0, 1, 40, null, 0, "", "");
        TextView category = new TextView(app), time = new TextView(app);
        // bindAllLabels returns false when labels were shown. It returns true only for the bare
        // type-9 book, whose first label is GONE.
        assertFalse(BookViewHelper.bindAllLabels(a, b, c, d, category, time, detail, res));
        assertEquals("120 pages", text(a));
        assertEquals("Tags: classic", text(b));
        assertEquals("File size: 5.00 MB", text(c));
        assertEquals("Author: Ada", text(d));
        assertEquals("In: Poetry", text(category));
        // Exactly one ForegroundColorSpan overlaps characters 3 to 4, where the "In: " prefix
        // meets the category name.
        assertEquals(1, ((Spanned) category.getText()).getSpans(3, 4, ForegroundColorSpan.class).length);
        assertEquals("30 days", text(time));
        BookViewHelper.bindBookInfoLabel(detail, 1, res, a);
        assertEquals("12 sold", text(a));

        Book media = book(3, 1, 0);
        BookDetail noSeries = new BookDetail(media, "", "", 0, "abc", 0, "", 0, 0, null, 61500, 1, 4, null, 0, "", "");
        assertFalse(BookViewHelper.bindAllLabels(a, b, c, d, category, time, noSeries, res));
        // 61500 ms is shown as 61 seconds, with the fraction dropped.
        assertEquals("61 seconds", text(a));
        assertEquals("Media size: 0.00 MB", text(c));
        assertEquals(View.GONE, d.getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());
        // A duration under a second no longer gives a time label, so the page count is shown as
        // lessons instead.
        noSeries.durationMs = 999;
        media.pageCount = 6;
        BookViewHelper.bindAllLabels(a, b, c, d, category, time, noSeries, res);
        assertEquals("6 lessons", text(a));
        BookDetail bare = new BookDetail(book(9, 1, 0), "", "", 0, "", 0, "", 0, 0, null, 0, 1, 0, null, 0, "", "");
        assertTrue(BookViewHelper.bindAllLabels(a, b, c, d, category, time, bare, res));
        assertEquals(View.GONE, a.getVisibility());
    }

    /**
     * With no limit, the first binder gives "*No time limit" with a superscript asterisk, while
     * bindTimeLimit in mode 0 hides the view.
     */
    @Test
    public void timeLimitsByKindLayoutAndPhase() {
        SeriesItem unlimited = series(0, 0, 0);
        BookViewHelper.bindTimeLimitText(true, a, unlimited, res, 1);
        assertEquals("*No time limit", text(a));
        assertEquals(1, ((Spanned) a.getText()).getSpans(0, 1, SuperscriptSpan.class).length);
        BookViewHelper.bindTimeLimit(a, unlimited, res, 0);
        assertEquals(View.INVISIBLE, a.getVisibility());

        long now = now();
        // 302400 s is 3.5 days and shows as "3 days left". 100 s left still shows "1 days left",
        // and 10 days left switches to an end date.
        BookViewHelper.bindTimeLimit(a, series(30, now - 100, now + 302400), res, 0);
        assertEquals("3 days left", text(a));
        BookViewHelper.bindTimeLimit(a, series(30, now - 100, now + 100), res, 0);
        assertEquals("1 days left", text(a));
        long far = now + 10 * 86400;
        BookViewHelper.bindTimeLimit(a, series(30, now - 100, far), res, 0);
        String farDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(far * 1000));
        assertEquals("Until " + farDate, text(a));
        BookViewHelper.bindTimeLimit(a, series(30, now - 100, now - 10), res, 0);
        assertEquals("Expired", text(a));
        // A start time still in the future hides the limit in mode 0. Mode 2 with no times shows
        // the day count alone.
        BookViewHelper.bindTimeLimit(a, series(30, now + 100, far), res, 0);
        assertEquals(View.INVISIBLE, a.getVisibility());
        BookViewHelper.bindTimeLimit(a, series(30, 0, 0), res, 2);
        assertEquals("30 days", text(a));

        // With limitDays 0, the label is a date range. Mode 0 adds "(not started)" before the
        // start, mode 1 gives the bare range, mode 2 adds "(on sale)" once started, and any mode
        // shows "Expired" past the end.
        SeriesItem later = series(0, now + 1000, far);
        String nowDate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date((now + 1000) * 1000));
        String range = nowDate + " - " + farDate;
        BookViewHelper.bindTimeLimit(a, later, res, 0);
        assertEquals(range + " (not started)", text(a));
        BookViewHelper.bindTimeLimit(a, later, res, 1);
        assertEquals(range, text(a));
        later.startTime = now - 1000;
        BookViewHelper.bindTimeLimit(a, later, res, 2);
        assertTrue(text(a).endsWith(" (on sale)"));
        later.endTime = now - 10;
        BookViewHelper.bindTimeLimit(a, later, res, 2);
        assertEquals("Expired", text(a));
    }

    /**
     * Both 30 s ago and 500 s ahead give "1 minutes ago". 3600 s is still "60 min" rather than an
     * hour, 7300 s (about 2.03 h) gives "2 h", 90000 s (25 h) gives "Yesterday", and 200000 s
     * (about 2.3 days) gives a date.
     */
    @Test
    public void relativeTimes() {
        long now = now();
        assertEquals("1 minutes ago", BookViewHelper.formatRelativeTime(app, now - 30));
        assertEquals("1 minutes ago", BookViewHelper.formatRelativeTime(app, now + 500));
        assertEquals("60 min", BookViewHelper.formatRelativeTimeShort(app, now - 3600, true));
        assertEquals("2 h", BookViewHelper.formatRelativeTimeShort(app, now - 7300, true));
        assertEquals("Yesterday", BookViewHelper.formatRelativeTime(app, now - 90000));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date((now - 200000) * 1000));
        assertEquals("On " + day, BookViewHelper.formatRelativeTime(app, now - 200000));
    }

    @Test
    public void sizesOnPhoneAndLandscapeTablet() {
        // Card dimensions and banner sizes under the default phone configuration.
        assertArrayEquals(new int[]{82, 106, 4, 4, 114, 124}, BookViewHelper.getCardDimensions());
        assertEquals(0.31f * 300, BookViewHelper.getBannerRatio(true, 20), 0.01);

        // The new qualifiers change the resources' display metrics, so density and widthPixels are
        // read after the switch.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-hdpi");
        float density = res.getDisplayMetrics().density;
        assertArrayEquals(new int[]{135, 175, 6, 6, 183, 202}, BookViewHelper.getCardDimensions());
        assertEquals(0.358f * (res.getDisplayMetrics().widthPixels - 60), BookViewHelper.getDefaultBannerRatio(), 0.01);
        Channel channel = new Channel(1, 1, "", "", 1, "", 0, 0, 0, "", "", 0, 0, 0, 10, 0, 0, 100, "", 0, 0, 0,
                null, null, 0, 0, 0, 0, 0, "", null, null, 0, 0, null);
        assertEquals(150, BookViewHelper.getScaledSizePx(channel));
        View view = new View(app);
        // The view needs RecyclerView.LayoutParams, because the test reads the top margin back
        // from them.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        BookViewHelper.setTopMargin(view, channel);
        assertEquals(15, ((RecyclerView.LayoutParams) view.getLayoutParams()).topMargin);

        Book first = book(1, 3, 0);
        BookFilterRequest set = new BookFilterRequest();
        set.bookIndexMap = Collections.singletonMap(0, 0);
        set.books = new ArrayList<>(Collections.singletonList(first));
        // getCoverSizes also writes the chosen orderType into the book: 1 with no sizes, then 2
        // with 100x130 dp converted to pixels. With set.type 3 it gives a 135 square, and a second
        // argument of 5 gives null.
        assertNull(BookViewHelper.getCoverSizes(set, 0, 0, 1));
        assertEquals(1, first.orderType);
        assertArrayEquals(new int[]{(int) (100 * density), (int) (130 * density)}, BookViewHelper.getCoverSizes(set, 0, 2, 1));
        assertEquals(2, first.orderType);
        set.type = 3;
        assertArrayEquals(new int[]{135, 135}, BookViewHelper.getCoverSizes(set, 0, 4, 0));
        assertNull(BookViewHelper.getCoverSizes(set, 5, 4, 0));
    }

    @Test
    public void titleBarsAndIcons() {
        ChannelTitleBar bar = new ChannelTitleBar(app);
        // The string "null" as a subtitle hides the second child, while the title text stays
        // visible.
        BookViewHelper.updateTitleBar(2, "News", "null", bar, true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("News", text((TextView) bar.getChildAt(0)));
        assertEquals(View.GONE, bar.getChildAt(1).getVisibility());
        // An empty title with false hides the whole bar. setTitleBar with type 1 returns false and
        // hides the title child.
        BookViewHelper.updateTitleBar(2, "", "null", bar, false);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(BookViewHelper.setTitleBar(1, "A", "B", bar));
        assertEquals(View.GONE, bar.getChildAt(0).getVisibility());

        ImageView flag = new ImageView(app);
        BookViewHelper.setFlagVisibility(flag, 3);
        assertEquals(R.mipmap.book_flag_multimedia, shadowOf(flag.getDrawable()).getCreatedFromResId());

        ImageView action = new ImageView(app);
        // A paid type-3 book returns 2, shows the buy icon and stores 2 in the free-type tag.
        assertEquals(2, BookViewHelper.bindActionButton(false, book(1, 3, 5), action, false));
        assertEquals(R.mipmap.btn_book_set_buy_2, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertEquals(2, action.getTag(R.id.book_set_action_free_type));
        app.appConfig.loginMode = 2;
        // With loginMode 2, a members-free book returns 1 and shows the login icon.
        assertEquals(1, BookViewHelper.bindActionButton(true, book(1, 2, 0), action, false));
        assertEquals(R.mipmap.btn_book_set_login, shadowOf(action.getDrawable()).getCreatedFromResId());
        Book owned = book(1, 2, 0);
        owned.purchased = true;
        // A purchased book returns 0, hides the button and sets the tag to 0. The drawable left
        // from the previous bind stays in place.
        assertEquals(0, BookViewHelper.bindActionButton(true, owned, action, true));
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(R.mipmap.btn_book_set_login, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertEquals(0, action.getTag(R.id.book_set_action_free_type));
    }
}
