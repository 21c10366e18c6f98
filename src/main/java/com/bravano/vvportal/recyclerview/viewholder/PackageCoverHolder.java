/*
 * Fills a package cover row. bind shows the channel header through ChannelHolder and loads the
 * cover image. It then counts the channel's items by collecting them through ListItemHolder, and
 * makes the whole row open the package through HeaderListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;

/** A book package's cover page: the channel's cover, title and item count; the cover opens it. */
public class PackageCoverHolder extends RecyclerView.ViewHolder {

    /** The cover was clicked: open the package. */
    public interface HeaderListener {
        void onHeaderClick(Channel channel);
    }

    private final DisplayListener display;
    private final ResourceCache resources;
    private final HeaderListener headerListener;

    public PackageCoverHolder(View itemView, DisplayListener display, ResourceCache resources, HeaderListener headerListener) {
        super(itemView);
        this.display = display;
        this.resources = resources;
        this.headerListener = headerListener;
    }

    public void bind(Channel channel) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        ChannelHolder.showImage(itemView.findViewById(R.id.niv_channel_cover), ChannelHolder.coverUrl(channel));
        List<LibraryItem> items = new ArrayList<>();
        // The items are collected only to be counted; the second list is built and dropped after
        // the call.
        ListItemHolder.collect(channel, 0, 0, items, new ArrayList<>());
        ((TextView) itemView.findViewById(R.id.tv_package_count)).setText(resources.format(R.string.channel_item_count, items.size()));
        // The listener is set again on every bind so that a recycled row opens the channel it now
        // shows. With no listener the click is cleared rather than left over from an earlier bind.
        itemView.setOnClickListener(headerListener == null ? null : v -> headerListener.onHeaderClick(channel));
    }
}
