/*
 * Binds a recommendation row. The constructor builds a grid list of the channel's items through
 * ChannelHolder.bookList, and bind fills the header, the optional cover and the list. A tap on the
 * row or on any item goes to DisplayListener.onShowAll for the whole channel, never to the single
 * item.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/**
 * Recommendations: the channel's items, `span` to a row, beside its cover where the layout has
 * one. A click anywhere shows the whole channel.
 */
public abstract class RecHolder extends RecyclerView.ViewHolder {
    private final ResourceCache resources;
    private final DisplayListener display;
    private final ChannelBookAdapter books;
    private final NetworkImageView nivCover;

    public RecHolder(View itemView, ResourceCache resources, DisplayListener display, int span) {
        super(itemView);
        this.resources = resources;
        this.display = display;
        // Item taps ignore which item was hit and show the whole channel; with no display listener
        // a null callback is passed.
        books = ChannelHolder.bookList(itemView, itemView.getContext(),
                display == null ? null : (ch, item) -> display.onShowAll(ch), new GridLayoutManager(itemView.getContext(), span));
        nivCover = itemView.findViewById(R.id.niv_channel_cover);
    }

    public void bind(int position, Channel channel) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        // Layouts without the cover view leave nivCover null, so this image step is skipped for
        // them.
        if (nivCover != null) {
            ChannelHolder.showImage(nivCover, ChannelHolder.coverUrl(channel));
        }
        books.setChannel(channel, 0, 0);
        // The listener is set again on each bind, so a recycled row shows the channel it now
        // holds; a null display clears the click.
        itemView.setOnClickListener(display == null ? null : v -> display.onShowAll(channel));
    }
}
