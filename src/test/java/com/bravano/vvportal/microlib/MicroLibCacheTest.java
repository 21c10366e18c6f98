/*
 * Writes to the micro-library's local database through its repositories and DAOs and reads the
 * data back in the shape the screens use. The first test round-trips items, channels with their
 * groups, components and covers, then keywords and page-API timestamps. The second test checks how
 * queryChannels orders and trims channels by type and topSplit. The third test checks that
 * favourites are stored once and that each real change posts a FavoriteChangedEvent. The IO
 * scheduler is swapped for a trampoline and this instance subscribes to the default EventBus. With
 * both in place, the async calls and their events finish before the following assertions run.
 */
package com.bravano.vvportal.microlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.dao.FavoriteRepository;
import com.bravano.vvportal.microlib.dao.ItemDao;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.microlib.dao.PageApiDao;
import com.bravano.vvportal.microlib.event.FavoriteChangedEvent;
import com.bravano.vvportal.microlib.model.Component;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.util.FileUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each test uses its own lib number, and every save and query takes that number, so one test's
 * data does not show up in another's queries.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroLibCacheTest {
    /**
     * Every save and query passes this token. A read only finds what was saved under the same
     * token.
     */
    private static final String TOKEN = "pkg";
    // queryChannels reads location 1 of this app
    private static final int APP_ID = 1525833590;

    /**
     * Filled by the subscriber. A new test instance starts it empty.
     */
    private final List<FavoriteChangedEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs io() work on the calling thread, so the async favourite calls are done when they
        // return. The reset in tearDown undoes this for later tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The default EventBus is shared by the whole process, so the unregister in tearDown stops
        // events reaching this instance after the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
    }

    /**
     * With EventBus's default posting thread mode and the trampoline, each event is recorded
     * before the call that caused it returns.
     */
    @Subscribe
    public void onFavoriteChanged(FavoriteChangedEvent e) {
        events.add(e);
    }

    /**
     * Only the id, the lib and the order vary. The id also shapes the text fields, so a read-back
     * value shows which item it came from.
     */
    private static LibraryItem item(int lib, int id, int order) {
        return new LibraryItem(id, "it" + id, 1, "cover" + id, "name" + id, lib, 3, 1, 0, 100L, 200L, 5, 0, 10,
                order, 1, null);
    }

    /**
     * Only the id, type, order, topSplit and the three lists vary. The rest are fixed values
     * passed to the constructor.
     */
    private static Channel channel(int id, int type, int order, int topSplit, List<ComponentGroup> groups,
                                   List<Component> components, List<String> covers) {
        return new Channel(id, 3, "co", "app", type, "ch" + id, 0, 1, order, "s1", "ident", 1, 0, 0, 0, 0, 0, 0,
                "second", 0, 0, 0, new ArrayList<>(), new ArrayList<>(), 0, topSplit, 0, 0, 0, "logo",
                groups, components, APP_ID, 1, covers);
    }

    /**
     * Keeps the order of the query result, so the assertions check both which channels come back
     * and their sequence.
     */
    private static List<Integer> types(List<Channel> channels) {
        List<Integer> types = new ArrayList<>();
        for (Channel c : channels) {
            types.add(c.type);
        }
        return types;
    }

    @Test
    public void cacheRoundTripsThroughLibraryDatabase() {
        int lib = 801;
        // Items are saved with order 2 before order 1, so a read that returned them in insertion
        // order would fail the check on g.items.
        ItemDao.getInstance().saveItemsSync(lib, TOKEN, Arrays.asList(item(lib, 1, 2), item(lib, 2, 1)));
        ComponentGroup group = new ComponentGroup(50, "g50", lib, "group", "desc", 1, 0, 100L, 200L, 0, "param",
                "gc", "gx", "gy", 3, 10, 4, "chCover", "i1", null, Arrays.asList(item(lib, 1, 2), item(lib, 2, 1)));
        // Timestamps in milliseconds, checked as exact longs after the round trip.
        Component component = new Component(60, "c60", "search", "", "hint", 2, 1, "all", "{}", 1600000000000L,
                1700000000000L, lib, 3, 10, 50, 4, "cc");
        // a channel without a group list leaves the other channels' groups saved
        ChannelRepository.getInstance().saveChannels(lib, TOKEN, Arrays.asList(channel(10, 1, 0, 0,
                Collections.singletonList(group), Collections.singletonList(component), Arrays.asList("a", "b")),
                channel(11, 1, 1, 0, null, new ArrayList<>(), null)), 1, APP_ID);

        // Saving the channels leaves a database file for this lib.
        assertTrue(FileUtils.getDbFile(lib).exists());
        List<Channel> channels = ChannelRepository.getInstance().queryChannels(lib, TOKEN);
        assertEquals(2, channels.size());
        Channel c = channels.get(0);
        assertEquals("ch10", c.name);
        assertEquals(Arrays.asList("a", "b"), c.covers);
        ComponentGroup g = c.groups.get(0);
        assertEquals("group", g.groupName);
        assertEquals(4, g.groupOrder);
        assertEquals("chCover", g.channelCoverUrl);
        assertEquals(2, g.items.size());
        assertEquals(2, g.items.get(0).itemId); // item_order 1 before 2
        assertEquals("cover2", g.items.get(0).title);
        assertEquals("search", c.components.get(0).name);
        assertEquals(Arrays.asList(1600000000000L, 1700000000000L),
                Arrays.asList(c.components.get(0).createTime, c.components.get(0).updateTime));

        KeywordDao keywords = KeywordDao.getInstance();
        // Both words are saved under -1. hot5, saved second with a last value of 5, is expected
        // back first.
        keywords.saveKeywords(Arrays.asList(new KeywordModel(1, "hot1", 0, 0, lib, 3, -1, 1),
                new KeywordModel(2, "hot5", 0, 0, lib, 3, -1, 5)), lib, TOKEN);
        // The two upserts write "mine" twice, yet history ends with two rows, so the repeated word
        // updates its row instead of adding one. The row then holds searchCount 2. "mine", saved
        // with 300, comes before "older", saved with 200.
        keywords.upsertKeywords(Collections.singletonList(new KeywordModel(0, "mine", 1, 100, lib, 3, 7, 0)),
                lib, TOKEN);
        keywords.upsertKeywords(Arrays.asList(new KeywordModel(0, "mine", 2, 300, lib, 3, 7, 0),
                new KeywordModel(0, "older", 1, 200, lib, 3, 7, 0)), lib, TOKEN);
        List<KeywordModel> hot = keywords.loadKeywords(lib, TOKEN, -1);
        assertEquals("hot5", hot.get(0).word);
        assertEquals(2, hot.size());
        List<KeywordModel> history = keywords.loadKeywords(lib, TOKEN, 7);
        assertEquals(2, history.size());
        assertEquals("mine", history.get(0).word);
        assertEquals(2, history.get(0).searchCount);

        PageApiDao pages = PageApiDao.getInstance();
        // A key with no saved time reads as 0.
        assertEquals(0, pages.getPageApiTime(5, 9, lib, TOKEN, 2));
        // The saved time is the current time, so it can only be checked as not earlier than this.
        long before = System.currentTimeMillis();
        pages.savePageApiTime(9, 5, lib, TOKEN, 2);
        assertTrue(pages.getPageApiTime(5, 9, lib, TOKEN, 2) >= before);
        // The same key with a different last argument is a separate entry that is still unset.
        assertEquals(0, pages.getPageApiTime(5, 9, lib, TOKEN, 3));
    }

    @Test
    public void searchChannelLeadsAndTopSplitKeepsOnlyHead() {
        int lib = 802;
        ChannelRepository repo = ChannelRepository.getInstance();
        repo.saveChannels(lib, TOKEN, Arrays.asList(channel(1, 1, 0, 0, new ArrayList<>(), new ArrayList<>(), null),
                channel(2, 99, 1, 0, new ArrayList<>(), new ArrayList<>(), null),
                channel(3, 2, 2, 0, new ArrayList<>(), new ArrayList<>(), null)), 1, APP_ID);
        // The type-99 channel, saved second, comes back first as 9902, and the other two keep
        // their order.
        assertEquals(Arrays.asList(9902, 1, 2), types(repo.queryChannels(lib, TOKEN)));

        repo.saveChannels(lib, TOKEN, Arrays.asList(channel(1, 1, 0, 0, new ArrayList<>(), new ArrayList<>(), null),
                channel(2, 99, 1, 1, new ArrayList<>(), new ArrayList<>(), null),
                channel(3, 2, 2, 0, new ArrayList<>(), new ArrayList<>(), null)), 1, APP_ID);
        // With topSplit 1 on that channel, it is the only one returned, now as 9901.
        assertEquals(Collections.singletonList(9901), types(repo.queryChannels(lib, TOKEN)));

        repo.saveChannels(lib, TOKEN, Arrays.asList(channel(1, 1, 0, 1, new ArrayList<>(), new ArrayList<>(), null),
                channel(3, 2, 1, 0, new ArrayList<>(), new ArrayList<>(), null)), 1, APP_ID);
        // Without a type-99 channel, topSplit 1 on the first channel leaves only that channel.
        assertEquals(Collections.singletonList(1), types(repo.queryChannels(lib, TOKEN)));
    }

    @Test
    public void favouriteIsStoredOnceAndEveryChangePostsAnEvent() {
        int lib = 803;
        LibraryItem item = item(lib, 1, 0);
        ItemDao.getInstance().saveItemsSync(lib, TOKEN, Collections.singletonList(item));
        FavoriteRepository favorites = FavoriteRepository.getInstance();

        // The second identical add stores nothing new and posts no event, which the counts of 1
        // below show.
        favorites.addFavoriteAsync(item, 0, TOKEN, 7);
        favorites.addFavoriteAsync(item, 0, TOKEN, 7);
        assertTrue(favorites.isFavorite(lib, 1, 7, 0, TOKEN));
        // The favourite belongs to 7 only, so asking as 8 gives false.
        assertFalse(favorites.isFavorite(lib, 1, 8, 0, TOKEN));
        assertEquals(1, ItemDao.getInstance().loadFavoriteItems(lib, TOKEN, 7).size());
        assertEquals(1, events.size());
        assertTrue(events.get(0).added);

        // Removing posts a second event with added false and the item's id.
        favorites.removeFavoriteAsync(item, 0, TOKEN, 7);
        assertFalse(favorites.isFavorite(lib, 1, 7, 0, TOKEN));
        assertEquals(2, events.size());
        assertFalse(events.get(1).added);
        assertEquals(1, events.get(1).itemId);
    }
}
