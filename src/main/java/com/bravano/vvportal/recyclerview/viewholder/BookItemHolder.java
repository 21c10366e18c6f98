/*
 * Binds a channel row as a header over a grid of cards, `columns` to a row, whose images load
 * through the given loader. Subclasses share the card adapter as `cards`; each bind refreshes the
 * header and refills the cards.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.recyclerview.adapter.ChannelCardAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/** A channel's items as cards, `columns` to a row; the loader loads the card images. */
public abstract class BookItemHolder extends ChannelHolder {
    protected final ChannelCardAdapter cards;
    private final ResourceCache resources;
    private final DisplayListener display;
    private final int columns;

    public BookItemHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                          Loader loader, CardListener cardListener, int columns, boolean pressable) {
        super(itemView);
        this.resources = resources;
        this.display = display;
        this.columns = columns;
        // loader::load becomes the card image listener; without a loader the listener is null, so
        // ListItemHolder.bind hides every card image.
        cards = new ChannelCardAdapter(activity, loader == null ? null : loader::load, callback, cardListener, pressable);
        RecyclerView rv = itemView.findViewById(R.id.rv_channel_items);
        rv.setLayoutManager(new GridLayoutManager(activity, columns));
        rv.setAdapter(cards);
    }

    @Override
    public void bind(int position, Channel channel, int rows) {
        bindHeader(itemView, channel, display, resources);
        // Shows rows times columns cards: 2 rows of 4 columns gives 8, and rows 0 keeps all of
        // them.
        cards.setChannel(channel, rows * columns);
    }
}
