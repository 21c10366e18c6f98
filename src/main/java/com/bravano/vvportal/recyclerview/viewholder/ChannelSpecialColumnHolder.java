/*
 * Binds a special-column row: a header, then the books of all the channel's series in one
 * SpecialColumnAdapter. With img set the books run in a horizontal strip; otherwise they form a
 * vertical list.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.recyclerview.adapter.base.SpecialColumnAdapter;

import java.util.ArrayList;
import java.util.List;

/** Special columns: the books of the channel's series, as images in a row or as a list. */
public class ChannelSpecialColumnHolder extends RecyclerView.ViewHolder {
    private final SpecialColumnAdapter adapter;

    public ChannelSpecialColumnHolder(View itemView, Activity activity, boolean img) {
        super(itemView);
        adapter = new SpecialColumnAdapter(activity, img);
        RecyclerView rv = itemView.findViewById(R.id.rv_channel_items);
        rv.setLayoutManager(new LinearLayoutManager(activity, img ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    public void bind(int position, Channel channel) {
        // Passing no display listener hides the "all" link, and the null resources are then never
        // read.
        ChannelHolder.bindHeader(itemView, channel, null, null);
        // Series are joined in order; a null series list, or a series without books, adds nothing,
        // so the adapter may receive an empty list.
        List<Book> columns = new ArrayList<>();
        if (channel.seriesList != null) {
            for (BookFilterRequest series : channel.seriesList) {
                if (series.books != null) {
                    columns.addAll(series.books);
                }
            }
        }
        adapter.setData(columns, channel);
    }
}
