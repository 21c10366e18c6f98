/*
 * Shows one special column as a row. bind keeps the column and fills its cover, name and intro.
 * The click listener is set once in the constructor and reads the kept column, so a recycled row
 * opens whatever it was last bound to.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.activity.SpecialDetailActivity;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.image.ImageHelper;

/** A special column in a channel's list (holder_banner_special_list): cover, name and intro; a tap opens its items. */
public class SpecialColumnListHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private Book column;

    public SpecialColumnListHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_special_column_cover);
        tvName = itemView.findViewById(R.id.tv_special_column_name);
        tvIntro = itemView.findViewById(R.id.tv_special_column_intro);
        // Set once; the lambda reads the column field at click time, not the value present when
        // the listener was made.
        itemView.setOnClickListener(v -> SpecialDetailActivity.start(v.getContext(), column));
    }

    public void bind(int position, Channel header, Book column) {
        this.column = column;
        // The column's type is passed along with the cover URL so that the default image can
        // depend on it.
        ImageHelper.loadImageWithDefault(ivCover, ImageHelper.getCoverUrl(column), column.type);
        tvName.setText(column.name);
        tvIntro.setText(column.simpleIntro);
    }
}
