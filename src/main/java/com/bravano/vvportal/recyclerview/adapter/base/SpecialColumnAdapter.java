/*
 * Lists a channel's columns as banner rows, either as image cards or as list rows. imageMode,
 * fixed at construction, makes that choice for the whole adapter. Every row is bound with its
 * position, the shared header channel and its own Book, and setData swaps in a new header and a
 * copied list and then redraws everything.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnImgHolder;
import com.bravano.vvportal.recyclerview.viewholder.SpecialColumnListHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Channel header;

    /**
     * Public and mutable; changes made through it bypass setData and send no change notification.
     */
    public List<Book> columns;

    private final boolean imageMode;

    private final LayoutInflater inflater;

    public SpecialColumnAdapter(Context context, boolean imageMode) {
        inflater = LayoutInflater.from(context);
        columns = new ArrayList<>();
        this.imageMode = imageMode;
    }

    public SpecialColumnAdapter(Context context, boolean imageMode, Channel header, ArrayList<Book> columns) {
        this(context, imageMode);
        this.header = header;
        // Unlike setData, this copy needs a non-null list, since addAll throws on null.
        this.columns.addAll(columns);
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType is not consulted; imageMode alone picks the layout.
        if (imageMode) {
            View v = inflater.inflate(R.layout.holder_banner_special_img, parent, false);
            holder = new SpecialColumnImgHolder(v);
        } else {
            View v = inflater.inflate(R.layout.holder_banner_special_list, parent, false);
            holder = new SpecialColumnListHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Book specialColumn = columns.get(position);

        // The header is null when only the two-argument constructor was used and setData has not
        // yet run.
        if (holder instanceof SpecialColumnImgHolder) {
            ((SpecialColumnImgHolder) holder).bind(position, header, specialColumn);
        } else if (holder instanceof SpecialColumnListHolder) {
            ((SpecialColumnListHolder) holder).bind(position, header, specialColumn);
        }
    }

    public void setData(List<Book> columns, Channel header) {
        this.header = header;
        this.columns.clear();
        // A null list leaves the adapter empty rather than failing.
        if (columns != null) {
            this.columns.addAll(columns);
        }
        notifyDataSetChanged();
    }
}
