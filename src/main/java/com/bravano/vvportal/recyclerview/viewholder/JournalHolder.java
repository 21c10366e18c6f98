/*
 * Binds a journal row: the header, a line per channel group that reports clicks, then a grid of
 * the channel's items at book size, `columns` to a row. The constructor builds the grid once; each
 * bind rebuilds the group lines and refills the items.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/** A journal: its issues (the channel's groups) as a list, then their items, `columns` to a row. */
public class JournalHolder extends RecyclerView.ViewHolder {
    private final int columns;
    private final ClickListener clickListener;
    private final DisplayListener display;
    private final ResourceCache resources;
    private final ChannelBookAdapter books;

    public JournalHolder(View itemView, int columns, Activity activity, ClickListener clickListener, Callback callback,
                         DisplayListener display, ResourceCache resources) {
        super(itemView);
        this.columns = columns;
        this.clickListener = clickListener;
        this.display = display;
        this.resources = resources;
        books = ChannelHolder.bookList(itemView, activity, callback, new GridLayoutManager(activity, columns));
    }

    public void bind(int position, Channel channel, int rows) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        // bindGroups clears the container before adding lines, so a recycled row never stacks old
        // lines; a null click listener leaves the lines unclickable.
        ChannelHolder.bindGroups(itemView.findViewById(R.id.ll_channel_groups), channel, clickListener);
        // Shows rows times columns items: 2 rows of 3 columns shows 6, and rows 0 shows all.
        books.setChannel(channel, 0, rows * columns);
    }
}
