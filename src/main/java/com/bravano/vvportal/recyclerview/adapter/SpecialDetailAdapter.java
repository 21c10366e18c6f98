/*
 * Displays one column's media items as a list ordered by each item's order field, binding every
 * row together with that column through a SpecialDetailItemHolder. Both setData and sortItems end
 * in a full notifyDataSetChanged.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.recyclerview.viewholder.SpecialDetailItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialDetailAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    private List<MediaItem> items;

    private Book column;

    // whether in descending order
    public boolean descending;

    public SpecialDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SpecialDetailItemHolder) holder, position);
    }

    public void bindHolder(SpecialDetailItemHolder holder, int position) {
        MediaItem item = items.get(position);
        // column is whatever setData last stored, and stays null before the first call.
        holder.bind(column, item);
    }

    /**
     * A null list leaves the adapter empty; the column is still stored and handed to every later
     * bind.
     */
    public void setData(List<MediaItem> items, Book column, boolean descending) {
        this.column = column;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Forced so that new contents are sorted even when the direction matches the current one.
        applySort(descending, true);
    }

    public void applySort(boolean descending, boolean force) {
        // An unforced call with the current direction returns without sorting or notifying.
        if (!force && this.descending == descending) {
            return;
        }
        this.descending = descending;
        // Sorts by order: orders 3, 1, 2 become 1, 2, 3, or 3, 2, 1 when descending.
        // Collections.sort is stable, so equal orders keep their incoming order.
        Collections.sort(this.items, (o1, o2) -> {
            if (descending) {
                return -(o1.order - o2.order);
            } else {
                return o1.order - o2.order;
            }
        });

        notifyDataSetChanged();
    }

    public void sortItems(boolean descending) {
        applySort(descending, false);
    }

    // ================== create holders ==================

    public SpecialDetailItemHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View v = inflater.inflate(R.layout.holder_special_detail_content_item, parent, false);
        return new SpecialDetailItemHolder(v);
    }

}
