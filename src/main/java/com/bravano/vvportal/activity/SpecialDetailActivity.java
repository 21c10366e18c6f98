/*
 * Plays a special column passed in the intent. onCreate copies the column's items into a list,
 * wraps the column in a MediaSource and fills the adapter, then sorts earliest first. Taps on the
 * sort label flip the order, and the list is sorted in place so the adapter and the
 * MediaProgressListener callbacks see the same indices. play() checks access, shows or retitles
 * the single toolbar fragment, and passes the state to VideoToolbarHelper.
 */
package com.bravano.vvportal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.helpers.VideoToolbarHelper;
import com.bravano.vvportal.multimedia.listener.MediaProgressListener;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.recyclerview.adapter.SpecialDetailAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A special column's items, sortable, and the toolbar of the item that plays
 * (frag_container_video_toolbar). The column is the media source; it has no trial items.
 */
public class SpecialDetailActivity extends Activity implements MediaProgressListener {
    private static final String EXTRA_COLUMN = "column";

    private Book column;
    private MediaSource source;
    /** The items in the order the list shows them. */
    private List<MediaItem> items;
    private SpecialDetailAdapter adapter;
    private TextView tvSort;

    /**
     * The column travels in the intent under EXTRA_COLUMN, and onCreate reads it back; onCreate
     * needs it present, since it dereferences column.columns at once.
     */
    public static void start(Context context, Book column) {
        context.startActivity(new Intent(context, SpecialDetailActivity.class).putExtra(EXTRA_COLUMN, column));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        column = (Book) getIntent().getSerializableExtra(EXTRA_COLUMN);
        // A copy, so sorting reorders only this list and leaves column.columns, which the source
        // is given, as it came.
        items = new ArrayList<>(column.columns);
        // A guest owns the source as id 0.
        int ownerId = VVPApplication.instance.member == null ? 0 : VVPApplication.instance.member.id;
        source = new MediaSource(column.id, column.type, column.name, column.author, column.cover, column.intro, 0,
                column.preSale, items.size(), column.updateTime, column.columns, null, 0, ownerId);

        ((TextView) findViewById(R.id.tv_special_detail_name)).setText(column.name);
        tvSort = findViewById(R.id.tv_special_detail_sort);
        // The adapter's own flag gives the current direction, so each tap flips it.
        tvSort.setOnClickListener(v -> sort(!adapter.descending));
        RecyclerView rv = findViewById(R.id.rv_special_detail);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpecialDetailAdapter(this);
        rv.setAdapter(adapter);
        adapter.setData(items, column, false);
        sort(false);
    }

    /** Descending shows the latest items first; the list and getItems() keep one order. */
    private void sort(boolean descending) {
        // Integer.compare cannot overflow as a subtraction could; orders 3, 1, 2 become 1, 2, 3
        // ascending or 3, 2, 1 descending.
        Collections.sort(items, (a, b) -> descending ? Integer.compare(b.order, a.order) : Integer.compare(a.order, b.order));
        adapter.sortItems(descending);
        tvSort.setText(descending ? R.string.special_detail_latest_first : R.string.special_detail_earliest_first);
    }

    /** Shows the item in the toolbar, marks it started and keeps the member's place in the column. */
    public void play(MediaItem item) {
        // Items past the source's trial count are locked unless the column has full access; with a
        // trial count of 2, the item at position 3 only shows a toast.
        if (!MediaSource.isFullAccess(column) && item.position > source.trialCount) {
            Toast.makeText(this, R.string.special_detail_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        VideoToolbarFragment toolbar = VideoToolbarHelper.findVideoToolbar(getFragmentManager());
        // The first play adds the toolbar; later plays retitle the one found instead of adding
        // another.
        if (toolbar == null) {
            VideoToolbarHelper.addVideoToolbar(getFragmentManager().beginTransaction(),
                    VideoToolbarFragment.newInstance(item.title, item.duration));
        } else {
            toolbar.setItem(item.title, item.duration);
        }
        VideoToolbarHelper.updateMediaState(item.position, item.progress, column, source, this);
        // A guest's place updates on screen but is not saved.
        if (VVPApplication.instance.member != null) {
            VideoToolbarHelper.saveProgress(source, item.position);
        }
    }

    @Override
    public List<MediaItem> getItems() {
        // The shown, sorted list, so indices given to refreshItem match adapter positions.
        return items;
    }

    @Override
    public void refreshItem(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void refreshAll() {
        adapter.notifyDataSetChanged();
    }
}
