/*
 * Binds a micro-library row as a header over a grid of text-only cards, `columns` to a row, each
 * card showing the item's name and description. The constructor sets up the card adapter and grid
 * once; each bind refreshes the header and refills the cards.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.recyclerview.adapter.ChannelCardAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/** A micro-library channel: its items as text cards (name and description), `columns` to a row. */
public class MicroHolder extends RecyclerView.ViewHolder {
    private final ResourceCache resources;
    private final DisplayListener display;
    private final ChannelCardAdapter cards;
    private final int columns;

    public MicroHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                       int columns, boolean pressable) {
        super(itemView);
        this.resources = resources;
        this.display = display;
        this.columns = columns;
        // With no image listener and no card listener, cards report clicks only to the callback,
        // and only when the row is pressable.
        cards = new ChannelCardAdapter(activity, null, callback, null, pressable);
        // Turning images off sends a null url to bind, which hides the image view; turning text on
        // shows each non-empty description.
        cards.showImages = false;
        cards.showText = true;
        RecyclerView rv = itemView.findViewById(R.id.rv_channel_items);
        rv.setLayoutManager(new GridLayoutManager(activity, columns));
        rv.setAdapter(cards);
    }

    public void bind(int position, Channel channel, int rows) {
        ChannelHolder.bindHeader(itemView, channel, display, resources);
        // Shows rows times columns cards: 3 rows of 2 columns gives 6, and rows 0 keeps all.
        cards.setChannel(channel, rows * columns);
    }
}
