/*
 * Binds one channel row as a big cover image above a horizontal strip of its items at book size.
 * The constructor sets up the strip once through ChannelHolder.bookList. Each bind refreshes the
 * header, shows or hides the cover according to coverUrl, and refills the strip.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/** A big cover of the channel over a row of its items that scrolls sideways. */
public class BigCoverHolder extends RecyclerView.ViewHolder {
    private final DisplayListener display;
    private final ResourceCache resources;
    private final ChannelBookAdapter books;

    public BigCoverHolder(View itemView, Activity activity, Callback callback, DisplayListener display, ResourceCache resources) {
        super(itemView);
        this.display = display;
        this.resources = resources;
        books = ChannelHolder.bookList(itemView, activity, callback, new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /** rows: 0 shows every item, else that many. */
    public void bind(int position, Channel channel, int rows) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        ChannelHolder.showImage(itemView.findViewById(R.id.niv_channel_cover), ChannelHolder.coverUrl(channel));
        // rows is the page size of page 0, so here it counts items rather than grid rows: 3 shows
        // the first three, and 0 shows all.
        books.setChannel(channel, 0, rows);
    }
}
