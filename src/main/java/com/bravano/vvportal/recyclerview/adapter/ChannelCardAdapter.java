/*
 * Shows a channel's items as cards sized by BaseRecyclerAdapter's itemWidth and itemHeight, with
 * images loaded through the base's image listener. setChannel fills parallel item and group-cover
 * lists through ListItemHolder.collect, up to a limit. A click on a pressable card gives the card
 * listener its current position and gives the callback its item. applyItem replaces one card's
 * item with the channel's current copy.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.recyclerview.adapter.base.BaseRecyclerAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ListItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's items as cards sized from BaseRecyclerAdapter's card dimensions. A pressable card
 * reports its index to the card listener and its item to the callback.
 */
public class ChannelCardAdapter extends BaseRecyclerAdapter {
    private final List<LibraryItem> items = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private final Callback callback;
    private final CardListener cardListener;
    private final boolean pressable;
    private Channel channel;
    public boolean showImages = true;
    public boolean showText;

    public ChannelCardAdapter(Context context, ListItemHolder.ImageListener listener, Callback callback,
                              CardListener cardListener, boolean pressable) {
        // The base gets a Handler on the main looper, so anything the base posts through it runs
        // on the main thread.
        super(context, new Handler(Looper.getMainLooper()), listener);
        this.callback = callback;
        this.cardListener = cardListener;
        this.pressable = pressable;
    }

    /** Shows the channel's first `limit` items (0: all of them). */
    public void setChannel(Channel channel, int limit) {
        this.channel = channel;
        items.clear();
        images.clear();
        // Page 0 with the limit as its page size keeps the first `limit` items; a limit of 0 keeps
        // all of them.
        ListItemHolder.collect(channel, 0, limit, items, images);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemHolder(inflater.inflate(R.layout.item_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LibraryItem item = items.get(position);
        ((ListItemHolder) holder).bind(item, showImages ? images.get(position) : null, itemWidth, itemHeight, showText, listener);
        holder.itemView.setOnClickListener(pressable ? v -> {
            if (cardListener != null) {
                // The position is read at click time, so it follows any moves made after binding;
                // it can be RecyclerView.NO_POSITION (-1) while the card is being removed.
                cardListener.onCardClick(channel, holder.getAdapterPosition());
            }
            if (callback != null) {
                callback.onItemClick(channel, item);
            }
        } : null);
    }

    /** Re-reads the card's item from the channel, whose groups may have been refreshed. */
    @Override
    public void applyItem(int index) {
        List<LibraryItem> all = new ArrayList<>();
        // Collects every item (page size 0), because the card index counts from the channel's
        // first item.
        ListItemHolder.collect(channel, 0, 0, all, new ArrayList<>());
        // An index outside either list is ignored: for example, index 5 when only 4 cards are
        // shown.
        if (index < items.size() && index < all.size()) {
            items.set(index, all.get(index));
        }
    }
}
