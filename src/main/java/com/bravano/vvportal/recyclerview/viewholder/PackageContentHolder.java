package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/**
 * A book package's content page: in BookSetActivity, page n (n >= 1) shows the channel's n-th
 * PAGE_SIZE items, COLUMNS to a row; elsewhere the first page.
 */
public class PackageContentHolder extends RecyclerView.ViewHolder {
    /**
     * Six items fill exactly two rows of COLUMNS.
     */
    public static final int PAGE_SIZE = 6;
    private static final int COLUMNS = 3;

    private final Activity activity;
    private final DisplayListener display;
    private final ResourceCache resources;
    private final ChannelBookAdapter books;

    public PackageContentHolder(View itemView, Activity activity, Callback callback, DisplayListener display, ResourceCache resources) {
        super(itemView);
        this.activity = activity;
        this.display = display;
        this.resources = resources;
        // The grid only lays out COLUMNS to a row; which items appear is decided by setChannel in
        // bind.
        books = ChannelHolder.bookList(itemView, activity, callback, new GridLayoutManager(activity, COLUMNS));
    }

    /** The screen pages instead of showing rows, so rows is not read. */
    public void bind(int position, Channel channel, int rows) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        // currentPage counts from 1, and 0 or less falls back to the first page. For example,
        // currentPage 3 gives page index 2, which is items 12 to 17.
        int page = activity instanceof BookSetActivity ? Math.max(0, ((BookSetActivity) activity).currentPage - 1) : 0;
        books.setChannel(channel, page, PAGE_SIZE);
    }
}
