/*
 * Opens SpecialDetailActivity on a three-item column (id 40) built in the test and checks what the
 * list shows after plays, sorting and progress updates. The MediaItem objects are shared between
 * the activity and a MediaSource, so changes made through VideoToolbarHelper show up in
 * getItems(). Saved progress is read back from the session database once the write executor has
 * run a task. A last test builds SpecialColumnAdapter in both of its modes and follows a paid
 * column into a locked detail screen.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.ScreenText;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.helpers.VideoToolbarHelper;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.recyclerview.adapter.base.SpecialColumnAdapter;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListHolder;
import com.bravano.vvportal.request.helpers.ProgressLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The special-column screen (SpecialDetailActivity), VideoToolbarHelper, and the special-column lists. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetailTest {
    /**
     * The shared application object. The first test sets a user on it before any screen opens.
     */
    private final VVPApplication app = VVPApplication.instance;

    /**
     * Every item belongs to book 40, and the last argument but many is the duration in ms. For
     * example, 125000 ms is 125 s, shown as "02:05". 6000000 ms is 100 minutes, shown as "100:00",
     * so the minutes are not folded into hours.
     */
    private static MediaItem item(int fileId, int order, String title, int duration) {
        return new MediaItem(fileId, 40, 3, order, title, "", "", 0, duration, 0L, 0, 0, 0, 0, 0, 0, -1, "",
                null, null, "", 0L, 0, 0, 0, "", "", 2020, 0);
    }

    /** Items A, B, C at playing positions 1, 2, 3 (by order). */
    private static Book column(int chargeType) {
        Book b = new Book();
        b.id = 40;
        b.type = 5;
        b.name = "Column " + chargeType;
        b.simpleIntro = "Intro";
        b.chargeType = chargeType;
        b.columns = new ArrayList<>(Arrays.asList(item(1, 2, "B", 125000), item(2, 1, "A", 60000), item(3, 3, "C", 6000000)));
        MediaItem.prepareList(b.columns, 5, false);
        return b;
    }

    /**
     * The column travels as the "column" intent extra, and setup() runs the activity through
     * resume.
     */
    private static SpecialDetailActivity open(Book column) {
        Intent intent = new Intent(VVPApplication.instance, SpecialDetailActivity.class).putExtra("column", column);
        return Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
    }

    /** The list laid out after the main looper ran (fragment commits); rows change in place. */
    private static RecyclerView list(SpecialDetailActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rv_special_detail);
        rv.setItemAnimator(null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Waits for an empty task on writeExecutor before reading. The position read for book 40 is
     * the playing position of the last item played: A=1, B=2, C=3.
     */
    private int savedPosition() throws Exception {
        app.writeExecutor.submit(() -> { }).get();
        try {
            return ProgressLoader.getInstance().load(SessionManager.getInstance().openDatabase(), 40).position;
        } finally {
            SessionManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void playingAnItemShowsTheToolbarAndSavesTheProgress() throws Exception {
        // The user is set and onUserChanged is called before opening, so the screen starts with a
        // logged-in user.
        app.user = new KickMemberInfo(9, 1, 1, 0L, 0.0, "", "", "", "", "", "", "", 1, 1, 0L);
        app.onUserChanged();
        SpecialDetailActivity activity = open(column(1));
        assertEquals(Arrays.asList("A", "01:00", "B", "02:05", "C", "100:00"), ScreenText.of(list(activity)));

        // Child 1 is B. The following list() call idles the looper so that the toolbar fragment is
        // committed before it is looked up.
        list(activity).getChildAt(1).performClick();
        list(activity);
        Fragment toolbar = activity.getFragmentManager().findFragmentById(R.id.frag_container_video_toolbar);
        assertTrue(toolbar instanceof VideoToolbarFragment);
        assertSame(toolbar, VideoToolbarHelper.findVideoToolbar(activity.getFragmentManager()));
        FrameLayout container = activity.findViewById(R.id.frag_container_video_toolbar);
        assertEquals(Arrays.asList("B", "02:05"), ScreenText.of(container));
        // B becomes status 1 (playing), and its playing position 2 is what gets saved.
        assertEquals(1, activity.getItems().get(1).status);
        assertEquals(2, savedPosition());

        // the next item replaces the toolbar's item and the saved place
        list(activity).getChildAt(2).performClick();
        list(activity);
        assertEquals(Arrays.asList("C", "100:00"), ScreenText.of(container));
        // Playing C keeps a single child in the toolbar container, so the old item's view is
        // replaced rather than stacked.
        assertEquals(1, container.getChildCount());
        assertEquals(3, savedPosition());
    }

    /**
     * The sort button reverses the list to C, B, A. getItems() index 0 is then C, and index 2 is
     * A.
     */
    @Test
    public void progressAndStatusReachTheItemsAndTheSortedList() {
        SpecialDetailActivity activity = open(column(1));
        activity.findViewById(R.id.tv_special_detail_sort).performClick();
        assertEquals(Arrays.asList("C", "100:00", "B", "02:05", "A", "01:00"), ScreenText.of(list(activity)));
        List<MediaItem> items = activity.getItems();
        // The source gets a new list holding the same MediaItem objects, so status and progress
        // changes made through it are visible in items.
        MediaSource source = new MediaSource(40, 5, "", "", "", "", 0, 0, 3, 0, new ArrayList<>(items), null, 1, 0);

        // A (position 1) is the last row of the descending list: that row is redrawn
        VideoToolbarHelper.updateMediaState(1, 40, column(1), source, activity);
        // A's progress of 40 adds a "Played 40%" line between its title and its duration.
        assertEquals(Arrays.asList("C", "100:00", "B", "02:05", "A", "Played 40%", "01:00"), ScreenText.of(list(activity)));
        assertEquals(1, items.get(2).status);
        // finished (2) and status-5 items keep their progress
        items.get(1).status = 2;
        VideoToolbarHelper.updateMediaState(2, 50, column(1), source, activity);
        // B (index 1) is now status 2, so progress 50 is not applied and its progress stays 0.
        assertEquals(0, items.get(1).progress);
        // a paid column not held updates its trial items only
        VideoToolbarHelper.updateMediaState(3, 30, column(3), source, activity);
        // In the paid column, C (position 3) stays at 0, while A (position 1) takes 70. Only A
        // counts as a trial item here.
        assertEquals(0, items.get(0).progress);
        VideoToolbarHelper.updateMediaState(1, 70, column(3), source, activity);
        assertEquals(70, items.get(2).progress);

        // Position 3 maps to C, which is index 0 in the descending list.
        VideoToolbarHelper.setMediaStatus(3, 5, source, activity);
        assertEquals(5, items.get(0).status);
        VideoToolbarHelper.setAllMediaStatus(0, source, activity);
        for (MediaItem item : items) {
            assertEquals(0, item.status);
        }
    }

    /**
     * Builds the adapter in image mode (true) and list mode (false), checks the holder class each
     * creates and binds, and then follows a click into a paid column's detail screen.
     */
    @Test
    public void specialColumnsListAndOpenTheirItems() {
        SpecialDetailActivity host = open(column(1));
        RecyclerView parent = host.findViewById(R.id.rv_special_detail);
        Book paid = column(3);
        // In image mode, view type 0 creates a SpecialColumnImgHolder. Binding position 1 shows
        // the paid column's name and intro.
        SpecialColumnAdapter images = new SpecialColumnAdapter(host, true, null, new ArrayList<>(Arrays.asList(column(1), paid)));
        assertEquals(2, images.getItemCount());
        RecyclerView.ViewHolder img = images.onCreateViewHolder(parent, 0);
        assertTrue(img instanceof SpecialColumnImgHolder);
        images.onBindViewHolder(img, 1);
        assertEquals(Arrays.asList("Column 3", "Intro"), ScreenText.of(img.itemView));

        SpecialColumnAdapter rows = new SpecialColumnAdapter(host, false);
        rows.setData(Arrays.asList(paid), null);
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(parent, 0);
        assertEquals(SpecialColumnListHolder.class, row.getClass());
        rows.onBindViewHolder(row, 0);
        // A row click starts SpecialDetailActivity. The intent it sends is reused below to build
        // the locked screen.
        row.itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), started.getComponent().getClassName());

        // the paid column's items are locked and do not play
        SpecialDetailActivity locked = Robolectric.buildActivity(SpecialDetailActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, list(locked).getChildAt(0).findViewById(R.id.iv_special_detail_item_lock).getVisibility());
        // Clicking a locked item only shows the locked toast, and no video toolbar fragment is
        // added.
        list(locked).getChildAt(0).performClick();
        assertEquals(locked.getString(R.string.special_detail_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(null, VideoToolbarHelper.findVideoToolbar(locked.getFragmentManager()));
        // setData with null empties the adapter instead of failing.
        rows.setData(null, null);
        assertEquals(0, rows.getItemCount());
    }
}
