/*
 * Binds one media item of a special column. bind keeps the item and fills its title, duration,
 * played progress and lock. The click listener is set once in the constructor and plays whatever
 * item was bound last.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.activity.SpecialDetailActivity;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.helpers.VideoToolbarHelper;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;

/**
 * An item of a special column (holder_special_detail_content_item): title, duration, how much of
 * it was played, and a lock while the column is not held; a tap plays it.
 */
public class SpecialDetailItemHolder extends RecyclerView.ViewHolder {
    private final TextView tvTitle;
    private final TextView tvTime;
    private final TextView tvProgress;
    private final View ivLock;
    private MediaItem item;

    public SpecialDetailItemHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_special_detail_item_title);
        tvTime = itemView.findViewById(R.id.tv_special_detail_item_time);
        tvProgress = itemView.findViewById(R.id.tv_special_detail_item_progress);
        ivLock = itemView.findViewById(R.id.iv_special_detail_item_lock);
        // Casts the view's context to SpecialDetailActivity, so this row works only inside that
        // screen; the item field is read at click time.
        itemView.setOnClickListener(v -> ((SpecialDetailActivity) v.getContext()).play(item));
    }

    public void bind(Book column, MediaItem item) {
        this.item = item;
        tvTitle.setText(item.title);
        VideoToolbarHelper.setDurationText(tvTime, item.duration);
        // Progress of 0 or below gives empty text, which clears text left by an earlier bind of
        // this recycled row.
        tvProgress.setText(item.progress > 0 ? itemView.getResources().getString(R.string.special_detail_played, item.progress) : "");
        // Shown on every item while the column lacks full access and hidden on all once it has it;
        // GONE also removes the space it takes.
        ivLock.setVisibility(MediaSource.isFullAccess(column) ? View.GONE : View.VISIBLE);
    }
}
