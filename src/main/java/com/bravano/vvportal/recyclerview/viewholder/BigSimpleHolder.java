/*
 * Binds a channel row as its header over a grid of the channel's items at book size, `columns` to
 * a row, with descriptions shown. The constructor builds the grid and hides the cover view; each
 * bind refreshes the header and the items.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/** Big entries: the channel's items at book size with their descriptions, `columns` to a row. */
public class BigSimpleHolder extends ChannelHolder {
    protected final ResourceCache resources;
    protected final DisplayListener display;
    private final ChannelBookAdapter books;
    private final int columns;

    public BigSimpleHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                           int columns, boolean pressable) {
        super(itemView);
        this.resources = resources;
        this.display = display;
        this.columns = columns;
        // When the row is not pressable, the adapter gets no callback, so its items take no
        // clicks.
        books = bookList(itemView, activity, pressable ? callback : null, new GridLayoutManager(activity, columns));
        books.showText = true;
        itemView.findViewById(R.id.niv_channel_cover).setVisibility(View.GONE);
    }

    @Override
    public void bind(int position, Channel channel, int rows) {
        bindHeader(itemView, channel, display, resources);
        // The item count is rows times columns: 2 rows of 3 columns shows the first 6 items, and
        // rows 0 gives 0, which shows all.
        books.setChannel(channel, 0, rows * columns);
    }
}
