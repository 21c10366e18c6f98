/*
 * Feeds ApiParser's book, series, keyword, purchase, record and order parsers with JSON answers,
 * encoded ones where a request head is involved. It checks the objects they return, the rows they
 * leave in the book, series, period_goods, search, buy_record, book_shelf and service tables, and
 * the actions they broadcast. setUp starts PortalServer on a free port and points app.hostInfo at
 * it, opens both databases, sets user 42 and company 7 and registers a receiver; tearDown reverses
 * these. Received actions are read only through broadcasts(), which first idles the main looper
 * and then clears what it returns.
 */
package com.bravano.vvportal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookDetail;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.bean.Message;
import com.bravano.vvportal.bean.OrderItem;
import com.bravano.vvportal.bean.PeriodItem;
import com.bravano.vvportal.bean.PurchaseTarget;
import com.bravano.vvportal.bean.SeriesInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.database.ItemDao;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.server.PortalServer;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** ApiParser's book, series and keyword answers and its purchase and record answers, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ContentParserTest {
    private final VVPApplication app = VVPApplication.instance;
    /**
     * Filled on the main looper by the receiver; read and cleared only by broadcasts().
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };
    /**
     * d holds the content tables counted below; s is the session database that the book and series
     * parsers also take.
     */
    private BookRecord d;
    private SessionContext s;
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = new PortalServer(new File("stubs/server/catalogue.json"));
        // Requests made during a test, including background fetches, go to this server.
        app.hostInfo.baseUrl = server.start(0);
        d = DbConnectionHolder.getInstance().openDatabase();
        s = SessionManager.getInstance().openDatabase();
        // Company 7 matches the company_id of every fixture; a record for company 8 is expected to
        // be dropped.
        app.user = new KickMemberInfo(42, 1, 1, 0, 0, "", "", "", "", "", "", "", 1, 1, 0);
        app.appInfo.companyId = 7;
        // Book changes, invalid books, record changes and shelf reloads are the actions a test may
        // expect.
        IntentFilter filter = new IntentFilter(BroadcastHelper.ACTION_BOOK_CHANGED);
        filter.addAction("book_invalid");
        filter.addAction(BroadcastHelper.ACTION_RECORD_CHANGED);
        filter.addAction(BroadcastHelper.ACTION_SHELF_RELOAD);
        BroadcastHelper.register(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        BroadcastHelper.unregister(receiver);
        SessionManager.getInstance().closeDatabase();
        DbConnectionHolder.getInstance().closeDatabase();
    }

    /**
     * One book with a single period whose id is the book id followed by 1: book 101 has period
     * 1011 with item_id 101. type sets book_type and payed sets the period's payed value.
     */
    private static String book(int id, int type, int payed) {
        return "{'book_id':" + id + ",'book_identifier':'b" + id + "','company_id':7,'company_identifier':'bravano','book_name':'N"
                + id + "','book_type':" + type + ",'update_time':5,'period_e_book':[{'id':" + id + "1,'item_id':" + id
                + ",'item_type':1,'is_active':1,'payed':" + payed + "}]}";
    }

    /**
     * bookAll is a comma-separated book id list; an empty string shows how series_book_id is
     * filled from the group's books instead.
     */
    private static String series(int id, String bookAll) {
        return "{'series_id':" + id + ",'series_identifier':'s" + id + "','company_id':7,'series_name':'S" + id
                + "','book_all':'" + bookAll + "'}";
    }

    /**
     * Counts the rows of a table that match an optional where clause with its arguments.
     */
    private int count(String table, String where, String... args) {
        Cursor c = d.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Idles the looper, then copies and clears the collected actions, so each check sees only what
     * arrived since the previous call.
     */
    private List<String> broadcasts() {
        ShadowLooper.idleMainLooper();
        List<String> sent = new ArrayList<>(actions);
        actions.clear();
        return sent;
    }

    @Test
    public void contentResponsesStoreAndBroadcast() throws Exception {
        // Book 101 has payed 2 and a book_label, with book 102 as a related entry. The detail
        // comes back purchased, with the label as marks; both the related book and period 1011 are
        // stored, and exactly one book change is broadcast.
        BookDetail detail = ApiParser.parseBookDetail(d, s, "{'status':1,'book':" + book(101, 1, 2).replace("'update", "'book_label':'a,b','update")
                + ",'relevant':[" + book(102, 2, 1) + "]}", true);
        assertEquals(1, detail.result);
        assertTrue(detail.book.purchased);
        assertEquals("a,b", detail.marks);
        assertEquals(1, count("book", "book_id=102"));
        assertEquals(1, count("period_goods", "period_goods_id=1011"));
        assertEquals(Arrays.asList(BroadcastHelper.ACTION_BOOK_CHANGED), broadcasts());

        // book_all lists three ids, but bookIdList keeps 101 and 102 in order; at this point only
        // those two are in the book table.
        SeriesInfo info = ApiParser.parseSeriesDetail(d, s, "{'status':1,'series':" + series(201, "101,102,103")
                + ",'book':[" + book(101, 1, 1) + "]}", false);
        assertEquals(1, info.result);
        assertEquals(Arrays.asList("101", "102"), info.series.bookIdList);

        // With an empty book_all, series 202's stored series_book_id comes from the group's single
        // book, 103.
        ApiParser.parseSeriesGroups(d, s, "{'status':1,'list':[{'series':" + series(202, "") + ",'book':[" + book(103, 3, 1) + "]}]}");
        Cursor c = d.query("series", new String[]{"series_book_id"}, "series_id=202", null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("103", c.getString(0));
        c.close();

        // charge 5 and unknown types are dropped
        List<Book> found = ApiParser.parseBookListAlt(d, s, "{'status':1,'book':[" + book(104, 9, 1) + ","
                + book(105, 1, 1).replace("'book_type'", "'book_charge':5,'book_type'") + "," + book(106, 2, 1) + "]}");
        // Of types 9, 1 with charge 5, and 2, only book 106 is returned.
        assertEquals(1, found.size());
        assertEquals(106, found.get(0).id);
        // The series detail, series group and book list calls together sent exactly two
        // book-change actions.
        assertEquals(Arrays.asList(BroadcastHelper.ACTION_BOOK_CHANGED, BroadcastHelper.ACTION_BOOK_CHANGED), broadcasts());
    }

    @Test
    public void failedStatusStoresNothing() throws Exception {
        // A successful keyword answer returns the texts in order and writes one search row.
        assertEquals(Arrays.asList("sea"), ApiParser.parseKeywords(d, "{'status':1,'keyword':[{'keyword_text':'sea'}]}"));
        assertEquals(1, count("search", null));
        BookDetail detail = ApiParser.parseBookDetail(d, s, "{'status':4012,'book':" + book(101, 1, 1) + "}", true);
        // The failed detail carries its status and no book; 4012 also causes book_invalid.
        assertEquals(4012, detail.result);
        assertNull(detail.book);
        // Status 0 gives an empty list, and neither this nor the failed series group stores a
        // book, series or period.
        assertTrue(ApiParser.parseBookListResult(d, s, "{'status':0,'book':[" + book(102, 1, 1) + "]}").isEmpty());
        ApiParser.parseSeriesGroups(d, s, "{'status':0,'list':[{'series':" + series(202, "") + "}]}");
        assertEquals(0, count("book", null) + count("series", null) + count("period_goods", null));
        // Only the 4012 answer broadcast anything.
        assertEquals(Arrays.asList("book_invalid"), broadcasts());
        // a failed keyword answer replaces the stored keywords with none
        assertTrue(ApiParser.parseKeywords(d, "{'status':0}").isEmpty());
        assertEquals(0, count("search", null));
    }

    /** New books of a stored series are counted on the shelf and fetched from the server stand-in. */
    @Test
    public void seriesBookIdsMergeAndRefresh() throws Exception {
        // Series 201 is stored knowing only book 101, then put on user 42's shelf as type 2.
        ApiParser.parseSeriesGroups(d, s, "{'status':1,'list':[{'series':" + series(201, "101") + ",'book':[" + book(101, 1, 1) + "]}]}");
        ItemDao.addToShelf(d, 42, 201, 2, 7, "bravano", "s201", null, false);
        // The stored book list for series 201, keyed by series id, is what the server's list is
        // compared against.
        BookFilterRequest local = new BookFilterRequest();
        local.bookIdList = Arrays.asList("101");
        SparseArray<BookFilterRequest> stored = new SparseArray<>();
        stored.put(201, local);
        // The server now lists 101 and 102. The one new id sets the shelf row's
        // item_add_book_count to 1, and book 102 is fetched from the server in the background.
        ApiParser.parseSeriesBookIds(d, "{'status':1,'result':[{'series_id':201,'thumbnail':'t.jpg','book_ids':['101','102']}]}", stored);
        Cursor c = d.query("book_shelf", new String[]{"item_add_book_count"}, "id=201 AND type=2", null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // Polls up to 100 times, 100 ms apart (about ten seconds), until the background fetch has
        // stored book 102.
        for (int i = 0; i < 100 && count("book", "book_id=102") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, count("book", "book_id=102"));
        // The executor must finish its queued work within ten seconds, or the test fails.
        app.executor.shutdown();
        assertTrue(app.executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** Free codes checked by the server stand-in: a success anywhere gives -11111 and marks the messages paid. */
    @Test
    public void freePurchaseThroughServer() throws Exception {
        List<String> bodies = new ArrayList<>();
        List<Map<String, String>> heads = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(String body, Map<String, String> sentParams) {
                bodies.add(body);
                heads.add(sentParams);
            }

            @Override
            public void onError(Throwable e) {
                // Rethrown as an AssertionError, so a failed request fails the test even on the
                // request's thread.
                throw new AssertionError(e);
            }
        };
        // bodies[0] answers NOPE and FREE-101, and bodies[1] answers FREE-201; each is paired with
        // its own sent head.
        AccountApi.checkCodes("NOPE,FREE-101", callback);
        AccountApi.checkCodes("FREE-201", callback);
        // parseBook builds the Book and its periods from the fixture; the message carries period
        // 1011.
        Book item = ApiParser.parseBook(d, new JSONObject(book(101, 1, 1)));
        PeriodItem period = item.periods.get(0);
        ArrayList<Message> messages = new ArrayList<>(Arrays.asList(new Message(1, "", "", 0, 1, "", "FREE-101", item, 1, 1, 1, period)));
        HashMap<String, Integer> codes = new HashMap<>();
        // FREE-101 is mapped to 0; messages holds its only entry at index 0.
        codes.put("FREE-101", 0);
        // With no target and false, the answer gives -11111. Period 1011's payed becomes 2, the
        // book is marked purchased, and a buy_record for member 42 and period 1011 is written.
        assertEquals(-11111, ApiParser.parseBuyResult(d, bodies.get(0), null, false, messages, codes, heads.get(0)));
        assertEquals(2, period.payed);
        assertTrue(item.purchased);
        assertEquals(1, count("buy_record", "id=101 AND type=1 AND member_id=42 AND buy_record_period_goods_id=1011"));

        // adding to the cart: the first entry's status, the bought period and the subscription
        PurchaseTarget target = new PurchaseTarget(201, 2);
        // With a target and true, the call returns 1 and fills target.period and target.subscribed
        // from the answer.
        assertEquals(1, ApiParser.parseBuyResult(d, bodies.get(1), target, true, null, null, heads.get(1)));
        assertEquals(2011, target.period.id);
        assertTrue(target.subscribed);
    }

    @Test
    public void recordsOrdersAndServices() throws Exception {
        // Seconds since the epoch, used to build one record that expires in 999 s and one that
        // expired 9 s ago.
        long now = System.currentTimeMillis() / 1000;
        // Stores books 101 and 103 before their records are parsed.
        ApiParser.parseBookListAlt(d, s, "{'status':1,'book':[" + book(101, 1, 1) + "," + book(103, 1, 1) + "]}");
        String record = "{'item_buy_company_id':7,'item_id':101,'item_type':1,'item_buy_period_id':1011,'item_buy_period':" + (now + 999) + "}";
        // Three records: 101 for company 7 and still running, 102 for company 8, and 103 for
        // company 7 but already expired.
        String json = "{'status':1,'record':[" + record + "," + record.replace(":7", ":8").replace("101", "102")
                + "," + record.replace("101", "103").replace("" + (now + 999), "" + (now - 9)) + "]}";
        assertEquals(1, ApiParser.parseRecordResult(d, json, 42));
        // A successful record answer sets AppPrefs' record state to 2.
        assertEquals(2, AppPrefs.getRecordState());
        // the other company's record is dropped, the expired one removed
        assertEquals(1, count("buy_record", "member_id=42"));
        assertEquals(1, count("book_shelf", "member_id=42 AND id=101 AND type=1"));
        assertTrue(broadcasts().contains(BroadcastHelper.ACTION_RECORD_CHANGED));

        // One service row is stored for member 42 with service_id 5.
        assertEquals(1, ApiParser.parseUserRecords(d, "{'status':1,'list':[{'service_id':5,'service_type':2,'cmn_title':'T'}]}", 42));
        assertEquals(1, count("service", "service_member_id=42 AND service_id=5"));

        Map<String, String> head = RequestBuilder.baseParams();
        // The 30 is the length the order adds in days: 30 × 86400 = 2592000 seconds.
        PeriodItem days = new PeriodItem(9, 101, 1, 1, 30, 0, 0, 1, -1, -1, -1, -1, -1, 1, -1, -1, -1, true);
        OrderItem order = ApiParser.parseOrder(d, PortalServer.encode(head, new JSONObject("{'status':1,'orderNo':'o1','timeStamp':1000}")),
                1, "", 1, 9, "ada", 42, days, "1", "", "bravano", "", 1, head);
        // A new order starts unpaid (0) at the answer's timeStamp and ends 2592000 s later: 1000 +
        // 2592000 = 2593000.
        assertEquals(0, order.payState);
        assertEquals(1000, order.startTime);
        assertEquals(1000 + 30 * 86400L, order.endTime);
        // 4005: bought before; the earlier times stand and the order is paid
        order = ApiParser.parseOrder(d, PortalServer.encode(head, new JSONObject("{'status':4005,'buy_time':700,'buy_period_start':700,'buy_period':900}")),
                1, "", 1, 9, "ada", 42, days, "1", "", "bravano", "", 1, head);
        // payState becomes 2, and the end time is the answer's buy_period, 900, not timeStamp plus
        // 30 days.
        assertEquals(2, order.payState);
        assertEquals(900, order.endTime);
    }
}
