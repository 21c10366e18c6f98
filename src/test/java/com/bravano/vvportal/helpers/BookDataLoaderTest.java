/*
 * Runs BookDataLoader's entry points against a local PortalServer loaded from a catalogue file,
 * and reads their results from broadcasts. setUp points the app's base URL at that server, makes
 * member 42 the current user and opens the app database, which the tests both seed and query.
 * tearDown closes the database and stops the server. ask fetches real response bodies through
 * AccountApi before they are handed to the async loaders, so parsing, storing and broadcasting can
 * be checked. A BroadcastLog is built with the actions to watch, and await returns an Intent for
 * one of them. The last test needs no server and checks how marks and keyword history fill views.
 */
package com.bravano.vvportal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.bean.SeriesInfo;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.server.PortalServer;
import com.bravano.vvportal.util.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** BookDataLoader: the detail, pay, ownership, refresh and note loaders against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookDataLoaderTest {
    private final VVPApplication app = VVPApplication.instance;
    private PortalServer server;
    private BookRecord d;

    @Before
    public void setUp() throws Exception {
        server = new PortalServer(new File("stubs/server/catalogue.json"));
        // Requests go to whatever URL start returns, so they reach this server.
        app.hostInfo.baseUrl = server.start(0);
        app.user = new KickMemberInfo(42, 1, 1, 0, 0, "", "", "", "", "", "", "", 1, 1, 0);
        d = DbConnectionHolder.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        DbConnectionHolder.getInstance().closeDatabase();
        server.stop();
    }

    @Test
    public void detailAndPayLoadersParseStoreAndBroadcast() throws Exception {
        BroadcastLog log = new BroadcastLog("detail_success_book", "detail_fail_series", "pay_frag_get_info_fail",
                "pay_frag_get_series_success", "detail_success_note", BroadcastHelper.ACTION_DETAIL_SAVED);
        // A purchase of book 101 by member 42; the detail loader must attach it as paidInfo.
        d.insert("buy_record", null, values("id", 101, "type", 1, "member_id", 42, "name", "River Atlas", "time", 900));

        // The first argument is appended to the action name, so "_book" gives detail_success_book,
        // and flag 3 comes back as KEY_WORKER_FLAG.
        BookDataLoader.loadBookDetailAsync("_book", 3, ask("/book/detail", 101), 42, false);
        Intent success = log.await("detail_success_book");
        assertEquals(3, success.getIntExtra("KEY_WORKER_FLAG", 0));
        BookDetail detail = (BookDetail) success.getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(Arrays.asList(1, 101, "travel"), Arrays.asList(detail.result, detail.book.id, detail.marks));
        assertEquals("River Atlas", detail.paidInfo.name);
        // The parsed book is saved: a separate broadcast carries its id and one book row exists.
        assertEquals(101, log.await(BroadcastHelper.ACTION_DETAIL_SAVED).getIntExtra("id", 0));
        assertEquals(1, count("book", "book_id=101"));

        // the pay screen: a failed status is reported with the server's code, a series is stored
        BookDataLoader.loadPayBookAsync(ask("/book/detail", 999), 42, true);
        // The server's status for id 999 is passed on as API_RESULT.
        assertEquals(4012, log.await("pay_frag_get_info_fail").getIntExtra("API_RESULT", 0));
        BookDataLoader.loadPaySeriesAsync(ask("/series/detail", 201), 42, true);
        Intent series = log.await("pay_frag_get_series_success");
        assertEquals(201, ((SeriesInfo) series.getSerializableExtra("KEY_WORKER_DATA")).series.id);
        assertTrue(series.getBooleanExtra("KEY_WORKER_DATA_2", false));
        assertEquals(1, count("series", "series_id=201"));

        // A body that is HTML rather than a server answer fails with error code 0 on the "_series"
        // action.
        BookDataLoader.loadSeriesDetailAsync("_series", 4, "<div>error</div>", 42, false);
        assertEquals(0, log.await("detail_fail_series").getIntExtra("KEY_WORKER_ERROR_CODE", -1));

        // Creating a note broadcasts the new row's id, and that row holds the member, book and
        // content passed in.
        BookDataLoader.createItemAsync("_note", 5, 42, 101, 0, 1, "see the delta map", "2024-05-01");
        long noteId = (Long) log.await("detail_success_note").getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(1, count("note", "note_id=" + noteId + " AND member_id=42 AND book_id=101 AND note_content='see the delta map'"));
    }

    @Test
    public void missingItemsAreFetchedAndRefreshesStoreTheServersAnswers() throws Exception {
        BroadcastLog log = new BroadcastLog("update_not_exist_item_success");
        // a waiting order for book 102 that the member has meanwhile bought
        d.insert("alipay", null, values("id", 102, "type", 1, "member_id", 42, "pay_status", 0, "order_no", "o-102"));
        d.insert("buy_record", null, values("id", 102, "type", 1, "member_id", 42));
        List<String> progress = new CopyOnWriteArrayList<>();

        // While the item is absent, the call returns false and fetches it instead. Progress
        // reports 0/1 then 1/1, a broadcast names the id and type, and the waiting order for that
        // book gets pay_status 2.
        assertFalse(BookDataLoader.verifyItemOwnership(d, 102, 1, 42, "b102", "sig", (done, total) -> progress.add(done + "/" + total), true));
        Intent book = log.await("update_not_exist_item_success");
        assertEquals(Arrays.asList(102, 1), Arrays.asList(book.getIntExtra("ITEM_ID", 0), book.getIntExtra("ITEM_TYPE", 0)));
        assertEquals(Arrays.asList("0/1", "1/1"), progress);
        assertEquals(1, count("alipay", "order_no='o-102' AND pay_status=2"));
        // The same check now returns true, since the first call stored the item.
        assertTrue(BookDataLoader.verifyItemOwnership(d, 102, 1, 42, "b102", "sig", null, true));

        // Series 201 of type 2 goes the same way: false with a fetch first, then true.
        assertFalse(BookDataLoader.verifyItemOwnership(d, 201, 2, 42, "s201", "sig", null, true));
        assertEquals(201, log.await("update_not_exist_item_success").getIntExtra("ITEM_ID", 0));
        assertTrue(BookDataLoader.verifyItemOwnership(d, 201, 2, 42, "s201", "sig", null, false));

        BroadcastLog changes = new BroadcastLog(BroadcastHelper.ACTION_BOOK_CHANGED);
        // the maps are read later on the executor, so each call gets its own
        HashMap<String, String> books = new HashMap<>();
        // Keys are item ids, and values are the codes passed to verifyItemOwnership above.
        books.put("103", "b103");
        BookDataLoader.refreshPaidItemsAsync(books, new HashMap<>(books));
        HashMap<String, String> series = new HashMap<>();
        series.put("201", "s201");
        // the series answer brings its books with it
        d.delete("book", "book_id=101", null);
        BookDataLoader.refreshSeriesAsync(series, new HashMap<>(series));
        // One book-changed broadcast is awaited per refresh. Then book 103 from the book refresh
        // and book 101 from the series answer both exist.
        changes.await(BroadcastHelper.ACTION_BOOK_CHANGED);
        changes.await(BroadcastHelper.ACTION_BOOK_CHANGED);
        assertEquals(2, count("book", "book_id IN (101,103)"));
    }

    @Test
    public void bookMarksAndHistoryFillTheirViews() {
        // Only the marks string "travel,maps" matters here; it is split on commas into one view
        // per mark.
        BookDetail detail = new BookDetail(null, "", "travel,maps", 0, "", 0, "", 0, 0, null, 0, 1, 0, null, 0, "", "");
        LinearLayout group = new LinearLayout(app);
        View title = new View(app);
        View line = new View(app);
        View.OnClickListener click = v -> { };
        // With marks present, showBookMarks returns false and shows the line view.
        assertFalse(BookDataLoader.showBookMarks(detail, app, group, title, line, click));
        assertEquals(Arrays.asList("travel", "maps"), texts(group));
        assertEquals(View.VISIBLE, line.getVisibility());
        // The text "null" counts as no marks: the call returns true and hides the title.
        detail.marks = "null";
        assertTrue(BookDataLoader.showBookMarks(detail, app, group, title, line, click));
        assertEquals(View.GONE, title.getVisibility());

        FlowLayout flow = new FlowLayout(app);
        // Each keyword becomes a child in list order, tagged with its model so a click can reach
        // it.
        KeywordModel word = new KeywordModel(1, "delta", 2, 0, 9, 7, 42, 0);
        assertTrue(BookDataLoader.showMicroLibHistory(Arrays.asList(word, new KeywordModel(2, "fjord", 1, 0, 9, 7, 42, 0)), flow, click));
        assertEquals(Arrays.asList("delta", "fjord"), texts(flow));
        assertEquals(word, flow.getChildAt(0).getTag());
        // An empty list returns false and hides the flow with INVISIBLE, which keeps its space,
        // rather than GONE.
        assertFalse(BookDataLoader.showMicroLibHistory(Collections.emptyList(), flow, click));
        assertEquals(View.INVISIBLE, flow.getVisibility());
    }

    /** The server stand-in's answer to a book or series detail request for the id. */
    private String ask(String path, int id) {
        // A one-element array lets the anonymous callback hand the body back.
        String[] body = new String[1];
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                body[0] = response;
            }

            @Override
            public void onError(Throwable e) {
                // Any request error fails the test at once.
                throw new AssertionError(e);
            }
        };
        // Book and series requests take their arguments in different orders; 42 and "sig" match
        // the member and signature used throughout.
        if (path.startsWith("/book")) AccountApi.requestBookDetail(false, 42, "", "sig", id, null, callback);
        else AccountApi.requestSeriesDetail(false, id, "sig", 42, "", null, callback);
        // The body is read straight after the request call, so the callback must have run by then;
        // otherwise this returns null.
        return body[0];
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Keys sit at even indexes and values after them, and every value is stored as text;
            // SQLite's column affinity turns numbers back into numbers in numeric columns.
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    private int count(String table, String where) {
        Cursor c = d.query(table, null, where, null, null, null, null);
        // The count is the number of rows in the cursor, with all columns read.
        int n = c.getCount();
        c.close();
        return n;
    }

    private static List<String> texts(android.view.ViewGroup group) {
        String[] texts = new String[group.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            // Each child must be a TextView, or the cast throws.
            texts[i] = ((TextView) group.getChildAt(i)).getText().toString();
        }
        return Arrays.asList(texts);
    }
}
