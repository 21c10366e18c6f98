/*
 * Base of the image-list rows: a header over the channel's items at book size, laid out by span,
 * with descriptions only when large is set. Subclasses choose only the span and large; each bind
 * refreshes the header and the items.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/**
 * The image lists: a channel's items with their images, in a grid (`span` to a row) or one to a
 * row; large lists show the descriptions too.
 */
public abstract class ChannelListHolder extends RecyclerView.ViewHolder {
    private final ResourceCache resources;
    private final DisplayListener display;
    private final ChannelBookAdapter books;
    private final int span;

    public ChannelListHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                             int span, boolean large) {
        super(itemView);
        this.resources = resources;
        this.display = display;
        this.span = span;
        // A span above 1 gives a grid with that many columns; otherwise a vertical list puts one
        // item to a row.
        books = ChannelHolder.bookList(itemView, activity, callback,
                span > 1 ? new GridLayoutManager(activity, span) : new LinearLayoutManager(activity));
        books.showText = large;
    }

    public void bind(int position, Channel channel, int rows) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        // Shows rows times span items: 3 rows with span 2 shows 6, and rows 0 shows all.
        books.setChannel(channel, 0, rows * span);
    }
}
