package com.bravano.vvportal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardCallback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.recyclerview.adapter.LibraryChannelAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ListItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.PackageContentHolder;
import com.bravano.vvportal.recyclerview.viewholder.PackageCoverHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A book set: the configured library's channels, each with all its items. On large screens it
 * pages like a book: page 0 shows each channel's cover, page n each channel's n-th page of items.
 */
public class BookSetActivity extends Activity implements Callback, DisplayListener, ClickListener, Loader, CardListener,
        CardCallback, PackageCoverHolder.HeaderListener {
    /** The page shown: 0 the covers, then the content pages (large screens). */
    public int currentPage;

    private LibraryChannelAdapter adapter;
    private RecyclerView rvChannels;
    private TextView tvPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_set);
        rvChannels = findViewById(R.id.rv_book_set);
        rvChannels.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LibraryChannelAdapter(this, this, this, this, this, this, this, this,
                getResources().getInteger(R.integer.channel_columns), getString(R.string.channel_search_hint), false);
        rvChannels.setAdapter(adapter);
        tvPage = findViewById(R.id.tv_book_set_page);
        findViewById(R.id.btn_book_set_prev).setOnClickListener(v -> showPage(currentPage - 1));
        findViewById(R.id.btn_book_set_next).setOnClickListener(v -> showPage(currentPage + 1));
        // Small screens hide the page buttons, but a cover click still moves to page 1.
        findViewById(R.id.ll_book_set_pages).setVisibility(DeviceConfig.isLargeDevice() ? View.VISIBLE : View.GONE);
        refreshBookSet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.startHolders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pauseHolders();
    }

    @Override
    protected void onDestroy() {
        // The holders are released while the activity is still valid, before super.onDestroy.
        adapter.releaseHolders();
        super.onDestroy();
    }

    /** The covers, then as many content pages as the channel with the most items fills. */
    private int pageCount() {
        int most = 0;
        for (Channel channel : adapter.getItems()) {
            List<LibraryItem> items = new ArrayList<>();
            // Counts each channel's items; no channels or no items leave most at 0, so the covers
            // are the only page.
            ListItemHolder.collect(channel, 0, 0, items, new ArrayList<>());
            most = Math.max(most, items.size());
        }
        // Ceiling division: with PAGE_SIZE 6, a channel of 13 items needs 3 content pages, so 4
        // pages in all.
        return 1 + (most + PackageContentHolder.PAGE_SIZE - 1) / PackageContentHolder.PAGE_SIZE;
    }

    private void showPage(int page) {
        // Out-of-range pages are ignored, so prev on the covers and next on the last page do
        // nothing. The count is read anew on every click.
        if (page >= 0 && page < pageCount()) {
            currentPage = page;
            refreshBookSet();
        }
    }

    /** Reads the book set from the cache again and shows the current page (the last, if it shrank). */
    public void refreshBookSet() {
        // Loads before counting, since pageCount reads the adapter's items.
        adapter.load();
        int pages = pageCount();
        // pages is at least 1, so currentPage stays at 0 or above.
        currentPage = Math.min(currentPage, pages - 1);
        tvPage.setText(getString(R.string.book_set_page, currentPage + 1, pages));
    }

    /** Back to the covers: lets go of the rows shown and reads the book set again. */
    public void resetBookSet() {
        adapter.releaseHolders();
        currentPage = 0;
        refreshBookSet();
    }

    @Override
    public void onItemClick(Channel channel, LibraryItem item) {
        Toast.makeText(this, item.title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGroupClick(Channel channel, ComponentGroup group) {
        Toast.makeText(this, group.groupName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowAll(Channel channel) {
        // A channel no longer in the list gives -1, which scrolls to the top.
        rvChannels.scrollToPosition(Math.max(0, adapter.getItems().indexOf(channel)));
    }

    @Override
    public void onCardClick(Channel channel, int index) {
        onShowAll(channel);
    }

    /** The slider shows where it is itself. */
    @Override
    public void onCardShown(Channel channel, int index) {
    }

    @Override
    public void load(NetworkImageView view, String url) {
        ImageHelper.loadImage(view, url);
    }

    /** A cover opens the first content page. */
    @Override
    public void onHeaderClick(Channel channel) {
        // Any cover opens page 1; with covers only, showPage ignores it.
        showPage(1);
    }
}
