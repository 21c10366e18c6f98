/*
 * Drives the channel-page view holders through BookSetActivity and PortalActivity under
 * Robolectric, using beans built by group() and channel() and written by cache() into ItemDao and
 * ChannelRepository for LIB and TOKEN, where the activities' page load reads them. Because the
 * cache outlives a test, each test calls cache() first to replace the page. The tests check which
 * holder each channel type and style creates, the slider's timer across attach, detach and pause,
 * the portal's image search head with its hot words, the fallback to the cached page when a local
 * PortalServer answers with an error, and paging on a large screen.
 */
package com.bravano.vvportal.recyclerview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.ScreenText;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.PortalActivity;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.dao.ItemDao;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.microlib.event.ChannelEvent;
import com.bravano.vvportal.microlib.model.Component;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.page.ChannelSearchImgHolder;
import com.bravano.vvportal.microlib.page.ChannelSearchSearchHolder;
import com.bravano.vvportal.recyclerview.adapter.base.ChannelAdapter;
import com.bravano.vvportal.net.HttpTest;
import com.bravano.vvportal.recyclerview.viewholder.*;
import com.bravano.vvportal.server.PortalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The channel page's holders, through BookSetActivity and its ChannelAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {
    /** The configured library (config.xml) and the app that queryChannels reads. */
    private static final int LIB = 1;
    /**
     * The token half of the cache key; every cache write and read in this class uses LIB with it.
     */
    private static final String TOKEN = "portal";
    /**
     * Set on each built channel and passed to saveChannels alike.
     */
    private static final int APP_ID = 1525833590;

    /** A group with `count` items ("Item n") numbered from first. */
    public static ComponentGroup group(int id, String name, int first, int count) {
        List<LibraryItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Ids and titles run from first to first+count-1: group(2, "Atlases", 3, 1) gives one
            // item titled "Item 3".
            items.add(new LibraryItem(first + i, "it" + (first + i), 1, "Item " + (first + i), "About", LIB, 3, 1, 0, 0, 0, 5, 0, 10, i, 1, null));
        }
        // The group's identify is "g" + id and its cover "c" + id + ".jpg"; the built items are
        // attached to the group.
        return new ComponentGroup(id, "g" + id, LIB, name, "", 1, 0, 0, 0, 0, "", "c" + id + ".jpg", "", "", 3, 0, id, null,
                null, null, items);
    }

    public static Channel channel(int id, int type, int style, int topSplit, String name, List<ComponentGroup> groups) {
        // Each channel carries one search component whose hint "Search maps" the search holder
        // check reads back; topSplit is the value the portal test sets to 1.
        return new Channel(id, 3, "co", "app", type, name, 0, 1, id, "", "ch" + id, 1, 0, 0, 0, 0, 0, 0, "", 0, 0, style,
                new ArrayList<>(), new ArrayList<>(), 0, topSplit, 0, 0, 0, "", groups,
                Collections.singletonList(new Component(id, "c", "search", "", "Search maps", 2, 1, "", "", 0, 0, LIB, 3, id, 0, 0, null)),
                APP_ID, 1, new ArrayList<>());
    }

    /** Caches the configured library's page in place of what it held (the cache outlives a test). */
    public static void cache(Channel... channels) {
        // Each group's items go into ItemDao, and then the whole page goes into ChannelRepository.
        // With no arguments, an empty page is saved in place of the old one.
        for (Channel c : channels) {
            for (ComponentGroup g : c.groups) {
                ItemDao.getInstance().saveItemsSync(LIB, TOKEN, g.items);
            }
        }
        ChannelRepository.getInstance().saveChannels(LIB, TOKEN, Arrays.asList(channels), 1, APP_ID);
    }

    /**
     * Gives the view an exact 1080-pixel width and lets it choose its height, then lays it out at
     * that size, so its text views have real bounds before their text is read.
     */
    private static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    @Test
    public void everyChannelTypeCreatesAndBindsItsHolder() {
        // With an empty cached page, position 0 maps to NoneHolder.
        cache();
        BookSetActivity activity = Robolectric.buildActivity(BookSetActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_book_set);
        ChannelAdapter adapter = (ChannelAdapter) rv.getAdapter();
        assertTrue(adapter.onCreateViewHolder(rv, adapter.getItemViewType(0)) instanceof NoneHolder);

        // Each row is {channel type, style, expected holder class}. Type 14 picks its holder by
        // style 1 or 2, types 20 and 21 share one holder, and 9902 gives the search holder.
        Object[][] cases = {{1, 0, BigSimpleHolder.class}, {2, 0, NormalSmallAltHolder.class}, {3, 0, NormalSmallHolder.class},
                {5, 0, BigCoverHolder.class}, {6, 0, ImgListCompactHolder.class}, {7, 0, ImgListBasicHolder.class},
                {8, 0, ImgListLargeHolder.class}, {9, 0, ImgListSmallHolder.class}, {11, 0, MicroHolder.class},
                {12, 0, BigHolder.class}, {14, 1, RecSeparateHolder.class}, {14, 2, RecEqualHolder.class},
                {15, 0, JournalHolder.class}, {16, 0, NormalSmallCompactHolder.class}, {4, 0, SliderHolder.class},
                {13, 0, NewsHolder.class}, {20, 0, ChannelSpecialColumnHolder.class}, {21, 0, ChannelSpecialColumnHolder.class},
                {9902, 0, ChannelSearchSearchHolder.class}};
        BookFilterRequest series = new BookFilterRequest();
        series.books = new ArrayList<>(Arrays.asList(new Book(), new Book()));
        // Each new channel is appended, so it sits at position i when its view type is read and
        // its holder is bound.
        for (int i = 0; i < cases.length; i++) {
            // Group "Maps" holds Items 1 and 2 and "Atlases" holds Item 3, so "Item 1" and "Item
            // 3" on screen show that both groups were bound.
            Channel ch = channel(i, (Integer) cases[i][0], (Integer) cases[i][1], 0, "Channel " + i,
                    Arrays.asList(group(1, "Maps", 1, 2), group(2, "Atlases", 3, 1)));
            ch.seriesList.add(series);
            adapter.getItems().add(ch);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(i));
            assertSame(cases[i][2], holder.getClass());
            adapter.onBindViewHolder(holder, i);
            RecyclerView items = holder.itemView.findViewById(R.id.rv_channel_items);
            if (holder instanceof ChannelSearchSearchHolder) {
                assertEquals("Search maps", ((EditText) holder.itemView.findViewById(R.id.et_channel_search)).getHint());
            } else if (holder instanceof ChannelSpecialColumnHolder) {
                assertEquals(2, items.getAdapter().getItemCount());
            } else if (items == null) {
                // slider and news: one card or headline per group
                assertTrue(ScreenText.of(laidOut(holder.itemView)).containsAll(Arrays.asList("Channel " + i, "Maps")));
            } else {
                assertTrue(ScreenText.of(laidOut(holder.itemView)).containsAll(Arrays.asList("Channel " + i, "Item 1", "Item 3")));
            }
        }
    }

    @Test
    public void attachedSliderMovesAndDetachedOnePauses() {
        cache(channel(1, 4, 0, 0, "Featured", Arrays.asList(group(1, "Maps", 1, 1), group(2, "Atlases", 2, 1))));
        ActivityController<BookSetActivity> controller = Robolectric.buildActivity(BookSetActivity.class).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv_book_set);
        // Runs pending layout and posts so the holder at position 0 exists and shows its first
        // caption.
        ShadowLooper.idleMainLooper();
        SliderHolder slider = (SliderHolder) rv.findViewHolderForAdapterPosition(0);
        TextView caption = slider.itemView.findViewById(R.id.tv_channel_caption);
        assertEquals("Maps", caption.getText().toString());
        ShadowLooper.idleMainLooper(SliderHolder.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals("Atlases", caption.getText().toString());

        ((ChannelAdapter) rv.getAdapter()).onViewDetachedFromWindow(slider);
        // Two full intervals pass with the caption unchanged, which shows the detach stopped the
        // timer.
        ShadowLooper.idleMainLooper(SliderHolder.INTERVAL_MS * 2, TimeUnit.MILLISECONDS);
        assertEquals("Atlases", caption.getText().toString());
        ((ChannelAdapter) rv.getAdapter()).onViewAttachedToWindow(slider);
        ShadowLooper.idleMainLooper(SliderHolder.INTERVAL_MS, TimeUnit.MILLISECONDS);
        // After the reattach one interval moves it on, wrapping from the last group back to the
        // first.
        assertEquals("Maps", caption.getText().toString());
        // the screen pausing pauses its attached holders
        controller.pause();
        ShadowLooper.idleMainLooper(SliderHolder.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals("Maps", caption.getText().toString());
        // Finishes the lifecycle so the activity is torn down after the test.
        controller.stop().destroy();
    }

    @Test
    public void portalSearchHeadGetsTheHotWordsAndAKeywordFillsTheBox() {
        // a search channel that splits the page off keeps only itself: the image search head
        cache(channel(1, 99, 0, 1, "Search", Collections.emptyList()), channel(2, 3, 0, 0, "New", Collections.emptyList()));
        KeywordDao.getInstance().saveKeywords(Arrays.asList(new KeywordModel(1, "maps", 0, 0, LIB, 3, -1, 9),
                new KeywordModel(2, "atlas", 0, 0, LIB, 3, -1, 5)), LIB, TOKEN);
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        PortalActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv_portal_channels);
        ShadowLooper.idleMainLooper();
        assertEquals(1, rv.getAdapter().getItemCount());
        ChannelSearchImgHolder head = (ChannelSearchImgHolder) rv.findViewHolderForAdapterPosition(0);
        EditText box = head.itemView.findViewById(R.id.et_channel_search);
        assertEquals(activity.getString(R.string.channel_search_hint), box.getHint());
        List<String> shown = ScreenText.of(head.itemView);
        assertTrue(shown.containsAll(Arrays.asList(activity.getString(R.string.channel_hot_words), "maps", "atlas")));
        ViewGroup keywords = head.itemView.findViewById(R.id.fl_channel_keywords);
        // The test expects child 1 of the keyword layout to be the "atlas" chip; clicking it
        // writes that word into the search box.
        keywords.getChildAt(1).performClick();
        assertEquals("atlas", box.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void portalKeepsItsCachedPageWhenThePageAnswerFails() throws Exception {
        // the server's catalogue holds another library: the page is answered with an error status
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), UTF_8));
        catalogue.getJSONObject("library").put("library_id", LIB + 1);
        File file = File.createTempFile("catalogue", ".json");
        Files.write(file.toPath(), catalogue.toString().getBytes(UTF_8));
        PortalServer server = new PortalServer(file);
        // Port 0 lets the server take any free port; the address it returns becomes the app's base
        // URL for this test.
        VVPApplication.instance.hostInfo.baseUrl = server.start(0);
        cache(channel(3, 3, 0, 0, "New", Collections.singletonList(group(3, "New", 10, 4))));
        // Registered before setup so that the page event from the activity's first load is not
        // missed.
        EventBus.getDefault().register(this);
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        try {
            // The ChannelEvent may be posted from a network thread, so this waits until one has
            // arrived before checking it.
            HttpTest.await(() -> !pageEvents.isEmpty());
            assertFalse(pageEvents.get(0).success);
            // Lets the main-thread work after the failed answer run before the screen is read.
            ShadowLooper.idleMainLooper();
            RecyclerView rv = controller.get().findViewById(R.id.rv_portal_channels);
            assertTrue(ScreenText.of(rv).containsAll(Arrays.asList("New", "Item 10")));
            // The cache still holds the one channel saved above; the failed answer did not clear
            // it.
            assertEquals(1, ChannelRepository.getInstance().queryChannels(LIB, TOKEN).size());
        } finally {
            EventBus.getDefault().unregister(this);
            controller.pause().stop().destroy();
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Copy-on-write because onChannelEvent may add from the thread that posts, while the test
     * thread reads.
     */
    private final List<ChannelEvent> pageEvents = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onChannelEvent(ChannelEvent event) {
        pageEvents.add(event);
    }

    /**
     * With the large qualifier, the book set shows package covers first. Maps has 8 items at six
     * to a page, that is, 2 content pages, and with the cover page that makes the 3 in "page 1 of
     * 3".
     */
    @Test
    @Config(qualifiers = "large")
    public void largeBookSetPagesThroughThePackageHolders() {
        cache(channel(1, 3, 0, 0, "Maps", Collections.singletonList(group(1, "Maps", 1, 8))),
                channel(2, 13, 0, 0, "News", Collections.singletonList(group(2, "Today", 20, 2))));
        BookSetActivity activity = Robolectric.buildActivity(BookSetActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_book_set);
        TextView page = activity.findViewById(R.id.tv_book_set_page);
        ShadowLooper.idleMainLooper();
        // Position 1 is the News channel, also shown as a cover.
        assertTrue(rv.findViewHolderForAdapterPosition(1) instanceof PackageCoverHolder);
        assertEquals(activity.getString(R.string.book_set_page, 1, 3), page.getText().toString());
        assertTrue(ScreenText.of(rv).contains(String.format(activity.getString(R.string.channel_item_count), 8)));

        // a cover opens the first content page: six items to a page
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.currentPage);
        assertTrue(rv.findViewHolderForAdapterPosition(0) instanceof PackageContentHolder);
        List<String> shown = ScreenText.of(rv);
        // The first content page holds Maps Items 1 to 6 and News Items 20 and 21, and leaves Item
        // 7 for the next page.
        assertTrue(shown.containsAll(Arrays.asList("Item 1", "Item 6", "Item 20", "Item 21")) && !shown.contains("Item 7"));
        activity.findViewById(R.id.btn_book_set_next).performClick();
        ShadowLooper.idleMainLooper();
        shown = ScreenText.of(rv);
        assertTrue(shown.containsAll(Arrays.asList("Item 7", "Item 8")) && !shown.contains("Item 1"));
        // past the last page nothing moves; reset goes back to the covers
        activity.findViewById(R.id.btn_book_set_next).performClick();
        // A click on the last page leaves currentPage at 2.
        assertEquals(2, activity.currentPage);
        // resetBookSet returns to page 0, where the covers show again.
        activity.resetBookSet();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.currentPage);
        assertTrue(rv.findViewHolderForAdapterPosition(0) instanceof PackageCoverHolder);
    }
}
