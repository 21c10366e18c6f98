/*
 * Runs ApiParser's parse-and-store calls against two Robolectric databases and the default
 * EventBus, feeding hand-written JSON and checking the returned beans, the table rows counted
 * through count(), or the last event of a type picked from events. setUp sends RxJava io work to a
 * trampoline scheduler, so work the parse calls hand to that scheduler runs on the test thread
 * before the next assertion. setUp registers this instance on the bus and opens both databases,
 * and tearDown closes them and undoes the scheduler hook. d backs the message, service, web,
 * channel and book tables, while s backs media_cache and the transcode records.
 */
package com.bravano.vvportal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.ChannelWidget;
import com.bravano.vvportal.bean.Message;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.dao.FavoriteRepository;
import com.bravano.vvportal.microlib.dao.ItemDao;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.microlib.event.ChannelEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.event.SearchEvent;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.transcode.TranscodeInfoDao;
import com.bravano.vvportal.util.BroadcastHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Messages and service, micro library, channels and media parse calls of ApiParser. */
@RunWith(RobolectricTestRunner.class)
public class MediaParserTest {
    /**
     * Used with a library id as the key pair for the repositories and DAOs; each cache read below
     * passes the same pair that the parse call stored under.
     */
    private static final String TOKEN = "pkg";
    /**
     * Collects every event onEvent receives, in arrival order, for the whole test; last() searches
     * it from the end.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Opened in setUp and closed in tearDown; count() queries only this database.
     */
    private BookRecord d;
    private SessionContext s;

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work right away on the calling thread, so rows and events
        // exist when the next assertion runs instead of arriving later on a pool thread.
        RxJavaPlugins.setIoSchedulerHandler(sc -> Schedulers.trampoline());
        // Registered before any parse call so that the first posted event is already captured.
        EventBus.getDefault().register(this);
        d = DbConnectionHolder.getInstance().openDatabase();
        s = SessionManager.getInstance().openDatabase();
    }

    @After
    public void tearDown() {
        DbConnectionHolder.getInstance().closeDatabase();
        SessionManager.getInstance().closeDatabase();
        EventBus.getDefault().unregister(this);
        // Puts back RxJava's default scheduler handlers so the trampoline hook does not carry over
        // into other test classes.
        RxJavaPlugins.reset();
    }

    /**
     * With a parameter of type Object, this subscriber receives every event posted to the default
     * bus under the bus's default event inheritance.
     */
    @Subscribe
    public void onEvent(Object e) {
        events.add(e);
    }

    /**
     * Passes a null column list (all columns) and binds each ? in where to args in order; only the
     * row count is read, and the cursor is closed before returning.
     */
    private int count(String table, String where, String... args) {
        Cursor c = d.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Returns the most recent recorded event of the given type, so a second call of the same kind
     * supersedes the first; with none recorded it fails the test with an AssertionError.
     */
    private <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Lets JSON be written inside Java strings with single quotes: {'a':1} becomes {"a":1}. Every
     * apostrophe is swapped, so values in these tests contain none.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    /**
     * Three messages go in, and the third is a bookshelf message with no book object, so the test
     * expects only two to come back and be stored.
     */
    @Test
    public void messagesAndSignedServicesAreStored() throws Exception {
        List<String> actions = new ArrayList<>();
        // Registered before parsing so that a shelf reload broadcast sent during the parse is
        // recorded in actions.
        BroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(BroadcastHelper.ACTION_SHELF_RELOAD));
        String book = "{'book_id':21,'book_name':'Atlas','book_type':1}";
        String result = json("{'status':1,'time':1700000000,'message':["
                + "{'message_id':11,'accessory_type_id':0,'has_bookshelf':0},"
                + "{'message_id':12,'accessory_type_id':1,'has_bookshelf':1,'book':" + book + "},"
                + "{'message_id':13,'accessory_type_id':1,'has_bookshelf':1}]}");

        // The 2 passed here is what the stored message rows carry as member_type, as the count
        // below checks; rows for message 11 and message 12 make the count of 2.
        ArrayList<Message> messages = ApiParser.parseAndCacheMessages(d, s, result, true, 2, 1);
        // Runs pending main-looper work so that a broadcast posted during the parse reaches the
        // receiver before actions is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // a book message whose book is missing is dropped
        assertEquals(2, messages.size());
        // Index 1 is message 12, whose item id comes from its nested book, book_id 21, which also
        // lands in book_shelf.
        assertEquals(21, messages.get(1).item.id);
        assertEquals(2, count("message", "member_type =?", "2"));
        assertEquals(1, count("book_shelf", "id =?", "21"));
        assertTrue(actions.contains(BroadcastHelper.ACTION_SHELF_RELOAD));

        // A service of type 2 with signed -1 is expected to leave a service row for member 5
        // titled from cmn_title, a web row keyed by service id 7, and the application's
        // serviceStateChanged flag set.
        ApiParser.parseServiceSign(d, json("{'status':1,'service_type':2,'service_id':7,"
                + "'info':{'signed':-1,'cmn_title':'Support'}}"), 5);
        assertEquals(1, count("service", "service_member_id =? AND service_title =?", "5", "Support"));
        assertEquals(1, count("web", "web_service_id =?", "7"));
        assertTrue(VVPApplication.instance.serviceStateChanged);

        // news (type 6) keeps only its web item
        ApiParser.parseServiceSign(d, json("{'status':1,'service_type':6,'service_id':8,'info':{'signed':1}}"), 5);
        // For type 6 no service row is written for service 8, yet its web row is still stored.
        assertEquals(0, count("service", "service_id =?", "8"));
        assertEquals(1, count("web", "web_service_id =?", "8"));
    }

    /**
     * The category tree has category 1 with 2 open books, category 2 with none of its own but
     * child 3 with 1 and child 4 with 0, and category 5 with 0. The test expects two widgets, for
     * 1 and for 2, the latter keeping only child 3; category 5 and child 4 are dropped.
     */
    @Test
    public void channelPageIsStoredWithTheCategoriesThatHaveOpenBooks() throws Exception {
        String cat = "{'category':[{'category_id':1,'open_book_count':2},{'category_id':2,'open_book_count':0,"
                + "'child':[{'category_id':3,'open_book_count':1},{'category_id':4,'open_book_count':0}]},"
                + "{'category_id':5,'open_book_count':0}]}";
        Pair<Integer, List<Channel>> page = ApiParser.parseChannelPage(d, s, json("{'status':1,'page_name':'Home',"
                + "'channel':[{'channel_id':4,'channel_name':'Shelf','cat':" + cat + "}]}"), -2, 1, 3, 0, "home");
        List<ChannelWidget> widgets = page.second.get(0).channelWidgets;
        assertEquals(2, widgets.size());
        assertEquals(1, widgets.get(1).subCategories.size());
        assertEquals(1, count("channel", "channel_id =?", "4"));
        // Two category_new rows for channel 4 match the two top-level categories that were kept.
        assertEquals(2, count("category_new", "category_channel_id =?", "4"));
        // An answer with status 3 still returns a pair, but its channel list is null.
        assertNull(ApiParser.parseChannelPage(d, s, json("{'status':3}"), -2, 1, 3, 0, "home").second);
    }

    /**
     * One channel with one group and one component goes in; the ChannelEvent carries the group's
     * identify value as its first cache key, and ChannelRepository returns the same channel for
     * the lib and TOKEN pair.
     */
    @Test
    public void microLibraryPageIsCachedAndAnnounced() {
        int lib = 901;
        String channel = "{'channel_id':4,'channel_name':'Shelf','channel_type_id':1,'channel_order':1,"
                + "'group':[{'group_id':50,'group_identify':'g50','group_name':'New','group_order':2}],"
                + "'comp':[{'component_id':60,'channel_id':4,'component_name':'search','component_type':2}]}";
        ApiParser.loadMicroLibPage(json("{'status':1,'channel':[" + channel + "]}"), lib, TOKEN, 1, 3, 0);

        ChannelEvent event = last(ChannelEvent.class);
        assertTrue(event.success);
        assertEquals("g50", event.channels.get(0).cacheKeys.get(0));
        List<Channel> cached = ChannelRepository.getInstance().queryChannels(lib, TOKEN);
        assertEquals("Shelf", cached.get(0).name);
        assertEquals("New", cached.get(0).groups.get(0).groupName);
        assertEquals("search", cached.get(0).components.get(0).name);

        // A non-success status posts a failed ChannelEvent, which last() returns because it is
        // newer than the first one.
        ApiParser.loadMicroLibPage(json("{'status':2}"), lib, TOKEN, 1, 3, 0);
        event = last(ChannelEvent.class);
        assertFalse(event.success);
    }

    @Test
    public void microLibraryGroupsWordsItemsAndSearch() throws Exception {
        int lib = 902;
        ApiParser.loadHotWords(json("{'status':1,'keyword':[{'id':1,'word':'maps','hot':9,'library_id':902}]}"),
                lib, TOKEN, 1, 0, 1);
        assertTrue(last(HotWordEvent.class).success);
        // The -1 is passed through to loadKeywords as given; the stored word reads back for the
        // same lib and TOKEN.
        assertEquals("maps", KeywordDao.getInstance().loadKeywords(lib, TOKEN, -1).get(0).word);

        ApiParser.loadGroup(json("{'status':1,'pageTotal':3,'group':{'group_id':50,'group_name':'New'},"
                + "'group_items':{'item':[{'item_id':1,'item_name':'B','rel_order':2,'library_id':902},"
                + "{'item_id':2,'item_name':'A','rel_order':1,'library_id':902}]}}"), lib, TOKEN);
        // pageTotal is copied from the answer, and both group items are kept.
        GroupEvent group = last(GroupEvent.class);
        assertEquals(3, group.pageTotal);
        assertEquals(2, group.group.items.size());
        LibraryItem item = group.group.items.get(0);
        // The first item ("B", item_id 1) is favourited for user 77; the loadFavoriteItems read
        // below shows it joined to the stored item row.
        FavoriteRepository.getInstance().addFavoriteAsync(item, 0, TOKEN, 77);
        // the favourite joins the stored item row
        assertEquals("B", ItemDao.getInstance().loadFavoriteItems(lib, TOKEN, 77).get(0).title);
        ApiParser.loadItemDetail(json("{'status':1,'item_contents':[{'content_id':1,'extend_field_name':'Author',"
                + "'content_html':'Ann'}]}"), item, 77, 0, TOKEN);
        // After the favourite, the detail item carries favorite 1, and its first field name comes
        // from extend_field_name.
        ItemDetailEvent detail = last(ItemDetailEvent.class);
        assertEquals("Author", detail.item.fields.get(0).fieldName);
        assertEquals(1, detail.item.favorite);

        // The query "map?" has a trailing '?'. The title span still starts at 4, where "Maps"
        // begins in "Old Maps" ("Old " is four characters), and the summary "maps of MAPS" gets
        // two spans, one for each spelling.
        ApiParser.loadSearchResult(json("{'status':1,'totalPage':2,'searchResult':[{'item_id':5,"
                + "'item_name':'Old Maps','item_description':'maps of MAPS'}]}"), lib, TOKEN, "map?");
        SearchEvent search = last(SearchEvent.class);
        assertEquals(2, search.totalPage);
        LibraryItem found = search.items.get(0);
        ForegroundColorSpan[] spans = found.titleSpan.getSpans(0, found.titleSpan.length(), ForegroundColorSpan.class);
        assertEquals(4, found.titleSpan.getSpanStart(spans[0]));
        assertEquals(2, found.summarySpan.getSpans(0, found.summarySpan.length(), ForegroundColorSpan.class).length);
        // a found item can still be passed on as a serializable extra
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(found);

        // Input that is not JSON yields a failed SearchEvent rather than an exception escaping to
        // the caller.
        ApiParser.loadSearchResult("not json", lib, TOKEN, "map");
        assertFalse(last(SearchEvent.class).success);
    }

    @Test
    public void mediaBookIsStoredAndReadBack() throws Exception {
        ContentValues cached = new ContentValues();
        cached.put("book_id", 30);
        s.insert("media_cache", null, cached);
        VVPApplication.instance.user.id = 9;
        JSONObject book = new JSONObject(json("{'book_name':'Course','media_provider_id':0,'lesson':["
                + "{'is_type':'folder','id':100,'name':'Unit','level_num':0},"
                + "{'is_type':'file','id':2,'parent_id':100,'level_num':1,'lesson_name':'Two','order_num':2,"
                + "'lesson_type':2,'lesson_play_time':90,'lesson_file_url':{'audio_file_url':'u2'}},"
                + "{'is_type':'file','id':1,'parent_id':100,'level_num':1,'lesson_name':'One','order_num':1,"
                + "'lesson_type':3,'lesson_file_url':{'vidio_file_url':'u1'}}]}"));
        // With the fifth argument false, no MediaSource is returned.
        assertNull(ApiParser.parseMediaBook(d, s, 30, 3, false, book, -1, 0, "", null, false));

        MediaSource source = ApiParser.parseMediaBook(d, s, 30, 3, true, book, -1, 0, "", null, false);
        // Items come back sorted by order_num ("One" first), and a play time of 90 becomes 90000,
        // that is, seconds times 1000. Lessons keep the JSON order: folder, file 2, file 1.
        assertEquals(2, source.fileCount);
        assertEquals("One", source.items.get(0).title);
        assertEquals(2, source.items.get(1).position);
        assertEquals(90000, source.items.get(1).duration);
        assertEquals("Unit", source.lessons.get(0).folderName);
        assertEquals(2, source.lessons.get(1).fileId);
        assertEquals(9, source.ownerId);
        // The delete with no where clause finds 0 rows, so the parse removed the media_cache row
        // inserted for book 30.
        assertEquals(0, s.delete("media_cache", null, null));

        // a cloud lesson takes its size from its own highest definition video stream
        JSONObject cloud = new JSONObject(json("{'media_provider_id':5,'lesson':[{'is_type':'file','id':3,"
                + "'lesson_type':3,'lesson_file_url':{'vid':'v3','info':[{'fm':'m3u8','sz':1000,'df':'SD','w':640,'h':360,'enc':1},"
                + "{'fm':'mp4','sz':3000,'df':'HD','w':1280,'h':720,'enc':1},{'fm':'mp3','sz':10,'df':'OD','enc':1}]}},"
                + "{'is_type':'file','id':4,'lesson_type':3,'lesson_file_url':{'vid':'v4','info':[{'fm':'mp4','sz':500,'df':'SD','w':640,'h':360}]}}]}"));
        // Lesson 3's sizes are 1000 (SD), 3000 (HD) and 10 (OD), so its item size is 3000. Lesson
        // 4 has a single stream of 500.
        MediaSource video = ApiParser.parseMediaBook(d, s, 31, 3, true, cloud, -1, 0, "", null, false);
        assertEquals(3000, video.items.get(0).size);
        assertEquals(500, video.items.get(1).size);
        // All three of v3's entries have enc 1, so three encrypted transcode rows are stored for
        // book 31 under provider 5 as the service id.
        assertEquals(3, TranscodeInfoDao.getInstance().getEncryptedTranscodes(s, 31, 5, "v3").size());
    }
}
