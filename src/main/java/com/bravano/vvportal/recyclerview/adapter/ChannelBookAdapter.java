/*
 * Lists one channel's library items at the book size BaseBookAdapter supplies, each drawn by a
 * ListItemHolder. setChannel fills two parallel lists through ListItemHolder.collect, so one index
 * picks both an item and its group cover. Binding passes both to the holder with
 * ImageHelper.loadImage as the loader, and a click reports the item together with the channel last
 * set.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.recyclerview.adapter.base.BaseBookAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ListItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's items with their images at book size (BaseBookAdapter). With a callback, a click
 * reports the item.
 */
public class ChannelBookAdapter extends BaseBookAdapter {
    private final LayoutInflater inflater;
    /**
     * Filled in step with images: images.get(i) is the group cover, or null, for items.get(i).
     */
    private final List<LibraryItem> items = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private final Callback callback;
    private Channel channel;
    public boolean showText;

    public ChannelBookAdapter(Context context, Callback callback) {
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /** Shows page `page` of the channel's items, pageSize to a page (0: all of them). */
    public void setChannel(Channel channel, int page, int pageSize) {
        this.channel = channel;
        // Both lists are cleared first because collect only appends; without this a new channel's
        // items would follow the old ones.
        items.clear();
        images.clear();
        ListItemHolder.collect(channel, page, pageSize, items, images);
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
        ((ListItemHolder) holder).bind(item, images.get(position), bookWidth, bookHeight, showText, ImageHelper::loadImage);
        // A null callback sets no click listener, which also clears a listener left by an earlier
        // bind of this recycled holder.
        holder.itemView.setOnClickListener(callback == null ? null : v -> callback.onItemClick(channel, item));
    }
}
